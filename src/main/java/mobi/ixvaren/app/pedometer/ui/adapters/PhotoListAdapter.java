/*
 * Backs a ListView of photo records: each row shows a title, a description and an image loaded
 * from the photo directory. Rows cache their child views in a ViewHolder stored as the row's tag.
 * The delete button asks for confirmation, then removes the database Photo, its file and the list
 * entry, and tells the item listener. The edit button opens an input dialog whose result is
 * written back to the in-memory PhotoData and to the Photo's description.
 */
package mobi.ixvaren.app.pedometer.ui.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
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
import mobi.ixvaren.app.pedometer.ui.animation.ScaleClickListener;
import mobi.ixvaren.app.pedometer.utils.ModelSaver;
import mobi.ixvaren.app.pedometer.utils.PedoHelper;
import mobi.ixvaren.app.pedometer.utils.PedometerUtils;

/**
 * 照片记录集
 */
public class PhotoListAdapter extends BaseAdapter {

    /**
     * All list operations read and change this caller-owned list in place.
     */
    private Activity activity;
    private List<PhotoData> photos;
    private ObjectActionListener editListener;
    private ObjectSelectListener itemListener;
    private long selectedId = -1;

    /**
     * Caches the row's child views on the row's tag, so recycled rows skip findViewById.
     */
    static class ViewHolder {
        TextView title;
        TextView editBtn;
        TextView naviBtn;
        TextView naviDesc;
        SimpleDraweeView image;
        TextView delBtn;
        TextView desc;
    }

    public PhotoListAdapter(Activity activity, List<PhotoData> photos, long selectedId) {
        this.activity = activity;
        this.photos = photos;
        this.selectedId = selectedId;
    }


    public void setItemListener(ObjectSelectListener itemListener) {
        this.itemListener = itemListener;
    }

    @Override
    public int getCount() {
        return photos.size();
    }

    @Override
    public Object getItem(int i) {
        return photos.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        final PhotoData data = photos.get(position);
        // Only a newly inflated row sets up views: it sets the icon typeface on the three buttons
        // and hides the navigation views. Recycled rows keep those settings.
        if (view == null) {
            view = LayoutInflater.from(this.activity).inflate(R.layout.travel_comment_photo_item, null);
            holder = new ViewHolder();
            holder.title = (TextView) view.findViewById(R.id.itemTitle);
            holder.editBtn = (TextView) view.findViewById(R.id.editBtn);
            holder.editBtn.setTypeface(PedometerUtils.getIconTypeface());
            holder.naviBtn = (TextView) view.findViewById(R.id.naviBtn);
            holder.naviBtn.setTypeface(PedometerUtils.getIconTypeface());
            holder.naviDesc = (TextView) view.findViewById(R.id.naviDesc);
            holder.image = (SimpleDraweeView) view.findViewById(R.id.image1);
            holder.desc = (TextView) view.findViewById(R.id.itemDesc);
            holder.delBtn = (TextView) view.findViewById(R.id.delBtn);
            holder.delBtn.setTypeface(PedometerUtils.getIconTypeface());
            view.setTag(holder);
            holder.naviBtn.setVisibility(View.GONE);
            holder.naviDesc.setVisibility(View.GONE);
        } else
            holder = (ViewHolder) view.getTag();
        // A null or empty title shows the placeholder prompt instead, so the row never looks
        // blank.
        holder.title.setText((data.title == null || data.title.length() == 0) ? "请输入照片随手记" : data.title);
        holder.desc.setText(data.desc);
        // Builds a file: URI from the photo directory plus the stored relative path, for example
        // dir/abc.jpg becomes "file:" + dir + "/abc.jpg".
        String imgUrl = "file:" + PedoHelper.getPhotoDir() + File.separator + data.imagePath;
        holder.image.setImageURI(imgUrl);
        holder.delBtn.setOnClickListener(new ScaleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogVariable dialogVariable = new DialogVariable();
                dialogVariable.msgStr = "是否删除这张照片？";
                PedoHelper.showCustomDialog(activity, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // The Photo is found again by its photoId, so the list entry and the
                            // list are changed only if the database row still exists.
                            Photo removed = new Select().from(Photo.class).where("id=?", photos.get(position).photoId).executeSingle();
                            if (removed != null) {
                                removed.deleteWithFile();
                                // The list entry is removed before notifyDataSetChanged, so the
                                // redraw uses the shortened list. The listener gets a null object
                                // and the removed position.
                                photos.remove(position);
                                if (itemListener != null)
                                    itemListener.onObjectSelect(null, position);
                                notifyDataSetChanged();
                                PedometerUtils.showToast(activity, "已删除", Toast.LENGTH_SHORT);
                            }
                        } catch (Exception e) {
                            PedometerUtils.showToast(activity, "删除出错", Toast.LENGTH_SHORT);
                        }
                    }
                }, new DialogInterface.OnClickListener() {
                    // A cancel that does nothing: the dialog closes and no data changes.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }, dialogVariable);
            }
        }));
        holder.editBtn.setOnClickListener(new ScaleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogVariable variable = new DialogVariable();
                variable.title = R.string.edit_tips;
                variable.cancelBtnVisible = View.VISIBLE;
                variable.okBtnVisible = View.VISIBLE;
                // The dialog helper returns a dialog; its editor field is pulled out here so the
                // hint and current title can be filled in before the user types.
                final EditText editText = (EditText) PedoHelper.showLayoutDialog(activity, R.layout.wb_input_alert_dialog,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                final AlertDialog dialog1 = (AlertDialog) dialog;
                                EditText editor = (EditText) dialog1.findViewById(R.id.editor);
                                // The edited text goes into the PhotoData title shown in the row
                                // and into the database Photo's description field.
                                data.title = editor.getText().toString();
                                Photo photo = new Select().from(Photo.class).where("id=?", data.photoId).executeSingle();
                                if (photo != null) {
                                    photo.description = data.title;
                                    ModelSaver.saveWithRetry(photo, 0);
                                }
                                // Redraws every row so the new title shows at once, even if the
                                // database row was not found.
                                notifyDataSetChanged();
                                if (editListener != null)
                                    editListener.onObjectAction(data.title, position);
                                dialog1.dismiss();
                            }
                        }, null, variable).findViewById(R.id.editor);
                editText.setHint("请输入照片随手记");
                editText.setText(data.title);
                editText.requestFocus();
                // A zero delay still posts the call to the message queue, so the keyboard opens
                // only after the dialog and editor are on screen.
                editText.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        PedometerUtils.toggleKeyboard(editText, true);
                    }
                }, 0);
            }
        }));
        return view;
    }
}
