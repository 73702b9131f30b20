/*
 * Shows Feed messages in a ListView. Rows with isAnswer equal to 1 use the feed_from_item layout
 * and header icon, and all other rows use feed_to_item with the other icon. Every call inflates a
 * fresh view and ignores convertView, so a recycled view of the other layout is never reused. The
 * time text is derived from the stored timestamp, and the content is shown unchanged.
 */
package mobi.ixvaren.app.pedometer.ui.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.sqlite.Feed;
import mobi.ixvaren.app.pedometer.utils.FormatUtils;
import mobi.ixvaren.app.pedometer.utils.PedometerUtils;

public class FeedListAdapter extends BaseAdapter {

    /**
     * Produces year-to-second digits with no separators, so the result can be parsed as a single
     * long number.
     */
    SimpleDateFormat timeFormat = new SimpleDateFormat("yyyyMMddHHmmss");
    private Activity activity;
    private List<Feed> feeds;

    public FeedListAdapter(Activity activity, List<Feed> feeds){
        this.activity = activity;
        this.feeds = feeds;
    }

    @Override
    public int getCount() {
        return feeds.size();
    }

    @Override
    public Object getItem(int i) {
        return feeds.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        int type;
        type = R.layout.feed_to_item;
        if (feeds.get(i).isAnswer == 1) {
            type = R.layout.feed_from_item;
        }

        convertView = LayoutInflater.from(activity).inflate(type, null);
        PedometerUtils.setIconTextRes(convertView, R.id.iv_user_image, feeds.get(i).isAnswer == 1 ? R.string.iconfont_header1 : R.string.iconfont_header2);

        FeedViewHolder holder = new FeedViewHolder();
        holder.time = (TextView) convertView.findViewById(R.id.tv_time);
        holder.content = ((TextView) convertView.findViewById(R.id.tv_content));
        holder.deleteButton =  (TextView) convertView.findViewById(R.id.delButton);
        // feedTime holds epoch milliseconds as text; Long.valueOf throws if it is not numeric. The
        // Date is formatted in the default time zone into yyyyMMddHHmmss digits, and that number
        // is what formatCompactDate receives.
        String strTime = timeFormat.format(new Date(Long.valueOf(feeds.get(i).feedTime)));

        holder.time.setText(FormatUtils.formatCompactDate(this.activity, Long.parseLong(strTime)));
        holder.content.setText(feeds.get(i).content);

        return convertView;
    }

    static class FeedViewHolder{
        TextView time;
        TextView content;
        TextView deleteButton;
    }
}
