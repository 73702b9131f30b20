/*
 * Backs a ListView of PhotoData rows, each showing a photo, a title, a description and edit and
 * delete buttons. getView inflates photo_list_item2 only for a new row, keeps its views in a
 * PhotoHolder tag, then binds the title, description and a file URI into the Fresco image view.
 * The delete button asks for confirmation, finds the Photo record by photoId, deletes it with its
 * file, drops the entry from the list and tells the ItemClickListener. The edit button hands off
 * to PhotoEditClickListener, which uses this adapter's package-visible activity and titleListener
 * fields through PhotoTitleDialogListener.
 */
package mobi.ixvaren.app.pedometer.ui.adapters;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.activeandroid.query.Select;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;
import java.util.List;

import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.beans.DialogVariable;
import mobi.ixvaren.app.pedometer.beans.PhotoData;
import mobi.ixvaren.app.pedometer.sqlite.Photo;
import mobi.ixvaren.app.pedometer.ui.listeners.ScaleClickListener;
import mobi.ixvaren.app.pedometer.utils.AppUtils;
import mobi.ixvaren.app.pedometer.utils.PedoUtils;

/**
 * Adapter for rendering photo entries as list items inside a ListView.
 * Each item shows the photo (loaded via Fresco), an editable title,
 * a description, and a delete button.
 */
public class PhotoAdapter2 extends BaseAdapter {

    /**
     * Package-visible so PhotoEditClickListener can build its dialog on this activity.
     */
    Activity          activity;
    /**
     * Read by PhotoTitleDialogListener after a title is saved; when it is null the callback is
     * skipped.
     */
    OnTitleChangedListener titleListener;
    private List<PhotoData>   photos;
    /**
     * Told after a deletion, with a null item and the removed position.
     */
    private ItemClickListener listener;

    public PhotoAdapter2(Activity activity, List<PhotoData> photos, long defaultDate) {
        this.activity = activity;
        // The caller's list object itself is kept and is shrunk in place when a photo is deleted.
        this.photos   = photos;
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return photos.size();
    }

    @Override
    public Object getItem(int position) {
        return photos.get(position);
    }

    /**
     * Build and return the view for a photo entry.
     * Reuses the {@link PhotoHolder} stored in the row view tag to avoid
     * repeated findViewById calls.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Final so the edit listener created below can hold this row's data.
        final PhotoData data = photos.get(position);
        PhotoHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.photo_list_item2, null);
            holder = new PhotoHolder();
            holder.titleText = (TextView) convertView.findViewById(R.id.title);
            holder.editButton = (TextView) convertView.findViewById(R.id.icon_edit);
            holder.editButton.setTypeface(PedoUtils.getIconTypeface());
            holder.timeText =  (TextView) convertView.findViewById(R.id.time);
            holder.timeText.setTypeface(PedoUtils.getIconTypeface());
            holder.tipText = (TextView) convertView.findViewById(R.id.tip);
            holder.photoView = (SimpleDraweeView) convertView.findViewById(R.id.image);
            holder.descText =  (TextView) convertView.findViewById(R.id.desc);
            holder.deleteButton = (TextView) convertView.findViewById(R.id.btn_delete);
            holder.deleteButton.setTypeface(PedoUtils.getIconTypeface());
            convertView.setTag(holder);
            // Time and tip are hidden only at inflation; nothing later shows them, so they stay
            // hidden on reused rows too.
            holder.timeText.setVisibility(View.GONE);
            holder.tipText.setVisibility(View.GONE);
        } else {
            holder = (PhotoHolder) convertView.getTag();
        }
        // A null or empty title shows a prompt text instead, and the same prompt is the hint in
        // the edit dialog.
        holder.titleText.setText(data.title !=null && data.title.length() != 0 ? data.title : "请输入照片随手记");
        holder.descText.setText(data.desc);
        String fileUriPrefix = "file:";
        // For example, an imagePath of "a.jpg" gives "file:" + the photo directory + the separator
        // + "a.jpg", a file URI for Fresco to load.
        String imgUri = fileUriPrefix + AppUtils.getPhotoDir() + File.separator + data.imagePath;
        holder.photoView.setImageURI(imgUri);
        // A new listener is set on every bind, replacing the one left on a reused row.
        holder.deleteButton.setOnClickListener(new ScaleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogVariable dialog = new DialogVariable();
                dialog.msgStr = "是否删除这张照片？";
                DialogInterface.OnClickListener ok = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        try {
                            // The record is looked up only when the user confirms, using the
                            // photoId at the position captured when the row was bound.
                            Photo photo = new Select().from(Photo.class)
                                    .where("id=?", photos.get(position).photoId).executeSingle();
                            // If no record matches, the list is left unchanged and no toast is
                            // shown.
                            if (photo != null) {
                                photo.deleteWithFile();
                                photos.remove(position);
                                if (listener != null) {
                                    listener.onItemClick(null, position);
                                }
                                // The adapter is notified after the removal, so the ListView reads
                                // the smaller count.
                                notifyDataSetChanged();
                                PedoUtils.showToast(activity, "已删除", Toast.LENGTH_SHORT);
                            }
                        } catch (Exception e) {
                            PedoUtils.showToast(activity, "删除出错", Toast.LENGTH_SHORT);
                        }
                    }
                };
                // Cancelling only closes the dialog; no data is touched.
                DialogInterface.OnClickListener cancel = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // no-op: deletion cancelled by user
                    }
                };
                AppUtils.buildDialog(activity, ok, cancel, dialog);
            }
        }));
        // The edit listener keeps this adapter, the row's data and its position for the dialog's
        // OK handler.
        holder.editButton.setOnClickListener(new ScaleClickListener(new PhotoEditClickListener(this,data,position)));
        return convertView;
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it changes when an earlier photo is deleted.
        return position;
    }

    // -----------------------------------------------------------------------
    // View holder
    // -----------------------------------------------------------------------

    /** Holds references to the views in a photo list row for fast tag-based access. */
    static class PhotoHolder {

        TextView    titleText;
        TextView    timeText;
        TextView    tipText;
        TextView descText;
        TextView deleteButton;
        TextView editButton;

        SimpleDraweeView photoView;
    }
}
