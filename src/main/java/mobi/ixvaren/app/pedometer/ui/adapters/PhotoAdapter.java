/*
 * Shows an array of image URL strings in a RecyclerView, one photo_grid_item row per entry, each
 * loaded into a SimpleDraweeView. The array is kept as passed, so getItemCount and binding always
 * read its current contents. Each string is turned into a Uri with Uri.parse when its row is
 * bound.
 */
package mobi.ixvaren.app.pedometer.ui.adapters;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;

import mobi.ixvaren.app.pedometer.R;

public class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.PhotoHolder> {
    private String [] urls;
    private Context context;

    public PhotoAdapter(Context context, String [] urls) {
        this.context = context;
        this.urls = urls;
    }

    @Override
    public PhotoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PhotoHolder(LayoutInflater.from(context).inflate(R.layout.photo_grid_item,parent,false));
    }

    @Override
    public void onBindViewHolder(PhotoHolder holder, int position) {
        // The position indexes the array directly, so it must be below urls.length.
        holder.imageView.setImageURI(Uri.parse(urls[position]));
    }

    @Override
    public int getItemCount() {
        return urls.length;
    }



    /**
     * Keeps the row's drawee view so each bind avoids a new lookup.
     */
    class PhotoHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView imageView;

        public PhotoHolder(View itemView) {
            super(itemView);
            imageView = (SimpleDraweeView)itemView.findViewById(R.id.imageView);
        }
    }
}
