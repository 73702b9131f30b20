/*
 * Supplies the rows of the picker's folder list from a list of folders. Each row's mark follows
 * its folder's selected flag, so a caller changes the flags and calls notifyDataSetChanged to move
 * the mark.
 */
package com.prironor.photopicker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prironor.photopicker.R;
import com.prironor.photopicker.model.MediaItem;
import com.prironor.photopicker.model.PhotoFolder;
import com.prironor.photopicker.model.VideoItem;
import com.prironor.photopicker.util.ThumbnailLoader;

import java.util.List;

/**
 * The picker's folder list: each row shows the folder's cover, name and item count, and marks
 * the folder being shown.
 */
public class FolderAdapter<T extends MediaItem> extends BaseAdapter {

    private final LayoutInflater inflater;
    /**
     * Held by reference, not copied; the activity flips the selected flags on these same objects.
     */
    private final List<PhotoFolder<T>> folders;

    public FolderAdapter(Context context, List<PhotoFolder<T>> folders) {
        this.inflater = LayoutInflater.from(context);
        this.folders = folders;
    }

    @Override
    public int getCount() {
        return folders.size();
    }

    @Override
    public PhotoFolder<T> getItem(int position) {
        return folders.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // Inflates a row only when there is no recycled view to reuse.
        if (view == null) {
            view = inflater.inflate(R.layout.picker_folder_item, parent, false);
        }
        PhotoFolder<T> folder = folders.get(position);
        ImageView cover = (ImageView) view.findViewById(R.id.imageview_folder_img);
        List<T> items = folder.getItems();
        // Whether a folder holds videos is judged from its first item. An empty folder counts as
        // pictures and has a null cover path.
        boolean video = !items.isEmpty() && items.get(0) instanceof VideoItem;
        ThumbnailLoader.load(cover, folder.getCoverPath(), video);
        ((TextView) view.findViewById(R.id.textview_folder_name)).setText(folder.getName());
        ((TextView) view.findViewById(R.id.textview_photo_num)).setText(String.valueOf(items.size()));
        // INVISIBLE rather than GONE keeps the mark's space in the row.
        view.findViewById(R.id.imageview_folder_select)
                .setVisibility(folder.isSelected() ? View.VISIBLE : View.INVISIBLE);
        return view;
    }
}
