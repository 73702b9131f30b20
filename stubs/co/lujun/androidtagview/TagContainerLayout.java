/**
 * Stand-in for AndroidTagView's TagContainerLayout (co.lujun.androidtagview; the library is not
 * served here): shows a list of text tags (TagView) in rows that wrap to the container's width,
 * styled with the colours and text size set on it, optionally with a cross on each tag, and
 * reports tag clicks, long clicks and cross clicks to its OnTagClickListener.
 */
package co.lujun.androidtagview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class TagContainerLayout extends ViewGroup {

    private int tagTextColor = Color.parseColor("#FF666666");
    private int tagBackgroundColor = Color.parseColor("#33F44336");
    private int tagBorderColor = Color.parseColor("#88F44336");
    private float tagTextSize;
    private boolean enableCross;
    private TagView.OnTagClickListener onTagClickListener;
    private final int horizontalSpacing;
    private final int verticalSpacing;

    public TagContainerLayout(Context context) {
        this(context, null);
    }

    public TagContainerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TagContainerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        // Only the base ViewGroup gets attrs here, so tag and container attributes set in XML take
        // no effect and styling comes only through the setters below, unlike the library's
        // TagContainerLayout, which reads its own styled attributes in the constructor.
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        horizontalSpacing = (int) (6 * density);
        verticalSpacing = (int) (6 * density);
        tagTextSize = 13 * context.getResources().getDisplayMetrics().scaledDensity;
    }

    public void addTag(String text) {
        TagView tag = new TagView(getContext(), this, text);
        style(tag);
        addView(tag);
    }

    public void removeAllTags() {
        removeAllViews();
    }

    /** The text of the tag at position, or null when there is none. */
    public String getTagText(int position) {
        if (position < 0 || position >= getChildCount()) {
            return null;
        }
        return ((TagView) getChildAt(position)).getTagText();
    }

    public void setEnableCross(boolean enableCross) {
        this.enableCross = enableCross;
        restyle();
    }

    public void setOnTagClickListener(TagView.OnTagClickListener listener) {
        this.onTagClickListener = listener;
    }

    TagView.OnTagClickListener getOnTagClickListener() {
        return onTagClickListener;
    }

    public void setTagBackgroundColor(int color) {
        this.tagBackgroundColor = color;
        restyle();
    }

    public void setTagBorderColor(int color) {
        this.tagBorderColor = color;
        restyle();
    }

    public void setTagTextColor(int color) {
        this.tagTextColor = color;
        restyle();
    }

    /** Text size of the tags, in pixels. */
    public void setTagTextSize(float sizePx) {
        this.tagTextSize = sizePx;
        restyle();
    }

    private void style(TagView tag) {
        tag.applyStyle(tagTextColor, tagBackgroundColor, tagBorderColor, tagTextSize, enableCross);
    }

    private void restyle() {
        for (int i = 0; i < getChildCount(); i++) {
            style((TagView) getChildAt(i));
        }
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int available = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : widthSize - getPaddingLeft() - getPaddingRight();
        int childSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

        int rowWidth = 0;
        int rowHeight = 0;
        int widest = 0;
        int height = 0;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            child.measure(childSpec, childSpec);
            int w = Math.min(child.getMeasuredWidth(), available);
            if (w != child.getMeasuredWidth()) {
                child.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), childSpec);
            }
            int h = child.getMeasuredHeight();
            if (rowWidth > 0 && rowWidth + horizontalSpacing + w > available) {
                // Wrap: close the current row.
                widest = Math.max(widest, rowWidth);
                height += rowHeight + verticalSpacing;
                rowWidth = 0;
                rowHeight = 0;
            }
            rowWidth += (rowWidth > 0 ? horizontalSpacing : 0) + w;
            rowHeight = Math.max(rowHeight, h);
        }
        widest = Math.max(widest, rowWidth);
        height += rowHeight;

        int wantedWidth = widest + getPaddingLeft() + getPaddingRight();
        int wantedHeight = height + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(wantedWidth, widthMeasureSpec),
                resolveSize(wantedHeight, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int right = r - l - getPaddingRight();
        int x = left;
        int y = getPaddingTop();
        int rowHeight = 0;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            if (x > left && x + w > right) {
                x = left;
                y += rowHeight + verticalSpacing;
                rowHeight = 0;
            }
            child.layout(x, y, x + w, y + h);
            x += w + horizontalSpacing;
            rowHeight = Math.max(rowHeight, h);
        }
    }
}
