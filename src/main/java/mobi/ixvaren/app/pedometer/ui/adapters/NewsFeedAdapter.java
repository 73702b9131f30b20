/*
 * Shows a RecyclerView feed of one user's news entries plus a stats entry, and picks one of three
 * row layouts from the type each NewsItem carries. NewsItem fixes that type when it is built: 2
 * for the no-argument stats item, 0 for news whose target type is 1 or 2, and 1 for the rest.
 * onCreateViewHolder maps 2 to StatsHolder, 0 to TargetNewsHolder and any other value to
 * TravelNewsHolder; onBindViewHolder then chooses what to bind by the holder class. Every row
 * takes its name, avatar and totals from the one AppUserBean stored in the adapter. Like taps go
 * through PedoUtils, and a ret of 1 stores the returned count and rebinds the whole list.
 */
package mobi.ixvaren.app.pedometer.ui.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.Date;
import java.util.List;

import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.beans.AppUserBean;
import mobi.ixvaren.app.pedometer.beans.UserNewsBean;
import mobi.ixvaren.app.pedometer.beans.WbJsonObject;
import mobi.ixvaren.app.pedometer.ui.listeners.ScaleClickListener;
import mobi.ixvaren.app.pedometer.utils.DateUtils;
import mobi.ixvaren.app.pedometer.utils.FormatUtils;
import mobi.ixvaren.app.pedometer.utils.JsonUtils;
import mobi.ixvaren.app.pedometer.utils.PedoUtils;
import mobi.ixvaren.app.pedometer.utils.ProgressListener;

