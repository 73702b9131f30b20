/*
 * Lists recorded activity tracks, mixing header rows and track rows. A TrackItem with a title is a
 * header (view type 1); all others show one TrackLog's times, steps, distance, climb, calories,
 * type and city (view type 0). In edit mode each track row shows a checkbox. Checking it adds the
 * item to selectedItems, and deleteSelected deletes those logs and their photos, then drops them
 * from the list. setEditMode and clearSelection only change state, so the caller must refresh the
 * view afterwards.
 */
package mobi.ixvaren.app.pedometer.ui.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.beans.TrackData;
import mobi.ixvaren.app.pedometer.controls.WbCheckbox;
import mobi.ixvaren.app.pedometer.sqlite.TrackLog;
import mobi.ixvaren.app.pedometer.utils.DateUtils;
import mobi.ixvaren.app.pedometer.utils.FormatUtils;
import mobi.ixvaren.app.pedometer.utils.PedoUtils;

public class TrackAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    /**
     * Wraps one list entry; a non-null title makes it a header row rather than a track row.
     */
    public static class TrackItem
    {
        private TrackLog trackLog;
        private String title;
        private String subtitle;

        public TrackItem(TrackLog trackLog)
        {
            this.trackLog = trackLog;
        }

        public TrackLog getTrackLog()
        {
            return trackLog;
        }

        public boolean hasTitle()
        {
            return title != null;
        }
    }

    public class TrackViewHolder extends RecyclerView.ViewHolder
    {
        TextView startTimeText;
        TextView endTimeText;
        TextView stepsText;
        TextView distanceText;
        TextView calorieText;
        TextView pressureText;
        TextView typeText;
        TextView locationText;

        WbCheckbox checkBox;

        /**
         * Declared again here and set in onCreateViewHolder, so it hides the ViewHolder field of
         * the same name.
         */
        View itemView;

        public TrackViewHolder(View itemView)
        {
            super(itemView);
        }
    }

    public class TitleViewHolder extends RecyclerView.ViewHolder
    {
        TextView titleText;
        TextView subtitleText;

        public TitleViewHolder(View itemView)
        {
            super(itemView);
        }
    }

    private List<TrackItem> items;
    private boolean editMode;
    private LayoutInflater inflater;
    /**
     * Compared with equals on TrackItem, so selection follows the item objects rather than their
     * positions.
     */
    private List<TrackItem> selectedItems = new ArrayList<>();
    private Context context;
    private OnItemClickListener selectListener;
    private OnItemCheckListener itemCheckListener;

    public TrackAdapter(Context context, List<TrackItem> items)
    {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }


    /**
     * View type 0 inflates a track row and type 1 a header; any other type returns null.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        RecyclerView.ViewHolder holder = null;

        switch (viewType) {
            case 0:
                {
                    View itemView = inflater.inflate(R.layout.stats_track_item, parent, false);
                    TrackViewHolder trackViewHolder = new TrackViewHolder(itemView);
                    trackViewHolder.startTimeText = (TextView)itemView.findViewById(R.id.tvStartTime);
                    trackViewHolder.startTimeText.setTypeface(PedoUtils.getIconTypeface());

                    trackViewHolder.endTimeText = (TextView)itemView.findViewById(R.id.tvEndTime);
                    trackViewHolder.endTimeText.setTypeface(PedoUtils.getIconTypeface());

                    trackViewHolder.stepsText = (TextView)itemView.findViewById(R.id.tvSteps);
                    trackViewHolder.stepsText.setTypeface(PedoUtils.getIconTypeface());

                    trackViewHolder.distanceText = (TextView)itemView.findViewById(R.id.tvDistance);
                    trackViewHolder.distanceText.setTypeface(PedoUtils.getIconTypeface());

                    trackViewHolder.calorieText = (TextView)itemView.findViewById(R.id.tvCalorie);
                    trackViewHolder.calorieText.setTypeface(PedoUtils.getIconTypeface());

                    trackViewHolder.pressureText = (TextView)itemView.findViewById(R.id.tvPressure);
                    trackViewHolder.pressureText.setTypeface(PedoUtils.getIconTypeface());

                    trackViewHolder.typeText = (TextView)itemView.findViewById(R.id.tvType);
                    trackViewHolder.typeText.setTypeface(PedoUtils.getIconTypeface());

                    trackViewHolder.locationText = (TextView)itemView.findViewById(R.id.tvLocation);
                    trackViewHolder.locationText.setTypeface(PedoUtils.getIconTypeface());

                    trackViewHolder.checkBox = (WbCheckbox) itemView.findViewById(R.id.checkbox);
                    trackViewHolder.itemView = itemView;
                    holder = trackViewHolder;
                }
                break;
            case 1:
                {
                    View itemView = inflater.inflate(R.layout.stats_track_title, parent, false);
                    TitleViewHolder titleViewHolder = new TitleViewHolder(itemView);
                    titleViewHolder.titleText = (TextView)itemView.findViewById(R.id.tvTitle);
                    titleViewHolder.subtitleText = (TextView)itemView.findViewById(R.id.tvSubtitle);
                    titleViewHolder.subtitleText.setTypeface(PedoUtils.getIconTypeface());
                    holder = titleViewHolder;
                }
                break;
        }

        return holder;
    }

    private void bindTitleViewHolder(TitleViewHolder holder, int position)
    {
        TrackItem item = items.get(position);
        holder.titleText.setText(item.title);
        holder.subtitleText.setText(item.subtitle);
    }

    private void bindTrackViewHolder(final TrackViewHolder holder, final int position)
    {
        TrackLog log = items.get(position).getTrackLog();

        Resources res = context.getResources();

        // The leading space in the pattern separates the clock glyph from the time, as in "
        // 08:30".
        String startTime = DateUtils.format(new Date(log.startTime), " HH:mm");
        String endTime = DateUtils.format(new Date(log.endTime), " HH:mm");
        String clockIcon = context.getString(R.string.icon_time);
        holder.startTimeText.setText(clockIcon + startTime);
        holder.endTimeText.setText(clockIcon + endTime);
        holder.stepsText.setText(context.getString(R.string.icon_footsteps) + log.steps + "步");

        // The unit label switches at a distance of 1000: below it the meters label is used, from
        // it on the kilometers label.
        String unit = res.getString(log.distance < 1000 ? R.string.label_meters : R.string.label_kilometers);
        holder.distanceText.setText(context.getString(R.string.icon_distance) + FormatUtils.formatDecimal(log.distance) + unit);
        TrackData trackData = log.getTrackData();
        // INVISIBLE rather than GONE keeps the space, so the other fields stay aligned whether or
        // not pressure data exists.
        if (trackData.isHasPressure()) {
            holder.pressureText.setVisibility(View.VISIBLE);
            holder.pressureText.setText(context.getString(R.string.icon_ladder) + trackData.getTotalPagao() + "米");
        } else
            holder.pressureText.setVisibility(View.INVISIBLE);
        holder.calorieText.setText(context.getString(R.string.icon_power) + FormatUtils.formatCalorie(context, log.calorie));
        // Type 1 shows the pedestrian label, 2 run and 3 riding; every other value falls back to
        // the footsteps icon.
        switch (log.trackType) {
            default:
                holder.typeText.setText(R.string.icon_footsteps);
                break;
            case 2:
                holder.typeText.setText(R.string.label_run);
                break;
            case 3:
                holder.typeText.setText(R.string.label_riding);
                break;
            case 1:
                holder.typeText.setText(R.string.label_pedestrian);
                break;
        }

        if (log.gpsLocation != null)
            holder.locationText.setText(context.getString(R.string.icon_location) + log.gpsLocation.makeCityAdress());
        else
            holder.locationText.setText("");

        holder.checkBox.setVisibility(editMode ? View.VISIBLE : View.GONE);
        // The old listener is detached first, so setting the recycled box's state cannot add or
        // remove items in selectedItems.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setChecked(selectedItems.contains(items.get(position)));
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if (isChecked)
                    selectedItems.add(items.get(position));
                else
                    selectedItems.remove(items.get(position));
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // In edit mode a tap toggles the box. That fires the checked-change listener,
                // which updates selectedItems before the check listener reads isChecked.
                if (editMode) {
                    WbCheckbox checkBox = (WbCheckbox) v.findViewById(R.id.checkbox);
                    checkBox.setChecked(!selectedItems.contains(items.get(position)));
                    if (itemCheckListener != null)
                        itemCheckListener.onItemCheckChanged(position, checkBox.isChecked());
                } else {
                    if (selectListener != null)
                        selectListener.onItemClick(v, position);
                }
            }
        });
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        int viewType = holder.getItemViewType();
        switch (viewType) {
            case 0:
                bindTrackViewHolder((TrackViewHolder)holder, position);
                break;
            case 1:
                bindTitleViewHolder((TitleViewHolder)holder, position);
                break;
        }
    }

    @Override
    public int getItemViewType(int position)
    {
        // Every header must have a title and every track row must have none; getItemViewType
        // decides only from that.
        boolean hasTitle = items.get(position).hasTitle();
        return hasTitle ? 1 : 0;
    }

    /**
     * Photos are deleted before the log itself, and only then is the list changed. The list is
     * cleared last so the loop and removeAll still see the items.
     */
    public void deleteSelected()
    {
        for (TrackItem trackItem : selectedItems) {
            trackItem.trackLog.deletePhotoes();
            trackItem.trackLog.delete();
        }

        items.removeAll(selectedItems);
        selectedItems.clear();
        notifyDataSetChanged();
    }

    public int getSelectedCount()
    {
        return selectedItems.size();
    }

    @Override
    public long getItemId(int position)
    {
        return super.getItemId(position);
    }

    public boolean isEditMode()
    {
        return editMode;
    }

    /**
     * Leaves edit mode without refreshing; rows keep their checkboxes until the caller refreshes
     * the view.
     */
    public void clearSelection()
    {
        selectedItems.clear();
        editMode = false;
    }

    public void setEditMode(boolean editMode)
    {
        this.editMode = editMode;
    }

    public interface OnItemClickListener
    {
        void onItemClick(View view, int position);
    }

    public interface OnItemCheckListener
    {
        void onItemCheckChanged(int position, boolean checked);
    }

    public void setOnItemClickListener(OnItemClickListener listener)
    {
        this.selectListener = listener;
    }

    public void setOnItemCheckListener(OnItemCheckListener listener)
    {
        this.itemCheckListener = listener;
    }

    @Override
    public int getItemCount()
    {
        return items.size();
    }
}
