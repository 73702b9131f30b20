/*
 * Feeds a list of track entries to a list view, showing each entry's track log as a row with a
 * title, a subtitle and either one or three photo thumbnails. The constructor sizes the
 * single-photo thumbnail to a third of the screen width, less a fixed padding. getView picks a
 * layout from the log's photo count. It inflates a new row when there is no recycled view or the
 * recycled row was built for the other layout; otherwise it reuses the view holder stored in the
 * row's tag. Each photo is loaded from the shared photo directory through a file URI.
 */
package mobi.ixvaren.app.pedometer.ui.adapters;

import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;
import java.util.List;

import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.sqlite.Photo;
import mobi.ixvaren.app.pedometer.sqlite.TrackLog;
import mobi.ixvaren.app.pedometer.ui.fragments.travel.TravelMyFragment.TrackEntry;
import mobi.ixvaren.app.pedometer.utils.PedoHelper;
import mobi.ixvaren.app.pedometer.utils.PedometerUtils;

public class TravelLogAdapter extends BaseAdapter {
    private List<TrackEntry> items;

    private Fragment fragment;
    /**
     * Pixel width for the single-photo thumbnail; the value 100 holds only until the constructor
     * replaces it.
     */
    private int thumbWidth = 100;

    public TravelLogAdapter(Fragment fragment, List<TrackEntry> items) {
        this.fragment = fragment;
        this.items = items;

        int screenWidth = PedoHelper.getDisplayMetrics2(fragment.getContext()).widthPixels;
        int padding = PedoHelper.dpToPx(fragment.getContext(), 30.0F);
        // For example, a 1080 px wide screen and 30 dp at density 3 (90 px) give (1080 - 90) / 3 =
        // 330 px, with integer division dropping any remainder.
        this.thumbWidth = (screenWidth - padding) / 3;
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids follow list positions, not the entries themselves.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TrackLog trackLog = this.items.get(position).getTrackLog();
        // logs with fewer than three photos use the single-photo layout
        int viewType = 3;
        if (trackLog.photoes().size() < 3) {
            viewType = 1;
        }

        SinglePhotoHolder singleHolder = null;
        ThreePhotoHolder threeHolder = null;

        // A recycled row is reused only when its stored view type matches the one needed, because
        // a row inflated for the other layout holds a different holder class and different child
        // views.
        if (convertView == null || ((int)convertView.getTag(R.id.travel_item_viewtype)) != viewType) {
            LayoutInflater inflater = LayoutInflater.from(this.fragment.getContext());
            if (viewType == 1) {
                convertView = inflater.inflate(R.layout.content_list_item1, null);
                singleHolder = new SinglePhotoHolder();

                singleHolder.titleView = (TextView) convertView.findViewById(R.id.itemTitle);
                singleHolder.descriptionView = (TextView) convertView.findViewById(R.id.itemDesc);
                singleHolder.image = (SimpleDraweeView) convertView.findViewById(R.id.image1);
                // Only the single-photo thumbnail gets the computed width.
                applyThumbWidth(singleHolder.image);

                convertView.setTag(R.id.travel_item_view, singleHolder);
            } else {
                convertView = inflater.inflate(R.layout.content_list_item3, null);
                threeHolder = new ThreePhotoHolder();

                threeHolder.titleView = (TextView) convertView.findViewById(R.id.itemTitle);
                threeHolder.descriptionView = (TextView) convertView.findViewById(R.id.itemDesc);
                threeHolder.image1 = (SimpleDraweeView) convertView.findViewById(R.id.image1);
                threeHolder.image2 = (SimpleDraweeView) convertView.findViewById(R.id.image2);
                threeHolder.image3 = (SimpleDraweeView) convertView.findViewById(R.id.image3);

                convertView.setTag(R.id.travel_item_view, threeHolder);
            }
            // Stored next to the holder so that later calls can tell which layout this row was
            // inflated with.
            convertView.setTag(R.id.travel_item_viewtype, viewType);
        } else {
            if (viewType == 1) {
                singleHolder = (SinglePhotoHolder) convertView.getTag(R.id.travel_item_view);
            } else {
                threeHolder = (ThreePhotoHolder) convertView.getTag(R.id.travel_item_view);
            }
        }

        // Falls back to the track summary when the computed title is null or empty.
        String title = TextUtils.isEmpty(PedometerUtils.getTrackTitle(trackLog)) ? trackLog.getTrackSummary() : PedometerUtils.getTrackTitle(trackLog);

        if (viewType == 1) {
            singleHolder.titleView.setText(title);
            singleHolder.descriptionView.setText(PedometerUtils.getTrackSubtitle(trackLog));

            // Only the first photo is displayed in this layout, even when the log has two.
            Photo photo = trackLog.photoes().get(0);
            // Builds a file: URI from the photo directory and the stored file name, which the
            // drawee view then loads.
            String path = "file:" + PedoHelper.getPhotoDir() + File.separator + photo.photoFile;
            singleHolder.image.setImageURI(path);
        } else {
            threeHolder.titleView.setText(title);
            threeHolder.descriptionView.setText(PedometerUtils.getTrackSubtitle(trackLog));

            // Only the first three photos are shown; any beyond the third are not displayed.
            String baseUri = "file:" + PedoHelper.getPhotoDir() + File.separator;
            String uri = baseUri + trackLog.photoes().get(0).photoFile;
            threeHolder.image1.setImageURI(uri);
            uri = baseUri + trackLog.photoes().get(1).photoFile;
            threeHolder.image2.setImageURI(uri);
            uri = baseUri + trackLog.photoes().get(2).photoFile;
            threeHolder.image3.setImageURI(uri);
        }

        return convertView;
    }

    /**
     * Keeps the view's other layout params and changes only its width; the cast requires the
     * params to be RelativeLayout ones.
     */
    private void applyThumbWidth(SimpleDraweeView image) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) image.getLayoutParams();
        params.width = this.thumbWidth;

        image.setLayoutParams(params);
    }

    /**
     * Caches a single-photo row's child views so that rebinding skips the findViewById lookups.
     */
    static class SinglePhotoHolder {
        TextView titleView;
        TextView descriptionView;
        SimpleDraweeView image;
    }

    /**
     * Same role for the three-photo row, with one drawee view for each photo shown.
     */
    static class ThreePhotoHolder {
        TextView titleView;
        TextView descriptionView;
        SimpleDraweeView image1;
        SimpleDraweeView image2;
        SimpleDraweeView image3;
    }
}
