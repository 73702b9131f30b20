/*
 * Shows a RecyclerView list that mixes header rows and sport log rows from one flat list of
 * LogItem. A LogItem that carries a name is a header of view type 1 with an accumulated count. One
 * that wraps a SportLog is a log row of view type 0. getItemViewType, onCreateViewHolder and
 * onBindViewHolder all dispatch on that type. Taps on a log row's action button are forwarded to
 * an optional OnItemClickListener along with the row position.
 */
package mobi.ixvaren.app.pedometer.ui.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Date;
import java.util.List;

import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.sqlite.SportLog;
import mobi.ixvaren.app.pedometer.ui.listeners.ScaleClickListener;
import mobi.ixvaren.app.pedometer.utils.DateUtils;
import mobi.ixvaren.app.pedometer.utils.FormatUtils;
import mobi.ixvaren.app.pedometer.utils.PedoUtils;

public class SportLogAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  /**
   * A header is built with the name constructor and its count raised through addCount. A log row
   * is built from a SportLog and leaves name null, which is exactly what hasName tests.
   */
  public static class LogItem{
    private SportLog log;
    private String name;
    private int count;

    public LogItem(SportLog log) {
      this.log = log;
    }

    public void addCount(int v){
      count += v;
    }

    public SportLog getLog() {
      return log;
    }

    public int getCount(){
      return count;
    }

    public boolean hasName(){
      return name != null;
    }

    public LogItem(String name) {
      this.name = name;
    }
  }

  /**
   * The constructor leaves both fields empty; onCreateViewHolder fills them right after
   * construction.
   */
  public class HeaderViewHolder extends RecyclerView.ViewHolder {
    TextView count;
    TextView label;
    public HeaderViewHolder(View itemView) {
      super(itemView);
    }
  }

  /**
   * The constructor leaves all fields empty; onCreateViewHolder looks them up from the inflated
   * row.
   */
  public class LogViewHolder extends RecyclerView.ViewHolder {
    private TextView button;
    TextView beats;
    TextView calorie;
    TextView duration;
    TextView time;
    public LogViewHolder(View itemView) {
      super(itemView);
    }
  }

  private LayoutInflater inflater;
  private Context context;
  private List<LogItem> items;
  private OnItemClickListener listener;

  public SportLogAdapter(Context ctx, List<LogItem> list){
    context = ctx;
    inflater = LayoutInflater.from(ctx);
    items = list;
  }

  public void setOnItemClickListener(OnItemClickListener listener) {
    this.listener = listener;
  }

  @Override
  public int getItemCount() {
    return items.size();
  }

  @Override
  public long getItemId(int position) {
    // The base implementation returns RecyclerView.NO_ID, so rows carry no stable id.
    return super.getItemId(position);
  }

  @Override
  public int getItemViewType(int position) {
    // An item with a name gets type 1 and uses the header layout; any other item gets type 0 and
    // uses the log layout.
    return items.get(position).hasName() ? 1: 0;
  }

  private void bindHeader(HeaderViewHolder holder, final int position){
    LogItem item = items.get(position);
    holder.label.setText(item.name);
    holder.count.setText(item.getCount() + "个");
  }

  private void bindLog(LogViewHolder holder, final int position){
    SportLog log = items.get(position).getLog();
    // Only the local time of day is shown, with a leading space taken from the pattern.
    String localTimeStr = DateUtils.format(new Date(log.logTime), " HH:mm");
    holder.time.setText(localTimeStr);
    // activedTime is divided by 1000 before being passed to formatTimeHms, which treats it as
    // milliseconds.
    holder.duration.setText(FormatUtils.formatTimeHms(log.activedTime / 1000));
    holder.beats.setText(log.beats + "个");

    holder.calorie.setText(FormatUtils.formatCalorie(context, log.calorie));
    holder.button.setOnClickListener(new ScaleClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The listener is optional and may be set after binding. It is read at click time, so a
        // null listener just ignores taps.
        if(listener != null){
          // The position is captured when the row is bound, so the listener receives the index the
          // row had at its last bind.
          listener.onItemClick(v, position);
        }
      }
    }));
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    // Dispatches on the holder's own type. That type matches what getItemViewType returned for
    // this position, so the casts line up.
    switch (holder.getItemViewType()){
      case 0:
        bindLog((LogViewHolder)holder, position);
        break;
      case 1:
        bindHeader((HeaderViewHolder)holder, position);
        break;
    }
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    // Stays null for any type other than 0 or 1, but getItemViewType only produces those two
    // values.
    Object holder = null;
    View itemView;
    switch (viewType){
      case 0:
        itemView = inflater.inflate(R.layout.list_item_sportlog, parent, false);
        holder = new LogViewHolder(itemView);
        ((LogViewHolder)holder).duration = (TextView) itemView.findViewById(R.id.log_duration);
        ((LogViewHolder)holder).beats = (TextView) itemView.findViewById(R.id.log_beat_count);
        ((LogViewHolder)holder).time = (TextView) itemView.findViewById(R.id.log_time);
        ((LogViewHolder)holder).calorie = (TextView) itemView.findViewById(R.id.calorie);
        ((LogViewHolder)holder).button = (TextView) itemView.findViewById(R.id.actionButton);
        ((LogViewHolder)holder).button.setTypeface(PedoUtils.getIconTypeface());
        break;
      case 1:
        itemView = inflater.inflate(R.layout.list_item_sportlog_header, parent, false);
        holder = new HeaderViewHolder(itemView);
        ((HeaderViewHolder)holder).label = (TextView) itemView.findViewById(R.id.label);
        ((HeaderViewHolder)holder).count = (TextView) itemView.findViewById(R.id.count);
        break;
    }
    return (RecyclerView.ViewHolder)holder;
  }

  public interface OnItemClickListener{
    public void onItemClick(View view, int position);
  }
}
