/*
 * Binds a list of Photo records to a RecyclerView and loads each image from the app's photo
 * directory through a file: URI. Two kinds of state sit side by side. One is a single highlighted
 * position, which any tap moves and reports through OnPhotoClickListener. The other, used only
 * while selectionMode is on, is a multi-select list capped at 8 photos, whose changes are reported
 * through OnSelectionChangeListener. Taps update this state and then ask the RecyclerView to
 * rebind the affected rows, and onBindViewHolder redraws the highlight and the marker colour from
 * it.
 */
package mobi.ixvaren.app.pedometer.ui.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.sqlite.Photo;
import mobi.ixvaren.app.pedometer.utils.AppUtils;
import mobi.ixvaren.app.pedometer.utils.PedoUtils;

public class PhotoPickerAdapter extends RecyclerView.Adapter<PhotoPickerAdapter.PhotoViewHolder> {
    /**
     * -1 means no photo is highlighted; setSelectedPosition only accepts values in
     * 0..photos.size()-1.
     */
    private int selectedPosition = -1;
    private boolean selectionMode = false;
    /**
     * Photos chosen in selection mode, in tap order. getSelectedPhotos returns this same list
     * object, so callers see later changes.
     */
    private List<Photo> selectedPhotos = new ArrayList<>();
    private Context context;
    private LayoutInflater inflater;

    /**
     * Read directly for the count and for binding; whoever changes this list must notify the
     * adapter afterwards.
     */
    private List<Photo> photos;

    public interface OnPhotoClickListener {
        void onPhotoClick(View view, int position);
    }

    public interface OnSelectionChangeListener {
        /**
         * Receives true after a photo is added to the multi-select list and false after one is
         * removed; it isn't called when the cap refuses an add.
         */
        void onSelectionChanged(int position, boolean selected);
    }

    private OnPhotoClickListener itemClickListener;
    private OnSelectionChangeListener selectionListener;

    public PhotoPickerAdapter(Context context, List<Photo> photos) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.photos = photos;
        SparseArray<Photo> photoArray = new SparseArray<>();
    }

    public List<Photo> getSelectedPhotos() {
        return selectedPhotos;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }

    @Override
    public void onBindViewHolder(PhotoViewHolder holder, int position) {
        final Photo photo = photos.get(position);

        // For photoFile "a.jpg" the URI is "file:" + photo dir + separator + "a.jpg".
        String photoPath = "file:" + AppUtils.getPhotoDir() + File.separator + photo.photoFile;
        holder.photo.setImageURI(photoPath);
        // The listener is set again on every bind so that it captures this row's photo and
        // position.
        holder.photo.setOnClickListener(v -> {
            if (selectionMode) {
                // 第一步：检查是否已经选中该照片
                // 如果已经选中，就将已选中的照片去掉
                // 如果没有被选中，就检查现在的已选中图片数组有没有超长
                // 如果超长，就提示已超长。如果没有，就执行正常选中流程

                // 第二步：通报已经选中的照片事件

                if (selectedPhotos.contains(photo)) {
                    // Membership goes through List.contains/remove, so it follows Photo.equals;
                    // tapping a chosen photo again unselects it.
                    selectedPhotos.remove(photo);
                    if (selectionListener != null) {
                        selectionListener.onSelectionChanged(position, false);
                    }
                } else {
                    // With 8 already chosen, a ninth tap only shows a toast and leaves the list
                    // and the listener untouched; sizes 0..7 accept the add.
                    if (selectedPhotos.size() >= 8) {
                        // 这里需要提示
                        PedoUtils.showToast(context, "只能选8张照片", Toast.LENGTH_SHORT);
                    } else {
                        selectedPhotos.add(photo);
                        if (selectionListener != null) {
                            selectionListener.onSelectionChanged(position, true);
                        }
                    }
                }
            }

            // Runs in both modes, after the selection step. Moving the highlight paints the tapped
            // view at once, reports the click, rebinds the old row so its background clears, and
            // then rebinds the tapped row as well.
            if (selectedPosition != position) {
                int un = selectedPosition;
                selectedPosition = position;
                v.setBackgroundResource(R.drawable.qiu);
                if (itemClickListener != null) {
                    itemClickListener.onPhotoClick(holder.photo, position);
                }
                // 先更新一个
                notifyItemChanged(un);
            }
            // 后更新一个
            notifyItemChanged(position);
        });

        // Rebinding restores the highlight from selectedPosition, so a recycled view never keeps
        // another row's background.
        if (selectedPosition == position) {
            holder.photo.setBackgroundResource(R.drawable.qiu);
        } else {
            holder.photo.setBackground(null);
        }

        // INVISIBLE rather than GONE keeps the marker's space, so the cell layout doesn't shift
        // when the mode changes.
        holder.selectionText.setVisibility(selectionMode ? View.VISIBLE : View.INVISIBLE);

        // 设置颜色
        if (selectionMode) {
            // Red marks a chosen photo and gray an unchosen one; the colour is only set when the
            // marker is visible.
            holder.selectionText.setTextColor(selectedPhotos.contains(photo) ?
                    context.getResources().getColor(R.color.flatColorRed): context.getResources().getColor(R.color.flatColorGray));
        }
    }

    @Override
    public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.id, parent, false);
        PhotoViewHolder holder = new PhotoViewHolder(view);
        holder.photo = (SimpleDraweeView) view.findViewById(R.id.photo);
        holder.selectionText = (TextView) view.findViewById(R.id.selection_text);
        holder.selectionText.setTypeface(PedoUtils.getIconTypeface());
        return holder;
    }

    @Override
    public int getItemCount() {
        return photos.size();
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    /**
     * Drops the photo from the multi-select list only; neither the RecyclerView nor the selection
     * listener is told, so the caller must refresh the view.
     */
    public void removePhoto(Photo photo) {
        selectedPhotos.remove(photo);
    }

    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;

        // Every row is rebound because marker visibility and colour depend on the mode; photos
        // already chosen stay in the list when the mode is toggled.
        notifyDataSetChanged();
    }

    public void setItemClickListener(OnPhotoClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setSelectionChangeListener(OnSelectionChangeListener selectionChangeListener) {
        this.selectionListener = selectionChangeListener;
    }

    public void setSelectedPosition(int selectedPosition) {
        // Out-of-range values, including -1 and any index on an empty list, are ignored. Unlike a
        // tap, this reports the click with a null view, so listeners must accept that.
        if (selectedPosition < 0 || selectedPosition > photos.size() - 1) return;

        this.selectedPosition = selectedPosition;
        if (itemClickListener != null) {
            itemClickListener.onPhotoClick(null, selectedPosition);
        }
        notifyDataSetChanged();
    }

    /**
     * The views are looked up once in onCreateViewHolder and stored in these package-private
     * fields.
     */
    public class PhotoViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView photo;
        TextView selectionText;

        public PhotoViewHolder(View itemView) {
            super(itemView);
        }
    }
}
