/*
 * Binds the shared grid to videos and passes multi-selection changes to one optional listener.
 */
package com.prironor.photopicker.adapter;

import android.content.Context;

import com.prironor.photopicker.model.VideoItem;

import java.util.List;

/**
 * The video picker's grid (see MediaGridAdapter); video thumbnails are frames of the videos.
 */
public class VideoGridAdapter extends MediaGridAdapter<VideoItem> {

    /**
     * onVideoClick is called only when the checked paths change, not on every tap or at the maxNum
     * limit.
     */
    public interface SelectionChangeListener {
        void onVideoClick();
    }

    private SelectionChangeListener selectionChangeListener;

    public VideoGridAdapter(Context context, List<VideoItem> items) {
        super(context, items, true);
    }

    public void setSelectionChangeListener(SelectionChangeListener listener) {
        this.selectionChangeListener = listener;
    }

    @Override
    void onSelectionChanged() {
        // Without a listener, changes are not reported.
        if (selectionChangeListener != null) {
            selectionChangeListener.onVideoClick();
        }
    }
}
