/**
 * Stand-in for XRecyclerView (com.jcodecraeer.xrecyclerview; the library is not served here): a
 * RecyclerView with pull-to-refresh and load-more. The adapter it is given is wrapped so that a
 * refresh header sits at position 0 (callers subtract 1 from click positions because of it) and a
 * load-more footer sits after the last item. Pulling down at the top and releasing past a small
 * distance, or calling refresh(), shows the header's spinner and calls onRefresh(); scrolling to
 * the last item calls onLoadMore(). reset() closes both states.
 */
package com.jcodecraeer.xrecyclerview;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import java.util.List;

public class XRecyclerView extends RecyclerView {

    /** Called when the user (or refresh()) asks for fresh data, and when the list end is reached. */
    public interface LoadingListener {
        void onRefresh();

        void onLoadMore();
    }

    private static final int TYPE_HEADER = Integer.MIN_VALUE + 1;
    private static final int TYPE_FOOTER = Integer.MIN_VALUE + 2;
    /** Pull distance (dp) past which releasing starts a refresh. */
    private static final int PULL_TRIGGER_DP = 60;

    private LoadingListener loadingListener;
    private boolean pullRefreshEnabled = true;
    private boolean loadingMoreEnabled = true;
    private int loadingMoreProgressStyle;
    private boolean refreshing;
    private boolean loadingMore;

    private final FrameLayout headerView;
    private final FrameLayout footerView;
    private WrapAdapter wrapAdapter;

    private float lastTouchY = -1;
    private int pullHeight;
    private final int triggerHeight;
    private final int spinnerHeight;

