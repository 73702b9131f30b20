/*
 * Backs a ListView of recorded tracks. Each row shows a type icon, a start–end time, a location, a
 * step count, a distance and a walk/run percentage. The delete action asks for confirmation,
 * mentioning attached photos when there are any. It then deletes the track's photos and the track
 * in one ActiveAndroid transaction, removes the entry from the list and passes the removed object
 * to the item listener.
 */
package mobi.ixvaren.app.pedometer.ui.adapters;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.activeandroid.ActiveAndroid;

import java.util.Date;
import java.util.List;

import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.beans.DialogVariable;
import mobi.ixvaren.app.pedometer.sqlite.TrackLog;
import mobi.ixvaren.app.pedometer.utils.FormatUtils;
import mobi.ixvaren.app.pedometer.utils.PedoHelper;
import mobi.ixvaren.app.pedometer.utils.PedometerUtils;

import solid.ren.skinlibrary.loader.SkinManager;

public class TrackListAdapter extends BaseAdapter {

    private Activity activity;
    private List<TrackLog> logs;
    private Typeface typeface;
    private ObjectSelectListener itemListener;

    /**
     * Caches the row's child views, including the action area that holds the delete and cancel
     * buttons.
     */
    static class ViewHolder {
        TextView status;
        TextView time;
        TextView address;
        TextView step;
        TextView distance;
        TextView type;
        TextView actionDel, actionCancel;
        View actionArea;
    }

    public TrackListAdapter(Activity activity, List<TrackLog> logs, Typeface typeface) {
        this.activity = activity;
        this.logs = logs;
        this.typeface = typeface;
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
        ViewHolder holder;
        // The typeface is applied to the status icon only when the row is first inflated; recycled
        // rows keep it.
        if (view == null) {
            view = LayoutInflater.from(this.activity).inflate(R.layout.track_list_item, null);
            holder = new ViewHolder();
            holder.status = (TextView) view.findViewById(R.id.itemStatus);
            holder.status.setTypeface(typeface);
            holder.time = (TextView) view.findViewById(R.id.itemTime);
            holder.address = (TextView) view.findViewById(R.id.itemAddress);
            holder.step = (TextView) view.findViewById(R.id.itemStep);
            holder.distance = (TextView) view.findViewById(R.id.itemDistance);
            holder.type = (TextView) view.findViewById(R.id.itemType);
            holder.actionDel = (TextView) view.findViewById(R.id.itemActionDel);
            holder.actionCancel = (TextView) view.findViewById(R.id.itemActionCancel);
            holder.actionArea = view.findViewById(R.id.itemActionArea);
            view.setTag(holder);
        } else
            holder = (ViewHolder) view.getTag();
        // The action area is hidden on every bind, so a recycled row never shows buttons left open
        // for another track.
        holder.actionArea.setVisibility(View.GONE);
        final TrackLog data = logs.get(position);
        // trackType 1, 2 and 3 each pick their own icon string; any other value falls back to the
        // step icon.
        switch (data.trackType) {
            case 2:
                holder.status.setText(activity.getString(R.string.iconfont_freq));
                break;
            case 3:
                holder.status.setText(activity.getString(R.string.iconfont_heart));
                break;
            case 1:
                holder.status.setText(activity.getString(R.string.iconfont_running));
                break;
            default:
                holder.status.setText(activity.getString(R.string.iconfont_step));
                break;
        }
        // Icon colour alternates by row parity: even positions use the step colour and odd
        // positions the run colour.
        holder.status.setTextColor(SkinManager.getInstance().getColor(position % 2 == 0 ? R.color.ring_step_color : R.color.ring_run_color));
        // A time of 0 counts as unknown and shows "?", so a track with no end time reads like
        // "08:30-?".
        String start = (data.startTime == 0) ? "?" : FormatUtils.formatDateWithPattern(new Date(data.startTime), "HH:mm");
        String end = (data.endTime == 0) ? "?" : FormatUtils.formatDateWithPattern(new Date(data.endTime), "HH:mm");
        String timeVal = start + "-" + end;
        holder.time.setText(timeVal);
        holder.address.setText(data.gpsLocation == null ? "未知位置" : data.gpsLocation.makeCityAdress());
        holder.step.setText(data.steps + "步");
        // The unit string is picked by comparing the raw distance with 1000; the number shown is
        // formatDecimal of that same raw value.
        String distUnit = data.distance > 1000 ? activity.getString(R.string.dist_kunit) : activity.getString(R.string.dist_unit);
        holder.distance.setText(String.format("%s%s", FormatUtils.formatDecimal(data.distance), distUnit));
        int huRate = 0;
        // The share of walking steps is rounded up to a whole percent. For example, 300 walk steps
        // out of 1000 gives 30. Zero total steps leaves it at 0 and avoids dividing by zero.
        if (data.steps > 0)
            huRate = (int) Math.ceil(data.walkSteps * 1.0f / data.steps * 100);
        // Capped at 100 in case walkSteps is larger than steps.
        if (huRate > 100) huRate = 100;

        String runVal = "";
        // At 50 or more the label shows the walk share; below 50 it shows the run share. For
        // example, 30 becomes the run label with 70%, and 0 shows nothing.
        if (huRate > 0)
            runVal = (huRate >= 50 ? "走" + huRate : "跑" + (100 - huRate)) + "%";
        holder.type.setText(runVal);
        holder.actionDel.setText(activity.getString(R.string.iconfont_action_del) + " 删除");
        holder.actionDel.setTypeface(typeface);
        holder.actionCancel.setText(activity.getString(R.string.iconfont_action_cancel) + " 取消");
        holder.actionCancel.setTypeface(typeface);
        final View actionArea = holder.actionArea;
        holder.actionDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogVariable dialogVariable = new DialogVariable();
                dialogVariable.msgStr = "是否删除此条轨迹？";
                // Warns about photos when the track has any, because they are deleted together
                // with it.
                if (logs.get(position).photoes().size() > 0) {
                    dialogVariable.msgStr = "轨迹中所拍摄的照片也将被删除，" + dialogVariable.msgStr;
                }
                PedoHelper.showCustomDialog(activity, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            TrackLog removed = logs.get(position);
                            // Both deletes share one transaction. If either throws,
                            // setTransactionSuccessful is never reached, so endTransaction in the
                            // finally block rolls both back.
                            ActiveAndroid.beginTransaction();
                            try {
                                removed.deletePhotoes();
                                removed.delete();
                                ActiveAndroid.setTransactionSuccessful();
                            } finally {
                                ActiveAndroid.endTransaction();
                            }
                            // The list and listener are updated only after the database delete has
                            // committed; an exception skips straight to the error toast.
                            logs.remove(position);
                            notifyDataSetChanged();
                            if (itemListener != null)
                                itemListener.onObjectSelect(removed, position);
                            PedometerUtils.showToast(activity, "已删除", Toast.LENGTH_SHORT);
                        } catch (Exception e) {
                            PedometerUtils.showToast(activity, "删除出错", Toast.LENGTH_SHORT);
                        }
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancelling the confirmation also closes the row's action area.
                        actionArea.setVisibility(View.GONE);
                    }
                }, dialogVariable);
            }
        });

        holder.actionCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionArea.setVisibility(View.GONE);
            }
        });

        return view;
    }
}
