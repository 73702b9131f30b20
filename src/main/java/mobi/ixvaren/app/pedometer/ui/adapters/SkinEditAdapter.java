/*
 * Edits a list of skin settings. Each SkinEditItem is drawn as a color row (type 0), a color row
 * with an icon glyph (type 1), or a background picture row (type 2) with buttons to pick a photo,
 * pick a video, browse online images, delete and preview. Tapping a swatch opens a
 * ColorPickerDialog, and the chosen color is written back into the item and the list is redrawn.
 * Picture rows launch pickers or OnlineImagesActivity from the given Activity. Delete and preview
 * report to the listeners set by setDeleteListener and setImageListener. Items are changed in
 * place in the caller's list.
 */
package mobi.ixvaren.app.pedometer.ui.adapters;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import colorpicker.library.view.dialog.ColorPickerDialog;
import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.beans.SkinEditItem;
import mobi.ixvaren.app.pedometer.ui.OnlineImagesActivity;
import mobi.ixvaren.app.pedometer.ui.listeners.ScaleClickListener;
import mobi.ixvaren.app.pedometer.utils.PedoUtils;

public class SkinEditAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<SkinEditItem> items;
    private Activity activity;

    /**
     * One listener is shared by every swatch. It learns which item was tapped from the position
     * that getView stores in the view's tag.
     */
    private View.OnClickListener colorClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            // The position is saved in a field so the picker callback, which runs later, writes to
            // the item that opened the dialog.
            clickedPosition = (int) view.getTag();
            final ColorPickerDialog dialog = new ColorPickerDialog(activity);
            dialog.setTitleTextSize(18);
            dialog.setContentTextSize(18);
            dialog.setOnColorPickedListener(new ColorPickerDialog.OnColorPickedListener() {
                @Override
                public void onColorPicked(int color) {
                    // The chosen color is stored on the item and the whole list is redrawn, which
                    // rebuilds the swatch drawable from the new color.
                    items.get(clickedPosition).setColor(color);
                    notifyDataSetChanged();
                    dialog.dismiss();
                }
            });
            // The dialog uses the item's text as its title and opens on the item's current color.
            dialog.setTitle(items.get(clickedPosition).getText());
            dialog.setSelectedColor(items.get(clickedPosition).getColor());
            dialog.show();
        }
    };

    /**
     * Position of the swatch tapped last. Only colorClickListener writes it, and only its picker
     * callback reads it.
     */
    private int clickedPosition;
    private OnImageSelectedListener imageListener;

    public interface OnImageSelectedListener {
        void onImageSelected(String path);
    }

    private OnDeleteListener deleteListener;

    public void setDeleteListener(OnDeleteListener listener) {
        this.deleteListener = listener;
    }

    public interface OnDeleteListener {
        void onDelete();
    }

    public SkinEditAdapter(Activity activity, List<SkinEditItem> items) {
        this.activity = activity;
        this.items = items;
        this.inflater = LayoutInflater.from(activity);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, matching getItem.
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        final SkinEditItem item = items.get(position);
        // Types 0 and 1 share the color layout and type 2 uses the picture layout. A recycled view
        // is used only when it has the layout this item needs.
        if (view == null || (view.findViewById(R.id.upload_view) != null) != (item.getType() == 2)) {
            int type = item.getType();
            switch (type) {
                case 0:
                    view = inflater.inflate(R.layout.item_skin_edit_color, null);
                    break;
                case 1:
                    view = inflater.inflate(R.layout.item_skin_edit_color, null);
                    break;
                case 2:
                    view = inflater.inflate(R.layout.item_skin_edit_pic, null);
                    break;
            }
        }
        // Types 0 and 1 share the swatch setup; type 1 also fills image_view with the item's text
        // drawn in the icon typeface.
        if (item.getType() == 0) {
            TextView nameView = (TextView) view.findViewById(R.id.name_view);
            nameView.setText(item.getName());
            View colorView = view.findViewById(R.id.color_view);
            // The swatch is a rounded drawable built from the item's color and the current skin's
            // colorPrimaryDark. That skin color is fetched on every bind, so a skin change shows
            // on the next redraw.
            Drawable drawable = PedoUtils.roundedDrawable(
                    10,
                    item.getColor(),
                    solid.ren.skinlibrary.loader.SkinManager.getInstance().getColor(R.color.colorPrimaryDark),
                    2);
            colorView.setBackground(drawable);
            // The tag holds the position for colorClickListener.
            colorView.setTag(position);
            colorView.setOnClickListener(colorClickListener);
        } else if (item.getType() == 1) {
            TextView nameView = (TextView) view.findViewById(R.id.name_view);
            nameView.setText(item.getName());
            View colorView = view.findViewById(R.id.color_view);
            Drawable drawable = PedoUtils.roundedDrawable(
                    10,
                    item.getColor(),
                    solid.ren.skinlibrary.loader.SkinManager.getInstance().getColor(R.color.colorPrimaryDark),
                    2);
            colorView.setBackground(drawable);
            colorView.setTag(position);
            colorView.setOnClickListener(colorClickListener);

            TextView imageView = (TextView) view.findViewById(R.id.image_view);
            imageView.setTypeface(PedoUtils.getIconTypeface());
            imageView.setText(item.getText());
        } else if (item.getType() == 2) {
            TextView nameView = (TextView) view.findViewById(R.id.name_view);
            nameView.setText(item.getName());

            TextView uploadView = (TextView) view.findViewById(R.id.upload_view);
            uploadView.setText(item.getText());
            // A single drawable built from the item's color serves as the background of every
            // button in the picture row.
            Drawable drawable = PedoUtils.roundedDrawable(
                    10,
                    item.getColor(),
                    solid.ren.skinlibrary.loader.SkinManager.getInstance().getColor(R.color.colorPrimaryDark),
                    2);
            uploadView.setBackground(drawable);
            uploadView.setTag(position);
            uploadView.setOnClickListener(new ScaleClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The photo picker is limited to JPEG, PNG and GIF.
                    PedoUtils.openPhotoPicker(activity, true, 0, 1, new String[]{
                            "image/jpeg",
                            "image/png",
                            "image/gif",
                    });
                }
            }));
            TextView videoView = (TextView) view.findViewById(R.id.video_view);
            // The video button is offered only on Lollipop and newer; older versions hide it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                videoView.setBackground(drawable);
                videoView.setTag(position);
                videoView.setOnClickListener(new ScaleClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        PedoUtils.openVideoPicker(activity, false, 0, 1);
                    }
                }));
            } else {
                videoView.setVisibility(View.GONE);
            }
            TextView onlineView = (TextView) view.findViewById(R.id.online_view);
            onlineView.setBackground(drawable);
            onlineView.setTag(position);
            onlineView.setOnClickListener(new ScaleClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    intent.setClass(activity, OnlineImagesActivity.class);
                    // Request code 3 identifies this launch when its result comes back to the
                    // activity.
                    activity.startActivityForResult(intent, 3);
                }
            }));
            TextView deleteView = (TextView) view.findViewById(R.id.delete_view);
            deleteView.setBackground(drawable);
            deleteView.setTag(position);
            deleteView.setOnClickListener(new ScaleClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read from the tag at click time rather than captured at bind
                    // time.
                    int position = (int) view.getTag();
                    SkinEditItem item = items.get(position);
                    // Both upload paths are cleared, so a later preview tap finds nothing and
                    // shows the prompt toast.
                    item.setUploadImg(null);
                    item.setUploadVideo(null);
                    // status 3 goes back to 0, any other status becomes 2
                    if (item.getImgStatus() == 3) {
                        item.setImgStatus(0);
                    } else {
                        item.setImgStatus(2);
                    }
                    // The adapter does not redraw here; the delete listener is the only notice
                    // this change gets.
                    if (deleteListener != null) {
                        deleteListener.onDelete();
                    }
                }
            }));
            TextView previewView = (TextView) view.findViewById(R.id.preview_view);
            previewView.setBackground(drawable);
            previewView.setTag(position);
            previewView.setOnClickListener(new ScaleClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = (int) view.getTag();
                    SkinEditItem item = items.get(position);
                    // When neither an image nor a video is set, a short toast asks the user to set
                    // a background first.
                    if (item.getUploadImg() == null && item.getUploadVideo() == null) {
                        PedoUtils.showToast(activity, "请先设置背景", Toast.LENGTH_SHORT);
                    } else {
                        if (imageListener != null) {
                            // The image path is preferred. An item with only a video passes the
                            // video's thumbnail path from PickerUtils instead.
                            imageListener.onImageSelected(
                                    item.getUploadImg() == null ?
                                            com.prironor.photopicker.util.PickerUtils.getVideoThumbnailPath(activity, item.getUploadVideo()) :
                                            item.getUploadImg()
                            );
                        }
                    }
                }
            }));
        }
        return view;
    }

    /**
     * With no listener set, a preview tap on an item with content does nothing.
     */
    public void setImageListener(OnImageSelectedListener listener) {
        this.imageListener = listener;
    }
}
