/*
 * RecyclerView adapter for a feed of travel posts mixed with ad slots. Each AdSlot wraps either a
 * TravelUploadDataStruct or a prebuilt view, and its getPosition value is used as the view type.
 * Type 0 gets a single-image row, type 1 a three-image row, and any other value a container row
 * that hosts the slot's view. Text rows show the title (or the track summary when the title is
 * empty), the location, the comment count and the start date. Clicks on text rows pass the adapter
 * position to an optional OnItemClickListener; container rows have no click handling.
 */
package mobi.ixvaren.app.pedometer.ui.adapters;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.beans.TravelUploadDataStruct;
import mobi.ixvaren.app.pedometer.utils.AppUtils;
import mobi.ixvaren.app.pedometer.utils.DateUtils;
import mobi.ixvaren.app.pedometer.utils.PedoUtils;

public class TravelListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Each slot's getPosition value selects the row type for that slot.
     */
    private List<AdSlot<TravelUploadDataStruct>> items;
    private OnItemClickListener listener;
    private int itemWidth = 100;
    private Fragment fragment;

    public TravelListAdapter(Fragment fragment, List<AdSlot<TravelUploadDataStruct>> items) {
        this.fragment = fragment;
        this.items = items;
        // Screen width minus 30dp, split three ways. For example, 1080px at density 3 gives 30dp =
        // 90px, so the width is (1080 - 90) / 3 = 330px. The starting value of 100 is always
        // replaced here, and the width is computed only once.
        itemWidth = (AppUtils.getDisplayMetrics2(fragment.getContext()).widthPixels - AppUtils.dpToPx(fragment.getContext(), 30.0F)) / 3;
    }

    /**
     * Formats the start time as month and day. Any exception yields an empty string, so the info
     * line can still be built.
     */
    private String formatDate(long val) {
        try {
            return DateUtils.format(DateUtils.toDate(val), "M月d日");
        } catch (Exception e) {}
        return "";
    }

    private void applyItemWidth(SimpleDraweeView simpleDraweeView) {
        // The cast requires the image's parent in the single-image layout to be a RelativeLayout.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) simpleDraweeView.getLayoutParams();
        layoutParams.width = itemWidth;
        simpleDraweeView.setLayoutParams(layoutParams);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // The value returned here is the viewType that onCreateViewHolder receives.
        return items.get(position).getPosition();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AdSlot<TravelUploadDataStruct> item = items.get(position);

        if (holder instanceof SingleImageViewHolder) {
            TravelUploadDataStruct travel = items.get(position).getData();

            // Falls back to the track summary when the title is null or empty.
            String title = TextUtils.isEmpty(travel.getTitle()) ? travel.getTrackSummary() : travel.getTitle();

            SingleImageViewHolder singleImageViewHolder = (SingleImageViewHolder) holder;
            singleImageViewHolder.titleView.setText(title);
            singleImageViewHolder.infoView.setText(travel.getLocation() + "  " + travel.getCommentCount() + "条评论  " + formatDate(travel.getStartTime()));

            applyItemWidth(singleImageViewHolder.photo);

            // The single-image row uses the whole preview string as one photo path. buildPageUrl
            // also receives "330" and "247" as strings.
            String photoPath = travel.getPreviewPhotos();
            singleImageViewHolder.photo.setImageURI(PedoUtils.buildPageUrl(travel.getPath(), photoPath, "330", "247"));
        }
        else if (holder instanceof ThreeImageViewHolder) {
            TravelUploadDataStruct travel = items.get(position).getData();

            String title = TextUtils.isEmpty(travel.getTitle()) ? travel.getTrackSummary() : travel.getTitle();

            ThreeImageViewHolder threeImageViewHolder = (ThreeImageViewHolder) holder;
            threeImageViewHolder.titleView.setText(title);
            threeImageViewHolder.infoView.setText(travel.getLocation() + "  " + travel.getCommentCount() + "条评论  " + formatDate(travel.getStartTime()));

            if (travel.getPreviewPhotos() != null) {
                // Expects a comma-separated list and uses only entries 0 to 2, one for each image
                // view.
                String[] photoArray = travel.getPreviewPhotos().split(",");
                threeImageViewHolder.photo1.setImageURI(PedoUtils.buildPageUrl(travel.getPath(), photoArray[0], "330", "247"));
                threeImageViewHolder.photo2.setImageURI(PedoUtils.buildPageUrl(travel.getPath(), photoArray[1], "330", "247"));
                threeImageViewHolder.photo3.setImageURI(PedoUtils.buildPageUrl(travel.getPath(), photoArray[2], "330", "247"));
            }
        }
        else if (holder instanceof ContainerViewHolder) {
            ContainerViewHolder containerViewHolder = (ContainerViewHolder) holder;
            // A slot with no view leaves the container untouched.
            if (item.getView() != null) {
                // Clears any view left in this recycled container by an earlier binding.
                containerViewHolder.container.removeAllViews();
                // The ad view may still sit in another holder's container.
                if (item.getView().getParent() instanceof ViewGroup) {
                    ((ViewGroup) item.getView().getParent()).removeView(item.getView());
                }
                // The view is attached only after it has been detached from its previous parent,
                // because a view can have just one parent.
                containerViewHolder.container.addView(item.getView());
                // Called on every bind that attaches the view, not only the first.
                item.notifyAdListener();
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View types 0 and 1 get the travel layouts. Every other value falls through to the
        // container layout.
        if (viewType == 0)
            return new SingleImageViewHolder(LayoutInflater.from(fragment.getContext())
                    .inflate(R.layout.travel_list_item_single, parent, false));
        else if (viewType == 1)
            return new ThreeImageViewHolder(LayoutInflater.from(fragment.getContext())
                    .inflate(R.layout.travel_list_item_triple, parent, false));

        return new ContainerViewHolder(LayoutInflater.from(fragment.getContext())
                .inflate(R.layout.ad_list_item_container, parent, false));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class SingleImageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener  {
        private SimpleDraweeView photo;
        private TextView titleView;
        private TextView infoView;

        public SingleImageViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.text_title);
            infoView = (TextView) itemView.findViewById(R.id.text_info);
            photo = (SimpleDraweeView) itemView.findViewById(R.id.image);

            // The holder is its own click listener and reads the adapter-level listener when a
            // click happens.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onItemClick(v, this.getAdapterPosition());
            }
        }
    }

    class ThreeImageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener  {
        private TextView titleView;
        private TextView infoView;
        private SimpleDraweeView photo1;
        private SimpleDraweeView photo2;
        private SimpleDraweeView photo3;

        public ThreeImageViewHolder(View itemView) {
            super(itemView);
            this.titleView = (TextView) itemView.findViewById(R.id.text_title);
            this.infoView = (TextView) itemView.findViewById(R.id.text_info);
            this.photo1 = (SimpleDraweeView) itemView.findViewById(R.id.image);
            this.photo2 = (SimpleDraweeView) itemView.findViewById(R.id.image2);
            this.photo3 = (SimpleDraweeView) itemView.findViewById(R.id.image3);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onItemClick(v, this.getAdapterPosition());
            }
        }
    }

    /**
     * Holds only the container that the bind step fills with the slot's view; it has no click
     * handling.
     */
    class ContainerViewHolder extends RecyclerView.ViewHolder {
        private ViewGroup container;

        public ContainerViewHolder(View itemView) {
            super(itemView);
            this.container = (ViewGroup) itemView.findViewById(R.id.container);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