public class NewsFeedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Activity activity;
    /**
     * Held as passed, so getItemCount and binding always reflect the caller's current list.
     */
    private List<NewsItem> items;
    private AppUserBean user;

    public NewsFeedAdapter(Activity activity, AppUserBean user, List<NewsItem> items) {
        this.activity = activity;
        this.items = items;
        this.user = user;
    }

    /**
     * Entries created before the start of today are formatted with a month-and-day pattern plus
     * the time, and today's entries with hours and minutes only. Any exception from the DateUtils
     * calls leaves the result as an empty string.
     */
    private String formatTime(long createAt) {
        String time = "";
        try {
            Date date = DateUtils.toDate(createAt);
            Date today = DateUtils.startOfDay(DateUtils.toDate(System.currentTimeMillis()));
            if (date.before(today)) {
                time = DateUtils.format(date, "M月d日 HH:mm");
            } else {
                time = DateUtils.format(date, "HH:mm");
            }


        } catch (Exception e) {

        }

        return time;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Null until setItemClickListener is called; both news holders check for null before passing
     * on a row tap.
     */
    private OnItemClickListener itemClickListener;

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getItemViewType(int position) {
        // The view type comes straight from the NewsItem. Any value other than 0 or 2 gets the
        // travel layout in onCreateViewHolder.
        return items.get(position).getItemType();
    }

    public void setUser(AppUserBean user) {
        this.user = user;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 2) {
            return new StatsHolder(LayoutInflater.from(activity).inflate
                    (R.layout.news_feed_stats_item, parent, false));
        }
        if (viewType == 0) {
            return new TargetNewsHolder(LayoutInflater.from(activity).inflate(R.layout.news_feed_theme_item,
                    parent, false));
        }
        return new TravelNewsHolder(LayoutInflater.from(activity).inflate(R.layout.news_feed_travel_item,
                parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // item is final so the click listeners below can capture it. Each bind sets new listeners
        // on the zan and comment views, replacing those from the row's earlier binding.
        final NewsItem item = items.get(position);
        if (holder instanceof TargetNewsHolder) {
            TargetNewsHolder targetHolder = (TargetNewsHolder) holder;
            targetHolder.nameView.setText(user.getName());
            // The news content is cut with FormatUtils.truncate using a limit of 40.
            targetHolder.contentView.setText(FormatUtils.truncate(item.getNews().getContent(), 40));
            targetHolder.timeView.setText(formatTime(item.getNews().getCreateAt()));
            targetHolder.themeView.setText("主题：" + item.getNews().getTargetBean().getThemeName());
            targetHolder.zanView.setText(activity.getResources().getString(R.string.iconfont_zan) + "" +
                    " " + item
                    .getNews().getZanCount());
            targetHolder.commentView.setText(activity.getResources().getString(R.string.iconfont_comment) + " " + item
                    .getNews().getCommentCount());
            targetHolder.avatarView.setImageURI(user.getPhoto());
            targetHolder.zanView.setOnClickListener(new ScaleClickListener(new View
                    .OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The like request is sent only when requireLogin returns false.
                    if (!PedoUtils.requireLogin(activity)) {
                        PedoUtils.likeThemeComment(item.getNews().getTargetBean()
                                .getCurrCommentId(), new ProgressListener() {
                            @Override
                            public void onProgress(int type, String message) {
                                // Only progress type 1 is handled. Its message is parsed as JSON
                                // and the ret field decides the outcome: a missing or -1 ret shows
                                // a failure toast, 0 shows an already-liked toast, and 1 stores
                                // zan_count (0 if absent) on the news bean. Any other ret does
                                // nothing.
                                if (type == 1) {
                                    WbJsonObject jsonObject = JsonUtils.parse(message);
                                    if (jsonObject != null) {
                                        int ret = jsonObject.getInt("ret", -1);
                                        if (ret == -1) {
                                            PedoUtils.showToast(activity, "赞失败", Toast.LENGTH_SHORT);
                                        } else if (ret == 0) {
                                            PedoUtils.showToast(activity, "已经赞过", Toast
                                                    .LENGTH_SHORT);
                                        } else if (ret == 1) {
                                            item.getNews().setZanCount(jsonObject.getInt
                                                    ("zan_count", 0));
                                            // notifyDataSetChanged rebinds every row, not just
                                            // this one, so the stored count is read again when the
                                            // row is drawn.
                                            notifyDataSetChanged();
                                        }
                                    }
                                }
                            }
                        });
                    }
                }
            }));

            targetHolder.commentView.setOnClickListener(new ScaleClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The like request uses getCurrCommentId, while opening the comments uses
                    // getCommentId.
                    PedoUtils.openThemeComment(activity, item.getNews().getTargetBean()
                            .getCommentId());
                }
            }));
        } else if (holder instanceof TravelNewsHolder) {
            TravelNewsHolder travelHolder = (TravelNewsHolder) holder;
            travelHolder.nameView.setText(user.getName());
            travelHolder.contentView.setText(FormatUtils.truncate(item.getNews().getContent(), 40));
            travelHolder.timeView.setText(formatTime(item.getNews().getCreateAt()));
            travelHolder.zanView.setText(activity.getResources().getString(R.string.iconfont_zan) + "" +
                    " " + item
                    .getNews().getZanCount());
            travelHolder.commentView.setText(activity.getResources().getString(R.string.iconfont_comment) + " " + item
                    .getNews().getCommentCount());
            // The travel row shows the target's travel location below a fixed label line.
            travelHolder.locationView.setText(
                    "行摄相册：\n" + item.getNews
                            ().getTargetBean().getTravelLocation
                            ());
            travelHolder.avatarView.setImageURI(user.getPhoto());

            // travelPhoto holds comma-separated names. Only the first is shown, at 80 by 80,
            // through a URL built with the target's photo path. When travelPhoto is null,
            // photoView is not set.
            String photo = item.getNews().getTargetBean().getTravelPhoto();

            if (photo != null) {
                travelHolder.photoView.setImageURI(PedoUtils.buildPageUrl(item.getNews()
                                .getTargetBean().getPhotoPath(), photo.split(",")[0], "80",
                        "80"));
            }

            travelHolder.zanView.setOnClickListener(new ScaleClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same login check and ret handling as the theme row, but sent through
                    // likeTravelComment.
                    if (!PedoUtils.requireLogin(activity)) {
                        PedoUtils.likeTravelComment(item.getNews().getTargetBean()
                                .getCurrCommentId(), new ProgressListener() {
                            @Override
                            public void onProgress(int type, String message) {
                                if (type == 1) {
                                    WbJsonObject jsonObject = JsonUtils.parse(message);
                                    if (jsonObject != null) {
                                        int ret = jsonObject.getInt("ret", -1);
                                        if (ret == -1) {
                                            PedoUtils.showToast(activity, "赞失败", Toast.LENGTH_SHORT);
                                        } else if (ret == 0) {
                                            PedoUtils.showToast(activity, "已经赞过", Toast
                                                    .LENGTH_SHORT);
                                        } else if (ret == 1) {
                                            item.getNews().setZanCount(jsonObject.getInt
                                                    ("zan_count", 0));
                                            notifyDataSetChanged();
                                        }
                                    }
                                }
                            }
                        });
                    }
                }
            }));

            travelHolder.commentView.setOnClickListener(new ScaleClickListener(new View.OnClickListener
                    () {

                @Override
                public void onClick(View v) {
                    PedoUtils.openTravelComment(activity, item.getNews().getTargetBean()
                            .getCommentId());
                }
            }));
        } else {
            // Any holder that is neither news type is taken to be the stats row, which shows the
            // user's totals.
            StatsHolder statsHolder = (StatsHolder) holder;
            statsHolder.nameView.setText(user.getName());
            statsHolder.avatarView.setImageURI(user.getPhoto());
            statsHolder.stepsView.setText(user.getTotalSteps() + "");
            // Totals of 1000 or more take the first unit string and smaller totals the second. The
            // value goes to formatDecimal unscaled.
            String unit = user.getTotalDistance() >= 1000 ? "公里" : "米";
            statsHolder.distanceView.setText(FormatUtils.formatDecimal(user.getTotalDistance()) +
                    unit);
            statsHolder.calorieView.setText(FormatUtils.formatCalorie(activity, user
                    .getTotalCalorie()));
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Pairs a news bean with the view type that onCreateViewHolder and onBindViewHolder dispatch
     * on.
     */
    public static class NewsItem {
        private UserNewsBean news;
        private int itemType;

        public UserNewsBean getNews() {
            return news;
        }

        public NewsItem(UserNewsBean news) {
            this.news = news;
            // Needs a news bean with a target bean, because its target type sets the view type.
            int type = news.getTargetBean().getTargetType();
            if (type == 1 || type == 2) {
                itemType = 0;
            } else {
                itemType = 1;
            }
        }

        /**
         * The stats item has no news bean. Binding never calls getNews for it, because type 2
         * always gets a StatsHolder.
         */
        public NewsItem() {
            this.itemType = 2;
        }

        public int getItemType() {

            return itemType;
        }
    }

    /**
     * Holder for type 0 rows. As an inner class it reads the adapter's itemClickListener, and a
     * tap on the whole row passes the tapped view and the holder's adapter position at that
     * moment.
     */
    class TargetNewsHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView nameView;
        private TextView contentView;
        private TextView timeView;
        private TextView themeView;
        private SimpleDraweeView avatarView;
        private TextView zanView;
        private TextView commentView;

        public TargetNewsHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.nameView);
            contentView = (TextView) itemView.findViewById(R.id.contentView);
            contentView.setTypeface(PedoUtils.getIconTypeface());
            timeView = (TextView) itemView.findViewById(R.id.timeView);
            themeView = (TextView) itemView.findViewById(R.id.themeView);
            avatarView = (SimpleDraweeView) itemView.findViewById(R.id.avatarView);
            zanView = (TextView) itemView.findViewById(R.id.zanView);
            commentView = (TextView) itemView.findViewById(R.id.commentView);

            zanView.setTypeface(PedoUtils.getIconTypeface());
            commentView.setTypeface(PedoUtils.getIconTypeface());
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(view, getAdapterPosition());
            }
        }
    }

    /**
     * Holder for travel rows. It forwards whole-row taps the same way and also holds the location
     * text and the first travel photo.
     */
    class TravelNewsHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView nameView;
        private TextView contentView;
        private TextView timeView;
        private TextView locationView;
        private TextView zanView;
        private TextView commentView;
        private SimpleDraweeView avatarView;
        private SimpleDraweeView photoView;

        public TravelNewsHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.nameView);
            contentView = (TextView) itemView.findViewById(R.id.contentView);
            contentView.setTypeface(PedoUtils.getIconTypeface());
            timeView = (TextView) itemView.findViewById(R.id.timeView);
            locationView = (TextView) itemView.findViewById(R.id.locationView);
            zanView = (TextView) itemView.findViewById(R.id.zanView);
            commentView = (TextView) itemView.findViewById(R.id.commentView);
            avatarView = (SimpleDraweeView) itemView.findViewById(R.id.avatarView);
            photoView = (SimpleDraweeView) itemView.findViewById(R.id.photoView);

            zanView.setTypeface(PedoUtils.getIconTypeface());
            commentView.setTypeface(PedoUtils.getIconTypeface());

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(view, getAdapterPosition());
            }
        }
    }

    /**
     * Holder for the stats row. It sets no click handling, and its name view uses the
     * statsNameView id.
     */
    class StatsHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private TextView stepsView;
        private TextView distanceView;
        private TextView calorieView;
        private SimpleDraweeView avatarView;


        public StatsHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.statsNameView);
            stepsView = (TextView) itemView.findViewById(R.id.stepsView);
            distanceView = (TextView) itemView.findViewById(R.id.distanceView);
            calorieView = (TextView) itemView.findViewById(R.id.calorieView);
            avatarView = (SimpleDraweeView) itemView.findViewById(R.id.avatarView);
        }
    }
}
