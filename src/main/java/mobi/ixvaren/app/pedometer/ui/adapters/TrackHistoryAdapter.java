/*
 * Shows track history in a RecyclerView that mixes two kinds of row: header rows for entries with
 * a title, showing that title and a weather text, and item rows showing one TrackLog's times,
 * steps, distance, climb, calories, track-type icon and city address. getItemViewType picks the
 * kind from each HistoryEntry, onCreateViewHolder inflates the matching layout and looks up its
 * views once, and onBindViewHolder sends the holder to bindTrackItem or bindHeader. Taps on item
 * rows go to the OnTrackClickListener set through setOnTrackClickListener, along with the position
 * bound to that row.
 */
package mobi.ixvaren.app.pedometer.ui.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Date;
import java.util.List;

import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.beans.TrackData;
import mobi.ixvaren.app.pedometer.sqlite.TrackLog;
import mobi.ixvaren.app.pedometer.utils.DateUtils;
import mobi.ixvaren.app.pedometer.utils.FormatUtils;
import mobi.ixvaren.app.pedometer.utils.PedometerUtils;

public class TrackHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * Created once from the context and reused for every row inflation.
     */
    private LayoutInflater inflater;
    private List<HistoryEntry> items;
    private OnTrackClickListener listener;

    public TrackHistoryAdapter(Context context, List<HistoryEntry> items) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View childView;
        // Every TextView in an item row gets the icon typeface because its text starts with an
        // icon-font glyph followed by plain text.
        switch (viewType) {
            case TYPE_ITEM:
                childView = inflater.inflate(R.layout.history_track_item, parent, false);
                TrackViewHolder trackViewHolder = new TrackViewHolder(childView);
                trackViewHolder.startTimeView = (TextView) childView.findViewById(R.id.itemTimeStart);
                trackViewHolder.startTimeView.setTypeface(PedometerUtils.getIconTypeface());
                trackViewHolder.endTimeView = (TextView) childView.findViewById(R.id.itemTimeEnd);
                trackViewHolder.endTimeView.setTypeface(PedometerUtils.getIconTypeface());
                trackViewHolder.stepView = (TextView) childView.findViewById(R.id.itemStep);
                trackViewHolder.stepView.setTypeface(PedometerUtils.getIconTypeface());
                trackViewHolder.distanceView = (TextView) childView.findViewById(R.id.itemDistance);
                trackViewHolder.distanceView.setTypeface(PedometerUtils.getIconTypeface());
                trackViewHolder.calorieView = (TextView) childView.findViewById(R.id.itemCalorie);
                trackViewHolder.calorieView.setTypeface(PedometerUtils.getIconTypeface());
                trackViewHolder.climbView = (TextView) childView.findViewById(R.id.itemPagao);
                trackViewHolder.climbView.setTypeface(PedometerUtils.getIconTypeface());
                trackViewHolder.typeView = (TextView) childView.findViewById(R.id.itemType);
                trackViewHolder.typeView.setTypeface(PedometerUtils.getIconTypeface());
                trackViewHolder.addressView = (TextView) childView.findViewById(R.id.itemAddr);
                trackViewHolder.addressView.setTypeface(PedometerUtils.getIconTypeface());
                // Stores the row root in the holder's own itemView field, which bindTrackItem uses
                // to attach the click handler.
                trackViewHolder.itemView = childView;
                return trackViewHolder;
            case TYPE_GROUP:
                childView = inflater.inflate(R.layout.history_track_group, parent, false);
                HeaderViewHolder headerViewHolder = new HeaderViewHolder(childView);
                headerViewHolder.titleView = (TextView) childView.findViewById(R.id.groupTitle);
                headerViewHolder.weatherView = (TextView) childView.findViewById(R.id.weatherLabel);
                headerViewHolder.weatherView.setTypeface(PedometerUtils.getIconTypeface());
                return headerViewHolder;
        }
        // Reached only for a view type other than 0 or 1, which getItemViewType never returns.
        return null;
    }

    @Override
    public int getItemViewType(int position) {
        HistoryEntry entry = items.get(position);
        // Returns 1 (TYPE_GROUP) for entries with a title and 0 (TYPE_ITEM) otherwise, matching
        // the constants at the end of the class.
        return entry.hasTitle() ? 1 : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Switching on the holder's own view type keeps each cast matched to the holder class
        // onCreateViewHolder built for that type.
        switch (holder.getItemViewType()) {
            case TYPE_ITEM:
                bindTrackItem((TrackViewHolder) holder, position);
                break;
            case TYPE_GROUP:
                bindHeader((HeaderViewHolder) holder, position);
                break;
        }
    }

    private void bindTrackItem(final TrackViewHolder holder, final int position) {
        TrackLog tl = items.get(position).getTrackLog();
        Resources res = context.getResources();
        // The leading space in the pattern separates the time from the icon glyph: a start at
        // 08:05 renders as the time icon followed by " 08:05".
        String startTime = DateUtils.format(new Date(tl.startTime), " HH:mm");
        String endTime = DateUtils.format(new Date(tl.endTime), " HH:mm");
        String timeIcon = context.getString(R.string.iconfont_time);
        holder.startTimeView.setText(timeIcon + startTime);
        holder.endTimeView.setText(timeIcon + endTime);
        holder.stepView.setText(context.getString(R.string.iconfont_step) + tl.steps + "步");
        // distance
        String distUnit = res.getString(tl.distance < 1000 ? R.string.dist_unit : R.string.dist_kunit);
        holder.distanceView.setText(context.getString(R.string.iconfont_distance) + FormatUtils.formatDecimal(tl.distance) + distUnit);
        TrackData trackData = tl.getTrackData();
        // Climb is shown only when the track data has pressure readings; INVISIBLE rather than
        // GONE keeps its space, so the row layout does not shift between tracks.
        if (trackData.isHasPressure()) {
            holder.climbView.setVisibility(View.VISIBLE);
            holder.climbView.setText(context.getString(R.string.iconfont_climb) + trackData.getTotalPagao() + "米");
        } else {
            holder.climbView.setVisibility(View.INVISIBLE);
        }
        holder.calorieView.setText(context.getString(R.string.iconfont_cal) + FormatUtils.formatCalorie(context, tl.calorie));
        // map trackType to icon
        switch (tl.trackType) {
            case 1:
                holder.typeView.setText(R.string.iconfont_running);
                break;
            case 2:
                holder.typeView.setText(R.string.iconfont_freq);
                break;
            case 3:
                holder.typeView.setText(R.string.iconfont_heart);
                break;
            default:
                holder.typeView.setText(R.string.iconfont_step);
        }
        // Without a GPS location the address is set to empty text, so a recycled row does not keep
        // the previous track's address.
        if (tl.gpsLocation != null) {
            holder.addressView.setText(context.getString(R.string.iconfont_gps) + tl.gpsLocation.makeCityAdress());
        } else {
            holder.addressView.setText("");
        }
        // A new handler replaces the old one on each bind and reports the position passed to this
        // bind; while no listener is set, taps do nothing.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != listener) listener.onTrackClick(v, position);
            }
        });
    }

    private void bindHeader(HeaderViewHolder holder, int position) {
        HistoryEntry entry = items.get(position);
        holder.titleView.setText(entry.title);
        holder.weatherView.setText(entry.weather);
    }

    public void setOnTrackClickListener(OnTrackClickListener listener) {
        this.listener = listener;
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    /**
     * An entry counts as a header when title is non-null; trackLog is read only for item rows, and
     * title and weather only for header rows.
     */
    public static class HistoryEntry {
        private TrackLog trackLog;
        private String title;
        private String weather;

        public HistoryEntry(TrackLog trackLog) {
            this.trackLog = trackLog;
        }

        public boolean hasTitle() {
            return title != null;
        }

        public TrackLog getTrackLog() {
            return trackLog;
        }
    }

    public class TrackViewHolder extends RecyclerView.ViewHolder {
        TextView startTimeView;
        TextView endTimeView;
        TextView stepView;
        TextView distanceView;
        TextView calorieView;
        TextView climbView;
        TextView typeView;
        TextView addressView;
        /**
         * Hides the inherited ViewHolder.itemView field; onCreateViewHolder assigns it separately
         * to the same row root.
         */
        View itemView;

        public TrackViewHolder(View itemView) {
            super(itemView);
        }
    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView weatherView;

        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * These values have to match what getItemViewType returns: 0 for track rows, 1 for header
     * rows.
     */
    private final static int TYPE_ITEM = 0;
    private final static int TYPE_GROUP = 1;

    /**
     * Receives the tapped row view and the position that row was bound with.
     */
    public interface OnTrackClickListener {
        void onTrackClick(View view, int position);
    }
}
