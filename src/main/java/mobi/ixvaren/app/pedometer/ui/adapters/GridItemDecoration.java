/*
 * Spaces the items of a RecyclerView laid out by a GridLayoutManager or StaggeredGridLayoutManager
 * and paints the gaps with one ColorDrawable. It is built only through its Builder, which turns
 * dimension resource ids into pixel sizes. getItemOffsets shares horizontalSpacing among each
 * row's columns and puts spacing below each item; when includeEdge is false it drops that bottom
 * gap for the last row. onDraw then paints a strip under each attached child and a strip right of
 * each child outside the last column. It uses the same getSpanCount and isLastRowOrColumn helpers
 * as the offset code.
 */
package mobi.ixvaren.app.pedometer.ui.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

public class GridItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Vertical gap in pixels below items; it is also the height of the bottom strips and the extra
     * length of the right strips.
     */
    private int spacing;
    /**
     * Width in pixels of the gap between two neighbouring columns, and the width of the right
     * strips.
     */
    private int horizontalSpacing;
    /**
     * When false, items that isLastRowOrColumn reports get no bottom gap and no bottom strip.
     */
    private boolean includeEdge;
    private Drawable divider;

    private GridItemDecoration(int spacing, int horizontalSpacing, int color, boolean includeEdge) {
        this.spacing = spacing;
        this.includeEdge = includeEdge;
        this.horizontalSpacing = horizontalSpacing;
        divider = new ColorDrawable(color);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State
            state) {
        int spanCount = getSpanCount(parent);
        int itemCount = parent.getAdapter().getItemCount();
        int childPosition = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewLayoutPosition();

        // A view with a negative layout position gets no offsets at all.
        if (childPosition < 0) {
            return;
        }

        // Taking the position modulo spanCount assumes every item spans one column.
        int column = childPosition % spanCount;

        // spread the horizontal spacing so every column keeps the same width
        outRect.left = horizontalSpacing * column / spanCount;
        outRect.top = 0;
        // With horizontalSpacing 30 and spanCount 3: column 0 gets left 0 and right 20, column 1
        // gets 10 and 10, column 2 gets 20 and 0. Each item loses 20 pixels, and the right of one
        // column plus the left of the next add up to 30.
        outRect.right = horizontalSpacing - (horizontalSpacing * (column + 1)) / spanCount;

        // Every item gets a bottom gap except those in the last row (or the last column of a
        // horizontal staggered layout) when includeEdge is false.
        if (isLastRowOrColumn(parent, childPosition, spanCount, itemCount)) {
            if (includeEdge) {
                outRect.bottom = spacing;
            } else {
                outRect.bottom = 0;
            }
        } else {
            outRect.bottom = spacing;
        }
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        // Bottom strips are drawn first. Right strips reach spacing pixels lower, so they also
        // fill the corner where a right gap meets a bottom gap.
        drawBottomDividers(canvas, parent);
        drawRightDividers(canvas, parent);
    }

    /**
     * Paints a strip spacing pixels high under each attached child. The last-row test here uses
     * each child's layout position and the adapter item count.
     */
    private void drawBottomDividers(Canvas canvas, RecyclerView parent) {
        int childCount = parent.getChildCount();

        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            if (isLastRowOrColumn(parent, parent.getChildViewHolder(child).getLayoutPosition(),
                    getSpanCount(parent), parent.getAdapter().getItemCount()) && !includeEdge) {
                continue;
            }
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The strip runs across the child's full width, including its horizontal margins, and
            // starts just below its bottom margin.
            int left = child.getLeft() - params.leftMargin;
            int right = child.getRight() + params.rightMargin;
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + spacing;
            divider.setBounds(left, top, right, bottom);
            divider.draw(canvas);
        }
    }

    private void drawRightDividers(Canvas canvas, RecyclerView parent) {
        final int childCount = parent.getChildCount();

        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            // Adding 1 before the modulo makes 0 mean the last column, which has no gap to its
            // right. With spanCount 3, positions 2, 5 and 8 are skipped.
            final int column = (parent.getChildViewHolder(child).getLayoutPosition() + 1) % getSpanCount(parent);
            if (column == 0) {
                continue;
            }

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            int top = child.getTop() - params.topMargin;
            int bottom = child.getBottom() + params.bottomMargin + spacing;
            // The strip starts at the child's right edge plus its right margin and covers the
            // horizontal gap that getItemOffsets left.
            int left = child.getRight() + params.rightMargin;
            int right = left + horizontalSpacing;

            // For the last attached child, right is pulled back to left, so its strip has zero
            // width and nothing is painted.
            if (i == childCount - 1) {
                right -= horizontalSpacing;
            }
            divider.setBounds(left, top, right, bottom);
            divider.draw(canvas);
        }
    }

    /**
     * For a grid or vertical staggered layout, asks whether pos is in the last row. For a
     * horizontal staggered layout, asks whether pos + 1 is a multiple of spanCount. Any other
     * layout manager gives false. childCount here receives the adapter's item count.
     */
    private boolean isLastRowOrColumn(RecyclerView parent, int pos, int spanCount, int childCount) {
        RecyclerView.LayoutManager mLayoutManager = parent.getLayoutManager();

        if (mLayoutManager instanceof GridLayoutManager) {
            return isInLastRow(pos, spanCount, childCount);
        } else if (mLayoutManager instanceof StaggeredGridLayoutManager) {
            int orientation =
                    ((StaggeredGridLayoutManager) mLayoutManager).getOrientation();
            if (orientation == StaggeredGridLayoutManager.VERTICAL) {
                return isInLastRow(pos, spanCount, childCount);
            } else {
                return (pos + 1) % spanCount == 0;
            }
        }

        return false;
    }

    /**
     * Gives the span count of either grid manager, or -1 for any other layout manager.
     */
    private int getSpanCount(RecyclerView parent) {
        int spanCount = -1;
        RecyclerView.LayoutManager mLayoutManager = parent.getLayoutManager();

        if (mLayoutManager instanceof GridLayoutManager) {
            spanCount = ((GridLayoutManager) mLayoutManager).getSpanCount();
        } else if (mLayoutManager instanceof StaggeredGridLayoutManager) {
            spanCount = ((StaggeredGridLayoutManager) mLayoutManager).getSpanCount();
        }

        return spanCount;
    }

    /**
     * With spanCount 3 and 9 items, the last row is positions 6 to 8. With 8 items, 8 % 3 is 2, so
     * the last row is positions 6 and 7.
     */
    private boolean isInLastRow(int position, int spanCount, int childCount) {
        if (childCount % spanCount == 0) {
            if (position >= childCount - spanCount) {
                return true;
            }
        } else {
            if (position >= childCount - (childCount % spanCount)) {
                return true;
            }
        }

        return false;
    }

    /**
     * The defaults are includeEdge true, both spacings 0 and color white. Each setter returns the
     * builder, so calls can be chained before build.
     */
    public static class Builder {

        private int spacing;
        private int horizontalSpacing;
        private boolean includeEdge;

        private Resources resources;
        private int color;

        public Builder(Context context) {
            resources = context.getResources();
            includeEdge = true;
            spacing = 0;
            horizontalSpacing = 0;
            color = Color.WHITE;
        }

        public GridItemDecoration build() {
            return new GridItemDecoration(spacing, horizontalSpacing, color, includeEdge);
        }

        public Builder setColor(int color) {
            this.color = color;
            return this;
        }

        /**
         * Takes a dimension resource id, not a pixel value, and stores the pixel size resolved
         * from the context's resources; setHorizontalSpacing does the same.
         */
        public Builder setSpacing(int spacing) {
            this.spacing = resources.getDimensionPixelSize(spacing);
            return this;
        }

        public Builder setIncludeEdge(boolean includeEdge) {
            this.includeEdge = includeEdge;
            return this;
        }

        public Builder setHorizontalSpacing(int horizontalSpacing) {
            this.horizontalSpacing = resources.getDimensionPixelSize(horizontalSpacing);
            return this;
        }
    }


}
