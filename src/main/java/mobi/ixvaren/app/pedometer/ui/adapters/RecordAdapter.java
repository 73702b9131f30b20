package mobi.ixvaren.app.pedometer.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.io.File;
import java.util.List;

import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.ui.listeners.ScaleClickListener;
import mobi.ixvaren.app.pedometer.utils.DateUtils;
import mobi.ixvaren.app.pedometer.utils.PedoUtils;
import mobi.ixvaren.app.pedometer.utils.store.RecordStore;

/**
 * Adapter for displaying a list of recorded data files.
 * Each item shows the date range, statistics summary, and a delete button
 * that removes the corresponding file from disk and refreshes the list.
 */
public class RecordAdapter extends BaseAdapter {

    private Context           context;
    private List<RecordStore> records;

    /**
     * Keeps the caller's list by reference. Delete removes entries from it.
     */
    public RecordAdapter(Context context, List<RecordStore> records) {
        this.context = context;
        this.records = records;
    }

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public Object getItem(int position) {
        return records.get(position);
    }

    /**
     * Build and return the row view for a recorded entry.
     * Reuses the {@link RecordHolder} stored in the row tag to avoid
     * repeated findViewById calls.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final RecordStore record = records.get(position);
        final RecordStore.Header header = record.getHeader();

        RecordHolder holder;
        View row;

        if (convertView == null) {
            holder = new RecordHolder();
            row = LayoutInflater.from(context).inflate(R.layout.record_item, null);
            holder.titleText = (TextView) row.findViewById(R.id.record_title);
            holder.titleText.setTypeface(PedoUtils.getIconTypeface());
            // The title is constant, so it is set only when the row is first inflated.
            holder.titleText.setText(R.string.title_records_series);
            holder.statsText = (TextView) row.findViewById(R.id.stats);
            holder.rangeText = (TextView) row.findViewById(R.id.range);
            holder.deleteView = (TextView) row.findViewById(R.id.btn_delete);
            holder.deleteView.setTypeface(PedoUtils.getIconTypeface());
            row.setTag(holder);
        } else {
            row = convertView;
            holder = (RecordHolder) row.getTag();
        }

        // Visibility is set again on every bind so a recycled row always shows the stats.
        holder.statsText.setVisibility(View.VISIBLE);
        // The average is cast to int, which truncates it: 72.8 shows as 72.
        holder.statsText.setText("最高:" + header.getMaxValue() +
                " 最低:" + header.getMinValue() + " 平均：" +
                ((int)header.getAverage()));
        // Both ends show month, day and time without a year.
        String fromLabel = DateUtils.format(DateUtils.toDate(header.getFirstTime()), "MM/dd HH:mm");
        String toLabel   = DateUtils.format(DateUtils.toDate(header.getLastTime()),  "MM/dd HH:mm");
        holder.rangeText.setText(fromLabel + " -- " + toLabel);

        holder.deleteView.setOnClickListener(new ScaleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes by object, not by position, so the captured position plays no part. The
                // entry is dropped whether or not the file exists or the delete succeeds. There is
                // no confirmation step.
                records.remove(record);
                File f = new File(record.getPath());
                if (f.exists()) {
                    f.delete();
                }
                notifyDataSetChanged();
            }
        }));
        return row;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions and shift after a delete.
        return position;
    }

    // -----------------------------------------------------------------------
    // View holder
    // -----------------------------------------------------------------------

    /** Holds references to the views in a record list row for fast tag-based access. */
    static class RecordHolder {
        TextView titleText;
        TextView statsText;
        TextView rangeText;
        TextView deleteView;
    }
}