    public XRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        triggerHeight = (int) (PULL_TRIGGER_DP * density);
        spinnerHeight = (int) (48 * density);
        // Both rows are bare indeterminate ProgressBars whose height is changed directly, with no
        // status text, arrow or time label. The library's refresh header instead shows an arrow
        // and status text while it is pulled, and its load-more footer shows loading text beside
        // its indicator.
        headerView = makeSpinnerRow(context);
        footerView = makeSpinnerRow(context);
        setRowHeight(headerView, 0);
        setRowHeight(footerView, 0);
    }

    private static FrameLayout makeSpinnerRow(Context context) {
        FrameLayout row = new FrameLayout(context);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        ProgressBar spinner = new ProgressBar(context);
        spinner.setIndeterminate(true);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        row.addView(spinner, lp);
        return row;
    }

    private static void setRowHeight(View row, int height) {
        ViewGroup.LayoutParams lp = row.getLayoutParams();
        if (lp == null) {
            lp = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        }
        lp.height = height;
        row.setLayoutParams(lp);
        row.setVisibility(height > 0 ? View.VISIBLE : View.INVISIBLE);
    }

    public void setLoadingListener(LoadingListener listener) {
        this.loadingListener = listener;
    }

    public void setPullRefreshEnabled(boolean enabled) {
        if (pullRefreshEnabled != enabled) {
            pullRefreshEnabled = enabled;
            if (wrapAdapter != null) {
                wrapAdapter.notifyDataSetChanged();
            }
        }
    }

    public void setLoadingMoreEnabled(boolean enabled) {
        if (loadingMoreEnabled != enabled) {
            loadingMoreEnabled = enabled;
            if (!enabled) {
                loadMoreComplete();
            }
            if (wrapAdapter != null) {
                wrapAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Kept for the callers; the footer here always shows a plain ProgressBar whatever the style.
     */
    public void setLoadingMoreProgressStyle(int style) {
        this.loadingMoreProgressStyle = style;
    }

    /** Shows the refresh header (when pull-to-refresh is on), scrolls to the top and calls onRefresh(). */
    public void refresh() {
        if (pullRefreshEnabled) {
            refreshing = true;
            setRowHeight(headerView, spinnerHeight);
            scrollToPosition(0);
        }
        if (loadingListener != null) {
            loadingListener.onRefresh();
        }
    }

    /** Ends a refresh: hides the header. */
    public void refreshComplete() {
        refreshing = false;
        pullHeight = 0;
        setRowHeight(headerView, 0);
    }

    /** Ends a load-more: hides the footer so the next scroll to the end can load again. */
    private void loadMoreComplete() {
        loadingMore = false;
        setRowHeight(footerView, 0);
    }

    /** Ends whichever of refresh and load-more is running. */
    public void reset() {
        // The library also has setNoMore(), which keeps the footer in a no-more-data state. This
        // stub has no such state, so reset() only clears the refreshing and loading-more flags and
        // collapses both rows to height 0.
        refreshComplete();
        loadMoreComplete();
    }

    @Override
    public void setAdapter(Adapter adapter) {
        wrapAdapter = adapter == null ? null : new WrapAdapter(adapter);
        super.setAdapter(wrapAdapter);
    }

    private boolean headerShown() {
        return pullRefreshEnabled;
    }

    private boolean footerShown() {
        return loadingMoreEnabled;
    }

    private boolean atTop() {
        return !canScrollVertically(-1);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            lastTouchY = e.getRawY();
        }
        return super.dispatchTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (pullRefreshEnabled && !refreshing && wrapAdapter != null) {
            switch (e.getActionMasked()) {
                case MotionEvent.ACTION_MOVE: {
                    float dy = e.getRawY() - lastTouchY;
                    lastTouchY = e.getRawY();
                    if (atTop() && (dy > 0 || pullHeight > 0)) {
                        // Half the finger movement, so the header lags behind the finger.
                        pullHeight = Math.max(0, pullHeight + (int) (dy / 2));
                        setRowHeight(headerView, pullHeight);
                        if (pullHeight > 0) {
                            return true;
                        }
                    }
                    break;
                }
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    lastTouchY = -1;
                    if (pullHeight > 0) {
                        boolean start = pullHeight >= triggerHeight && e.getActionMasked() == MotionEvent.ACTION_UP;
                        pullHeight = 0;
                        if (start) {
                            refresh();
                        } else {
                            setRowHeight(headerView, 0);
                        }
                        return true;
                    }
                    break;
                default:
                    break;
            }
        }
        return super.onTouchEvent(e);
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state != SCROLL_STATE_IDLE || loadingListener == null || !loadingMoreEnabled
                || loadingMore || refreshing || wrapAdapter == null) {
            return;
        }
        int dataCount = wrapAdapter.inner.getItemCount();
        if (dataCount == 0) {
            return;
        }
        int lastVisible = -1;
        for (int i = 0; i < getChildCount(); i++) {
            lastVisible = Math.max(lastVisible, getChildAdapterPosition(getChildAt(i)));
        }
        int lastDataPosition = (headerShown() ? 1 : 0) + dataCount - 1;
        if (lastVisible >= lastDataPosition) {
            loadingMore = true;
            setRowHeight(footerView, spinnerHeight);
            scrollToPosition(wrapAdapter.getItemCount() - 1);
            loadingListener.onLoadMore();
        }
    }

    /** Holder for the header and footer rows. */
    private static class RowHolder extends ViewHolder {
        RowHolder(View itemView) {
            super(itemView);
        }
    }

    /** Puts the header before and the footer after the caller's adapter, forwarding its changes. */
    private class WrapAdapter extends Adapter<ViewHolder> {
        final Adapter inner;

        WrapAdapter(Adapter inner) {
            this.inner = inner;
            setHasStableIds(inner.hasStableIds());
            inner.registerAdapterDataObserver(new AdapterDataObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount) {
                    notifyItemRangeChanged(positionStart + offset(), itemCount);
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                    notifyItemRangeChanged(positionStart + offset(), itemCount, payload);
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    notifyItemRangeInserted(positionStart + offset(), itemCount);
                }

                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    notifyItemRangeRemoved(positionStart + offset(), itemCount);
                }

                @Override
                public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                    // RecyclerView only moves one item at a time.
                    notifyItemMoved(fromPosition + offset(), toPosition + offset());
                }
            });
        }

        int offset() {
            return headerShown() ? 1 : 0;
        }

        boolean isHeader(int position) {
            return headerShown() && position == 0;
        }

        boolean isFooter(int position) {
            return footerShown() && position == getItemCount() - 1;
        }

        @Override
        public int getItemCount() {
            return inner.getItemCount() + offset() + (footerShown() ? 1 : 0);
        }

        @Override
        public int getItemViewType(int position) {
            if (isHeader(position)) {
                return TYPE_HEADER;
            }
            if (isFooter(position)) {
                return TYPE_FOOTER;
            }
            return inner.getItemViewType(position - offset());
        }

        @Override
        public long getItemId(int position) {
            if (isHeader(position) || isFooter(position)) {
                return NO_ID;
            }
            return inner.getItemId(position - offset());
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_HEADER || viewType == TYPE_FOOTER) {
                View row = viewType == TYPE_HEADER ? headerView : footerView;
                if (row.getParent() instanceof ViewGroup) {
                    ((ViewGroup) row.getParent()).removeView(row);
                }
                return new RowHolder(row);
            }
            return inner.onCreateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            if (holder instanceof RowHolder) {
                return;
            }
            inner.onBindViewHolder(holder, position - offset());
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onBindViewHolder(ViewHolder holder, int position, List<Object> payloads) {
            if (holder instanceof RowHolder) {
                return;
            }
            inner.onBindViewHolder(holder, position - offset(), payloads);
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
            LayoutManager manager = recyclerView.getLayoutManager();
            if (manager instanceof GridLayoutManager) {
                final GridLayoutManager grid = (GridLayoutManager) manager;
                final GridLayoutManager.SpanSizeLookup old = grid.getSpanSizeLookup();
                grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        if (isHeader(position) || isFooter(position)) {
                            return grid.getSpanCount();
                        }
                        return old.getSpanSize(position - offset());
                    }
                });
            }
            inner.onAttachedToRecyclerView(recyclerView);
        }

        @Override
        public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
            inner.onDetachedFromRecyclerView(recyclerView);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onViewAttachedToWindow(ViewHolder holder) {
            if (holder instanceof RowHolder) {
                ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
                if (lp instanceof StaggeredGridLayoutManager.LayoutParams) {
                    ((StaggeredGridLayoutManager.LayoutParams) lp).setFullSpan(true);
                }
                return;
            }
            inner.onViewAttachedToWindow(holder);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onViewDetachedFromWindow(ViewHolder holder) {
            if (!(holder instanceof RowHolder)) {
                inner.onViewDetachedFromWindow(holder);
            }
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onViewRecycled(ViewHolder holder) {
            if (!(holder instanceof RowHolder)) {
                inner.onViewRecycled(holder);
            }
        }
    }
}
