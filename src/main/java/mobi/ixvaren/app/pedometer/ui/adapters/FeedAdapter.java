/*
 * Renders a list of Feed records. Each record gets one of two row layouts and header icons, chosen
 * by its isAnswer flag, and each row shows a compact timestamp and the record's text.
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
import mobi.ixvaren.app.pedometer.utils.PedoUtils;

public class FeedAdapter extends BaseAdapter {
  private Activity activity;
  private List<Feed> feeds;

  /**
   * Uses the device's default time zone. The all-digit 14-character pattern lets the formatted
   * string be parsed back into a long whose digits run year, month, day, hour, minute, second.
   */
  SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");

  public FeedAdapter(Activity context, List<Feed> list) {
    feeds = list;
    activity = context;
  }

  @Override
  public int getCount() {
    return feeds.size();
  }

  @Override
  public Object getItem(int position) {
    return feeds.get(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position,  View convertView, ViewGroup parent) {
    FeedViewHolder holder;
    // A value of 1 selects the hao layout and the first header icon. Any other value, including 0,
    // gets the cui layout and the second icon.
    if(feeds.get(position).isAnswer == 1){
      convertView = LayoutInflater.from(activity).inflate(R.layout.list_item_feed_hao, null);
    }else {
      convertView = LayoutInflater.from(activity).inflate(R.layout.list_item_feed_cui, null);
    }
    PedoUtils.setIconText(convertView, R.id.feed_face, feeds.get(position).isAnswer == 1 ? R.string.iconfont_header1 : R.string.iconfont_header2);

    holder = new FeedViewHolder();
    holder.time = (TextView) convertView.findViewById(R.id.feed_time);
    holder.content = (TextView) convertView.findViewById(R.id.feed_content);
    TextView motorcadeView = (TextView) convertView.findViewById(R.id.feed_motorcade);

    // feedTime is read as epoch milliseconds and rendered as a local timestamp string. It is then
    // parsed into a long, which is the compact numeric form that formatCompactDate receives.
    String t = dateFormat.format(new Date(Long.valueOf(feeds.get(position).feedTime)));
    holder.time.setText(FormatUtils.formatCompactDate(activity, Long.parseLong(t)));

    holder.content.setText(feeds.get(position).content);

    return convertView;
  }

  static class FeedViewHolder {
    TextView time;
    TextView content;
  }
}
