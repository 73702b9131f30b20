/*
 * Lists HeartDataFile recordings in a ListView, reusing the device_listitem row layout with a
 * directory icon. Each row shows the recording's start and end times, plus the maximum, minimum
 * and truncated average taken from the file's summary. The delete button removes the entry from
 * the shared list, deletes its file from storage, then refreshes the list.
 */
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
import mobi.ixvaren.app.pedometer.ui.animation.ScaleClickListener;
import mobi.ixvaren.app.pedometer.utils.DateUtils;
import mobi.ixvaren.app.pedometer.utils.PedometerUtils;
import mobi.ixvaren.app.pedometer.utils.heart.HeartDataFile;

public class RecordFileAdapter extends BaseAdapter {

    private Context context;
    private List<HeartDataFile> files;

    public RecordFileAdapter(Context context,  List<HeartDataFile> files){
        this.context = context;
        this.files = files;
    }

    @Override
    public int getCount() {
        return files.size();
    }

    @Override
    public Object getItem(int i) {
        return files.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View convertView, ViewGroup viewGroup) {
        RecordViewHolder holder;
        final HeartDataFile heartFile = files.get(i);
        HeartDataFile.HeartSummary summary = heartFile.getSummary();
        if(convertView == null){

            holder = new RecordViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.device_listitem,null);
            holder.icon = (TextView) convertView.findViewById(R.id.itemIcon);
            holder.icon.setTypeface(PedometerUtils.getIconTypeface());
            // The directory icon never varies, so it is set only when the row is first inflated,
            // and recycled rows keep it.
            holder.icon.setText(R.string.iconfont_directory);
            holder.status = (TextView) convertView.findViewById(R.id.itemStatus);
            holder.name = (TextView) convertView.findViewById(R.id.itemName);
            holder.deleteButton = (TextView) convertView.findViewById(R.id.delBtn);
            holder.deleteButton.setTypeface(PedometerUtils.getIconTypeface());
            convertView.setTag(holder);
        }else{
            holder = (RecordViewHolder) convertView.getTag() ;
        }

        // The status line is always shown here, unlike in the device list; VISIBLE is still set so
        // a reused layout never stays hidden.
        holder.status.setVisibility(View.VISIBLE);
        // The average is cast to int and so truncated, e.g. 72.8 shows as 72.
        holder.status.setText("最高:"+summary.getMax() + " 最低:"+ summary.getMin() + " 平均：" + (int)summary.getAverage());

        // Both ends of the recording are converted through DateUtils to month/day hour:minute and
        // joined with " -- " as the row title.
        String startTime = DateUtils.formatDate(DateUtils.toDate(summary.getStartTime()), "MM/dd HH:mm");
        String endTime = DateUtils.formatDate(DateUtils.toDate(summary.getEndTime()), "MM/dd HH:mm");

        holder.name.setText(startTime + " -- " + endTime);

        holder.deleteButton.setOnClickListener(new ScaleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The entry leaves the list even when the file is already gone; the existence
                // check only skips deleting a missing path.
                files.remove(heartFile);
                File file = new File(heartFile.getPath());
                if(file.exists()){
                    file.delete();
                }
                notifyDataSetChanged();
            }
        }));

        return  convertView;
    }

    static class RecordViewHolder{
        TextView icon;
        TextView status;
        TextView name;
        TextView deleteButton;
    }
}
