/*
 * Shows a list of AppWallBean entries, each with an icon loaded from its URL, a title and a
 * download button. Tapping the download button opens the entry's download URL through
 * PedoUtils.openUrl. Tapping anywhere else on the row reports that row to the optional
 * ItemClickListener.
 */
package mobi.ixvaren.app.pedometer.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.support.v4.R;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import mobi.ixvaren.app.pedometer.beans.AppWallBean;
import mobi.ixvaren.app.pedometer.utils.PedoUtils;

public class AppWallAdapter extends RecyclerView.Adapter<AppWallAdapter.AppWallViewHolder> {
    private Context context;
    private List<AppWallBean> items;
    private ItemClickListener listener;

    /**
     * The list is used as given and read on every bind and count, so later changes to it show only
     * after RecyclerView is notified.
     */
    public AppWallAdapter(Context context, List<AppWallBean> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public void onBindViewHolder(AppWallViewHolder holder, final int position) {
        // Both listeners are attached again on every bind, so a recycled holder acts for the bean
        // it now shows.
        final AppWallBean bean = items.get(position);
        holder.iconView.setImageURI(Uri.parse(bean.getIcon_url()));
        holder.titleView.setText(bean.getTitle());
        holder.downloadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The context passed to the constructor must be an Activity, or this cast throws
                // ClassCastException when the button is tapped.
                PedoUtils.openUrl((Activity) context, bean.getDown_url());
            }
        });
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The position is the one captured when the row was bound. Clicks are dropped
                    // while no listener is set.
                    listener.onItemClick(v, position);
                }
            }
        });
    }

    @Override
    public AppWallViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AppWallViewHolder(LayoutInflater
                .from(context)
                .inflate(R.layout.app_wall_item, parent, false)
        );
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface ItemClickListener {
        void onItemClick(View v, int position);
    }

    /**
     * Caches the row's views once per inflated layout, so binding does not repeat findViewById
     * lookups.
     */
    class AppWallViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        SimpleDraweeView iconView;
        TextView titleView;
        TextView downloadView;

        public AppWallViewHolder(final View itemView) {
            super(itemView);
            iconView = (SimpleDraweeView) itemView.findViewById(mobi.ixvaren.app.pedometer.R.id.icon);
            titleView = (TextView) itemView.findViewById(R.id.title);
            downloadView = (TextView) itemView.findViewById(mobi.ixvaren.app.pedometer.R.id.download);
            rootView = itemView;
        }
    }
}
