/*
 * Shows a ListView of weight records as date, weight and a delete icon. Child views are cached in
 * a ViewHolder on each row's tag. The delete icon does not change the list itself: it passes the
 * WeightLog and its position to the item listener, which decides what to do.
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
import mobi.ixvaren.app.pedometer.ui.animation.ScaleClickListener;
import mobi.ixvaren.app.pedometer.utils.PedometerUtils;

public class WeightListAdapter extends BaseAdapter {
    /**
     * One formatter per adapter turns createAt into month-day and 24-hour time, for example "03-15
     * 07:42".
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");
    /**
     * Read directly on every bind, so whoever changes this list must call notifyDataSetChanged.
     */
    List<WeightLog> logs;
    Context context;
    private ObjectSelectListener itemListener;

    static class ViewHolder {
        TextView date;
        TextView weight;
        TextView action;
    }

    public WeightListAdapter(Context context, List<WeightLog> logs) {
        this.context = context;
        this.logs = logs;
    }

    public void setItemListener(ObjectSelectListener itemListener) {
        this.itemListener = itemListener;
    }

    @Override
    public int getCount() {
        return logs.size();
    }

    @Override
    public Object getItem(int i) {
        return logs.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        final ViewHolder holder;
        // The icon typeface and delete glyph are set only when a row is inflated; recycled rows
        // keep them.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.weight_listitem, null);
            holder = new ViewHolder();
            holder.date = (TextView) view.findViewById(R.id.weight_list_date);
            holder.weight = (TextView) view.findViewById(R.id.weight_list_weight);
            holder.action = (TextView) view.findViewById(R.id.weight_list_act);
            holder.action.setTypeface(PedometerUtils.getIconTypeface());
            holder.action.setText(context.getString(R.string.iconfont_action_del));
            view.setTag(holder);
        } else
            holder = (ViewHolder) view.getTag();
        // createAt is treated as epoch milliseconds when the Date is built.
        holder.date.setText(dateFormat.format(new Date(logs.get(position).createAt)));
        // The weight value is followed directly by "kg", for example 62.5 becomes "62.5kg".
        holder.weight.setText(logs.get(position).weight + "kg");
        // A new click handler is attached on every bind, so a recycled row always reports its
        // current position and log.
        holder.action.setOnClickListener(new ScaleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemListener != null)
                    itemListener.onObjectSelect(logs.get(position), position);
            }
        }));
        return view;
    }
}
