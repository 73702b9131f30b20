/*
 * Feeds a list of TrackItem rows to a list view, showing each track log with its title, location
 * text and one or three of its local photos. getView picks a one-photo layout for logs with fewer
 * than three photos and a three-photo layout otherwise. A recycled view is reused only when its
 * stored layout type matches. The holder and the layout type are kept as view tags under
 * R.id.view_holder and R.id.view_holder_type.
 */
package mobi.ixvaren.app.pedometer.ui.adapters;

import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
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
import mobi.ixvaren.app.pedometer.ui.travel.TrackPhotoListFragment.TrackItem;
import mobi.ixvaren.app.pedometer.utils.AppUtils;
import mobi.ixvaren.app.pedometer.utils.PedoUtils;

public class TrackLogAdapter extends BaseAdapter {

    private Fragment fragment;
    private List<TrackItem> tracks;

    /**
     * Overwritten in the constructor before any view is built.
     */
    private int itemWidth=100;

    public TrackLogAdapter(Fragment fragment, List<TrackItem> items) {
        this.fragment = fragment;
        this.tracks = items;

        DisplayMetrics outMetrics= AppUtils.getDisplayMetrics2(fragment.getContext());
        // Screen width minus 30dp, split into three columns. At 1080 pixels and density 3, 30dp is
        // 90 pixels, so each column is 330.
        itemWidth=(outMetrics.widthPixels-AppUtils.dpToPx(fragment.getContext(),30.0f))/3;
    }

    @Override
    public int getCount() {
        return tracks.size();
    }

    @Override
    public Object getItem(int i) {
        return tracks.get(i);
    }

    /**
     * Sets the photo view's width to one column. The cast requires the view to sit inside a
     * RelativeLayout, and only the one-photo layout calls this.
     */
    private void applyItemWidth(SimpleDraweeView view) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
        params.width = itemWidth;
        view.setLayoutParams(params);
    }

    @Override
    public long getItemId(int i) {
        // Positions double as ids, so an id follows the position and not the track when the list
        // changes.
        return i;
    }

    /**
     * Cached view lookups for the one-photo layout, stored as a view tag so recycled rows skip
     * findViewById.
     */
    static class OnePhotoHolder {
        TextView summaryView;
        TextView dateView;


        SimpleDraweeView photoView;
    }

    /**
     * Cached view lookups for the three-photo layout, with one view per shown photo.
     */
    static class ThreePhotoHolder {
        TextView summaryView;
        TextView dateView;


        SimpleDraweeView photoView1;
        SimpleDraweeView photoView2;
        SimpleDraweeView photoView3;

    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        TrackItem track = tracks.get(i);
        TrackLog trackLog = track.getTrackLog();


        OnePhotoHolder onePhotoHolder = null;
        ThreePhotoHolder threePhotoHolder = null;

        // Three or more photos pick type 3 and fewer pick type 1. The type-1 branch reads photo 0,
        // so a log reaching this adapter needs at least one photo.
        int viewType = 3;

        if (trackLog.photoes().size() < 3) {
            viewType = 1;

        }
        // a recycled view is only reused when it was inflated for the same layout
        if (view != null) {
            // Every view this method returns gets the type tag when it is inflated, so this
            // unboxing reads the layout type the view was built for.
            int currentViewType = (int) view.getTag(R.id.view_holder_type);
            if (currentViewType == viewType) {
                if (viewType == 1) {
                    onePhotoHolder = (OnePhotoHolder) view.getTag(R.id.view_holder);
                } else {
                    threePhotoHolder = (ThreePhotoHolder) view.getTag(R.id.view_holder);
                }
            } else {
                // Dropping a view of the other type forces a fresh inflation below, instead of
                // using a holder whose views belong to a different layout.
                view = null;
            }
        }
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(fragment.getContext());
            if (viewType == 1) {
                view = inflater.inflate(R.layout.photo_track_one_photo, null);
                onePhotoHolder = new OnePhotoHolder();
                onePhotoHolder.summaryView = (TextView) view.findViewById(R.id.summaryTextView);
                onePhotoHolder.dateView = (TextView) view.findViewById(R.id.date);


                onePhotoHolder.photoView = (SimpleDraweeView) view.findViewById(R.id.coverImageView);

                applyItemWidth(onePhotoHolder.photoView);

                view.setTag(R.id.view_holder, onePhotoHolder);
            } else {
                view = inflater.inflate(R.layout.photo_track_three_photo, null);
                threePhotoHolder = new ThreePhotoHolder();
                threePhotoHolder.summaryView = (TextView) view.findViewById(R.id.summaryTextView);
                threePhotoHolder.dateView = (TextView) view.findViewById(R.id.date);
                threePhotoHolder.photoView1 = (SimpleDraweeView) view.findViewById(R.id.coverImageView);
                threePhotoHolder.photoView2 = (SimpleDraweeView) view.findViewById(R.id.photoImageView2);
                threePhotoHolder.photoView3 = (SimpleDraweeView) view.findViewById(R.id.photoImageView3);


                view.setTag(R.id.view_holder, threePhotoHolder);
            }
            // The type tag is set once per inflation, and reused views keep the tag they already
            // carry.
            view.setTag(R.id.view_holder_type, viewType);
        }

        String summary;
        // A non-empty travel title wins, and a null or empty one falls back to the track summary.
        if (TextUtils.isEmpty(PedoUtils.getTravelTitle(trackLog))) {
            summary = trackLog.getTrackSummary();
        } else {
            summary = PedoUtils.getTravelTitle(trackLog);
        }
        if (viewType == 1) {
            onePhotoHolder.summaryView.setText(summary);
            onePhotoHolder.dateView.setText(PedoUtils.trackLocationText(trackLog));

            Photo photo = trackLog.photoes().get(0);
            // Local photos load as file: URIs built from the app photo directory and the stored
            // file name.
            String url = "file:" + AppUtils.getPhotoDir() + File.separator + photo.photoFile;
            onePhotoHolder.photoView.setImageURI(url);
        } else {
            threePhotoHolder.summaryView.setText(summary);
            threePhotoHolder.dateView.setText(PedoUtils.trackLocationText(trackLog));

            String prefix = "file:" + AppUtils.getPhotoDir() + File.separator;
            // Only the first three photos are shown, which type 3 guarantees exist.
            String url1 = prefix + trackLog.photoes().get(0).photoFile;
            threePhotoHolder.photoView1.setImageURI(url1);
            String url2 = prefix + trackLog.photoes().get(1).photoFile;
            threePhotoHolder.photoView2.setImageURI(url2);
            String url3 = prefix + trackLog.photoes().get(2).photoFile;
            threePhotoHolder.photoView3.setImageURI(url3);
        }
        return view;
    }
}
