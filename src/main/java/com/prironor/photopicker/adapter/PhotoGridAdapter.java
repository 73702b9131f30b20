/*
 * Binds the shared grid to pictures, with video thumbnails off, and passes multi-selection changes
 * to one optional listener.
 */
package com.prironor.photopicker.adapter;

import android.content.Context;

import com.prironor.photopicker.model.PhotoItem;

import java.util.List;

/**
 * The photo picker's grid (see MediaGridAdapter).
 */
public class PhotoGridAdapter extends MediaGridAdapter<PhotoItem> {

    /**
     * onPhotoClick is called only when the checked paths change, not on every tap or at the maxNum
     * limit.
     */
    public interface SelectionChangeListener {
        void onPhotoClick();
    }

    private SelectionChangeListener selectionChangeListener;

    public PhotoGridAdapter(Context context, List<PhotoItem> items) {
        super(context, items, false);
    }

    public void setSelectionChangeListener(SelectionChangeListener listener) {
        this.selectionChangeListener = listener;
    }

    @Override
    void onSelectionChanged() {
        if (selectionChangeListener != null) {
            selectionChangeListener.onPhotoClick();
        }
    }
}
