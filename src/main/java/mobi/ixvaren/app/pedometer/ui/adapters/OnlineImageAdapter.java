/*
 * Shows a list of OnlineImageBean images in a RecyclerView, each loaded at half the screen width
 * with a height that keeps the image's ratio. A tap on a row passes through
 * DebouncedClickListener2 and then reaches the ImageClickListener with the position the row was
 * bound at.
 */
package mobi.ixvaren.app.pedometer.ui.adapters;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.beans.OnlineImageBean;
import mobi.ixvaren.app.pedometer.ui.listeners.DebouncedClickListener2;
import mobi.ixvaren.app.pedometer.utils.AppUtils;

public class OnlineImageAdapter extends RecyclerView.Adapter<OnlineImageAdapter.ImageHolder> {

    private Context context;
    private List<OnlineImageBean> images;
    private ImageClickListener listener;

    public OnlineImageAdapter(Context context, List<OnlineImageBean> images) {
        this.context = context;
        this.images = images;

        DisplayMetrics outMetrics= AppUtils.getDisplayMetrics2(context);
        imageWidth=outMetrics.widthPixels/2;
    }

    /**
     * Java runs this initializer before the constructor body, so the constructor always replaces
     * 512 with half the screen width.
     */
    private int imageWidth=512;

    @Override
    public void onBindViewHolder(ImageHolder holder, final int position) {
        OnlineImageBean imageBean = images.get(position);

        // The column width in pixels is appended as text to the stored URL; a width of 540 adds
        // "540" at the end.
        holder.photoView.setImageURI(Uri.parse( imageBean.getUrl()+imageWidth));

        // keep the image's aspect ratio at the fixed column width
        try {
            // Width is the base when known, otherwise height, otherwise 512. With width 800,
            // height 600 and a 540 column, the ratio is 0.75 and the height 405. A height with no
            // width gives ratio 1, a square, and a missing height also gives 1.
            int base = 512;
            if (imageBean.getWidth() > 0) {
                base = imageBean.getWidth();
            } else if (imageBean.getHeight() > 0) {
                base = imageBean.getHeight();
            }
            float dd = imageBean.getHeight() > 0 ? imageBean.getHeight() * 1.0f / base : 1f;
            int photoHeight = (int) (imageWidth * dd);
            holder.photoView.getLayoutParams().height = photoHeight;
        } catch (Exception e) {

        }

        // A new listener is set on every bind, replacing the one from the row's previous item. It
        // passes the position the row was bound at, not the current adapter position.
        holder.itemView.setOnClickListener(new DebouncedClickListener2(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (listener != null) {
                    listener.onItemClick(view, position);
                }
            }
        }));
    }

    class ImageHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView photoView;
        View itemView;

        public ImageHolder(View itemView) {
            super(itemView);
            photoView = (SimpleDraweeView) itemView.findViewById(R.id.photoImageView);
            this.itemView = itemView;
        }
    }

    @Override
    public ImageHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return new ImageHolder(LayoutInflater.from(context).inflate(R.layout.item_online_image, parent, false));
    }

    public void setOnItemClickListener(ImageClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    public interface ImageClickListener {
        void onItemClick(View view, int position);
    }
}
