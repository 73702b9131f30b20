package com.prironor.photopicker.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.prironor.photopicker.R;
import com.prironor.photopicker.model.MediaItem;
import com.prironor.photopicker.util.ThumbnailLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * The picker's grid of thumbnails, shared by the photo and the video grid. With the camera shown,
 * position 0 is a camera tile and item i sits at position i + 1. A tap reports the position to
 * the OnItemClickListener; the cell at the selected index is marked. In multi-select mode
 * (select mode 1) a tap also checks or unchecks the item, up to maxNum items, and the subclass
 * reports the change.
 */
public abstract class MediaGridAdapter<T extends MediaItem> extends RecyclerView.Adapter<MediaGridAdapter.GridHolder> {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private static final int TYPE_CAMERA = 0;
    private static final int TYPE_ITEM = 1;

    private final LayoutInflater inflater;
    private final List<T> items;
    private final boolean video;
    private boolean showCamera;
    private int selectMode;
    private int maxNum = 9;
    private int selectedIndex = -1;
    private final List<String> selectedPaths = new ArrayList<>();
    private OnItemClickListener onItemClickListener;

    /**
     * @param items the list shown; the picker refills it and sets the adapter again
     */
    MediaGridAdapter(Context context, List<T> items, boolean video) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.video = video;
    }

    /** Called after the multi-selection changed. */
    abstract void onSelectionChanged();

    public void setShowCamera(boolean showCamera) {
        this.showCamera = showCamera;
    }

    public boolean isShowCamera() {
        return showCamera;
    }

    public void setSelectMode(int selectMode) {
        this.selectMode = selectMode;
    }

    public void setMaxNum(int maxNum) {
        this.maxNum = maxNum;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    /** The item at an adapter position, or null for the camera tile or outside the list. */
    public T getItem(int position) {
        int index = showCamera ? position - 1 : position;
        if (index < 0 || index >= items.size()) {
            return null;
        }
        return items.get(index);
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    /** Redraws one cell; positions outside the grid (such as -1, no selection) are ignored. */
    public void refreshItem(int position) {
        if (position >= 0 && position < getItemCount()) {
            notifyItemChanged(position);
        }
    }

    /** The paths checked in multi-select mode, in the order they were checked. */
    public List<String> getSelectedPaths() {
        return new ArrayList<>(selectedPaths);
    }

    @Override
    public int getItemCount() {
        return items.size() + (showCamera ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        return showCamera && position == 0 ? TYPE_CAMERA : TYPE_ITEM;
    }

    @Override
    public GridHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final GridHolder holder = new GridHolder(inflater.inflate(R.layout.picker_grid_item, parent, false));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                T item = getItem(position);
                if (item != null && selectMode == 1) {
                    toggle(item.getPath());
                    notifyItemChanged(position);
                }
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(position);
                }
            }
        });
        return holder;
    }

    private void toggle(String path) {
        if (selectedPaths.contains(path)) {
            selectedPaths.remove(path);
        } else if (selectedPaths.size() < maxNum) {
            selectedPaths.add(path);
        } else {
            return;
        }
        onSelectionChanged();
    }

    @Override
    public void onBindViewHolder(GridHolder holder, int position) {
        if (getItemViewType(position) == TYPE_CAMERA) {
            holder.image.setTag(null);
            holder.image.setScaleType(ImageView.ScaleType.CENTER);
            holder.image.setImageResource(android.R.drawable.ic_menu_camera);
            holder.mask.setVisibility(View.GONE);
            holder.checkmark.setVisibility(View.GONE);
            return;
        }
        String path = getItem(position).getPath();
        holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ThumbnailLoader.load(holder.image, path, video);
        holder.mask.setVisibility(position == selectedIndex ? View.VISIBLE : View.GONE);
        if (selectMode == 1) {
            holder.checkmark.setVisibility(View.VISIBLE);
            holder.checkmark.setImageResource(selectedPaths.contains(path)
                    ? android.R.drawable.checkbox_on_background : android.R.drawable.checkbox_off_background);
        } else {
            holder.checkmark.setVisibility(View.GONE);
        }
    }

    static class GridHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final View mask;
        final ImageView checkmark;

        GridHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.imageview_photo);
            mask = itemView.findViewById(R.id.mask);
            checkmark = (ImageView) itemView.findViewById(R.id.checkmark);
        }
    }
}
