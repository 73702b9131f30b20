/*
 * Shows weight records as rows with a month-day time, a weight in kg and a delete glyph. Tapping
 * the glyph passes the record and its position to the click listener. Rows are reused through a
 * view holder stored in each row's tag.
 */
package mobi.ixvaren.app.pedometer.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.sqlite.WeightLog;
import mobi.ixvaren.app.pedometer.ui.listeners.ScaleClickListener;
import mobi.ixvaren.app.pedometer.utils.PedoUtils;

public class WeightLogAdapter extends BaseAdapter
{
    /**
     * Receives the record and its position when a row's delete glyph is tapped; it may be null.
     */
    private ItemClickListener listener;

    static class WeightViewHolder
    {
        TextView dateText;
        TextView actionText;
        TextView weightText;
    }

    /**
     * Example: a record created at 14:05 on 3 March shows "03-03 14:05", in the device's time
     * zone.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");
    Context context;

    List<WeightLog> weightLogs;

    public WeightLogAdapter(Context context, List<WeightLog> weightLogs)
    {
        this.context = context;
        this.weightLogs = weightLogs;
    }

    public void setOnItemClickListener(ItemClickListener listener)
    {
        this.listener = listener;
    }

    @Override
    public int getCount()
    {
        return weightLogs.size();
    }

    @Override
    public Object getItem(int position)
    {
        return weightLogs.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        WeightViewHolder weightViewHolder;

        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            // Inflated with no parent; the ListView supplies layout parameters when the row is
            // attached.
            convertView = inflater.inflate(R.layout.weight_log_item, null);

            weightViewHolder = new WeightViewHolder();
            weightViewHolder.dateText = (TextView) convertView.findViewById(R.id.weight_log_date_text);
            weightViewHolder.weightText = (TextView) convertView.findViewById(R.id.weight_log_weight_text);
            weightViewHolder.actionText = (TextView) convertView.findViewById(R.id.weight_log_action_text);
            weightViewHolder.actionText.setTypeface(PedoUtils.getIconTypeface());
            // Set once when the row is created, because every row shows the same delete glyph.
            weightViewHolder.actionText.setText(context.getString(R.string.icon_delete));
            convertView.setTag(weightViewHolder);
        } else {
            weightViewHolder = (WeightViewHolder) convertView.getTag();
        }

        // createAt is taken as epoch milliseconds.
        weightViewHolder.dateText.setText(dateFormat.format(new Date(weightLogs.get(position).createAt)));
        weightViewHolder.weightText.setText(weightLogs.get(position).weight + "kg");
        // Replaced on every getView, so a reused row reports its current position, not the one it
        // was first built for.
        weightViewHolder.actionText.setOnClickListener(new ScaleClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (listener != null)
                    listener.onItemClick(weightLogs.get(position), position);
            }
        }));

        return convertView;
    }
}
