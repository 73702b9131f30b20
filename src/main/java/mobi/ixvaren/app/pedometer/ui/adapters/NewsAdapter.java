/*
 * Renders one user's activity feed in a RecyclerView with three row layouts: a profile summary, a
 * theme-comment entry and a travel-album entry. Each NewsItem fixes its row type when it is built,
 * getItemViewType reports that number, onCreateViewHolder inflates the matching layout and
 * onBindViewHolder fills it. All rows show the name and photo of the single AppUserBean held by
 * the adapter, not an author stored on each item. Like buttons send a request through
 * PedometerUtils, copy the returned like count into the item and redraw the whole list. Taps on
 * theme and travel rows go to the optional OnItemClickListener.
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
import mobi.ixvaren.app.pedometer.ui.animation.ScaleClickListener;
import mobi.ixvaren.app.pedometer.utils.DateUtils;
import mobi.ixvaren.app.pedometer.utils.FormatUtils;
import mobi.ixvaren.app.pedometer.utils.JsonUtils;
import mobi.ixvaren.app.pedometer.utils.PedometerUtils;
import mobi.ixvaren.app.pedometer.utils.StatusCallback;

public class NewsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Used to inflate layouts and to read string resources, and passed to the login check, toasts,
     * comment screens and calorie formatting.
     */
    private Activity activity;
    private OnItemClickListener listener;
    /**
     * Held by reference as given to the constructor, so getItemCount and every bind read the
     * caller's current list.
     */
    private List<NewsItem> items;
    /**
     * Shared by every row; setUser only replaces the reference, so rows already on screen keep the
     * old name and photo until they are bound again.
     */
    private AppUserBean user;

    public NewsAdapter(Activity context, AppUserBean user, List<NewsItem> items) {
        this.activity = context;
        this.items = items;
        this.user = user;
    }

    public void setUser(AppUserBean user) {
        this.user = user;
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    //0：主题；1：行摄；2：个人资料
    @Override
    public int getItemViewType(int position) {
        // The type is set once in the NewsItem constructor; the adapter never recomputes it from
        // the bean.
        return items.get(position).getType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                             int viewType) {
        // Any view type other than 2 or 0 falls through to the travel layout.
        if (viewType == 2) {
            return new ProfileViewHolder(
                    LayoutInflater.from(activity).inflate(R.layout.news_profile_item, parent, false));
        } else if (viewType == 0) {
            return new ThemeViewHolder(
                    LayoutInflater.from(activity).inflate(R.layout.news_theme_item, parent, false));
        } else {
            return new TravelViewHolder(
                    LayoutInflater.from(activity).inflate(R.layout.news_travel_item, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Declared final so the click listeners created below can capture it.
        final NewsItem item = items.get(position);
        // Picks the bind path by holder class; this matches the view type because
        // onCreateViewHolder chose the class from the same number.
        if (holder instanceof ThemeViewHolder) {
            ThemeViewHolder viewHolder = (ThemeViewHolder) holder;
            viewHolder.nameView.setText(user.getName());
            // Feed text is cut to 40 units by FormatUtils.truncate so long posts don't stretch the
            // row.
            viewHolder.contentView.setText(FormatUtils.truncate(item.getNews().getContent(), 40));
            viewHolder.timeView.setText(formatTime(item.getNews().getCreateAt()));
            viewHolder.titleView.setText("主题：" + item.getNews().getTargetBean().getThemeName());
            // The string resource is an icon-font glyph, followed by a space and the count; the
            // holder sets the icon typeface on this view so the glyph draws as an icon.
            viewHolder.zanView.setText(activity.getResources().getString(R.string.iconfont_zan) + " " + item.getNews().getZanCount());
            viewHolder.commentView.setText(activity.getResources().getString(R.string.iconfont_comment) + " " + item.getNews().getCommentCount());
            viewHolder.photoView.setImageURI(user.getPhoto());
            // Listeners are set again on every bind, so a recycled holder always acts on the item
            // it currently shows.
            viewHolder.zanView.setOnClickListener(new ScaleClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The like request is sent only when requireLogin returns false.
                    if (!PedometerUtils.requireLogin(activity)) {
                        // Likes the id from getCurrCommentId, while the comment button below opens
                        // the id from getCommentId.
                        PedometerUtils.likeThemeComment(item.getNews().getTargetBean().getCurrCommentId(), new StatusCallback() {
                            @Override
                            public void onStatus(int status, String desc) {
                                // Only status 1 is handled; any other status ends without a toast
                                // or an update.
                                if (status == 1) {
                                    final WbJsonObject obj = JsonUtils.parse(desc);
                                    if (obj != null) {
                                        // A missing "ret" reads as -1 and shows the failure toast;
                                        // values other than -1, 0 and 1 match no case and do
                                        // nothing.
                                        switch (obj.getInt("ret", -1)) {
                                            case -1:
                                                //未成功
                                                PedometerUtils.showToast(activity, "赞失败", Toast.LENGTH_SHORT);
                                                break;
                                            case 0:
                                                //未成功
                                                PedometerUtils.showToast(activity, "已经赞过", Toast.LENGTH_SHORT);
                                                break;
                                            case 1:
                                                //赞成功
                                                item.getNews().setZanCount(obj.getInt("zan_count", 0));
                                                NewsAdapter.this.notifyDataSetChanged();
                                                break;
                                        }
                                    }
                                }
                            }
                        });
                    }

                }
            }));
            viewHolder.commentView.setOnClickListener(new ScaleClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PedometerUtils.openThemeComment(activity, item.getNews().getTargetBean().getCommentId());
                }
            }));
        } else if (holder instanceof TravelViewHolder) {
            TravelViewHolder viewHolder = (TravelViewHolder) holder;
            viewHolder.nameView.setText(user.getName());
            viewHolder.contentView.setText(FormatUtils.truncate(item.getNews().getContent(), 40));
            viewHolder.timeView.setText(formatTime(item.getNews().getCreateAt()));
            viewHolder.zanView.setText(activity.getResources().getString(R.string.iconfont_zan) + " " + item.getNews().getZanCount());
            viewHolder.commentView.setText(activity.getResources().getString(R.string.iconfont_comment) + " " + item.getNews().getCommentCount());
            // The "\n" puts the album location on the line below the label.
            viewHolder.locationView.setText("行摄相册：\n" + item.getNews().getTargetBean().getTravelLocation());
            viewHolder.photoView.setImageURI(user.getPhoto());
            // The photo field is a comma-separated list; for "a.jpg,b.jpg" only "a.jpg" is shown,
            // as an 80 by 80 image built from the target's photo path.
            String photolist = item.getNews().getTargetBean().getTravelPhoto();
            // When the list is null no call to setImageURI is made for this bind.
            if (photolist != null) {
                String[] photos = photolist.split(",");
                viewHolder.imageView.setImageURI(PedometerUtils.buildPageUrlWithSize(item.getNews().getTargetBean().getPhotoPath(), photos[0], "80", "80"));
            }
            viewHolder.zanView.setOnClickListener(new ScaleClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!PedometerUtils.requireLogin(activity)) {
                        // Same request and reply handling as the theme row, but sent through
                        // likeTravelComment.
                        PedometerUtils.likeTravelComment(item.getNews().getTargetBean().getCurrCommentId(), new StatusCallback() {
                            @Override
                            public void onStatus(int status, String desc) {
                                if (status == 1) {
                                    final WbJsonObject obj = JsonUtils.parse(desc);
                                    if (obj != null) {
                                        switch (obj.getInt("ret", -1)) {
                                            case -1:
                                                //未成功
                                                PedometerUtils.showToast(activity, "赞失败", Toast.LENGTH_SHORT);
                                                break;
                                            case 0:
                                                //未成功
                                                PedometerUtils.showToast(activity, "已经赞过", Toast.LENGTH_SHORT);
                                                break;
                                            case 1:
                                                //赞成功
                                                item.getNews().setZanCount(obj.getInt("zan_count", 0));
                                                NewsAdapter.this.notifyDataSetChanged();
                                                break;
                                        }
                                    }
                                }
                            }
                        });
                    }
                }
            }));
            viewHolder.commentView.setOnClickListener(new ScaleClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PedometerUtils.openTravelComment(activity, item.getNews().getTargetBean().getCommentId());
                }
            }));
        } else {
            // Profile rows read only from the adapter's user; NewsItem built with no arguments has
            // a null news bean.
            ProfileViewHolder viewHolder = (ProfileViewHolder) holder;
            viewHolder.nameView.setText(user.getName());
            viewHolder.photoView.setImageURI(user.getPhoto());
            // Concatenating with "" passes a String; setText with a bare int would look up a
            // string resource with that id instead.
            viewHolder.stepView.setText("" + user.getTotalSteps());
            String unit = "米";
            if(user.getTotalDistance()>=1000.0){
                unit = "公里";
            }
            viewHolder.distanceView.setText( FormatUtils.formatDecimal(user.getTotalDistance())+unit);
            // formatCalorie takes the activity as well as the value.
            viewHolder.calorieView.setText( FormatUtils.formatCalorie(activity, user.getTotalCalorie()));
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Turns a timestamp into feed text: a time before the start of today becomes month, day and
     * hour:minute, any later time (today or ahead) shows only hour:minute, and any exception from
     * DateUtils leaves the result as "".
     */
    private String formatTime(long time) {
        String dateStr = "";
        try {
            Date d = DateUtils.toDate(time);
            // Today's midnight is the boundary, so a post at 23:59 yesterday gets the date prefix
            // and one at 00:01 today does not.
            Date today = DateUtils.startOfDay(DateUtils.toDate(System.currentTimeMillis()));
            if (d.before(today)) {
                dateStr = DateUtils.format(d, "M月d日 HH:mm");
            } else {
                dateStr = DateUtils.format(d, "HH:mm");
            }
        } catch (Exception exp) {
        }
        return dateStr;
    }

    /**
     * Receives the tapped root view and its adapter position.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public static class NewsItem {
        private int type;
        private UserNewsBean news;

        /**
         * Target types 1 and 2 become theme rows (type 0) and every other value becomes a travel
         * row (type 1); the news bean and its target bean must not be null.
         */
        public NewsItem(UserNewsBean news) {
            this.news = news;
            int targetType = news.getTargetBean().getTargetType();
            if (targetType == 1 || targetType == 2) {
                this.type = 0;
            } else {
                this.type = 1;
            }
        }

        /**
         * The profile row carries no news bean and takes all its data from the adapter's user.
         */
        public NewsItem() {
            this.type = 2;
        }


        public int getType() {
            return type;
        }


        public UserNewsBean getNews() {
            return news;
        }
    }

    /**
     * Looks up the theme layout's views once and keeps them for every bind; a tap on the root view
     * is forwarded to the adapter's listener.
     */
    class ThemeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView nameView;
        private TextView contentView;
        private TextView timeView;
        private TextView titleView;
        private SimpleDraweeView photoView;
        private TextView commentView;
        private TextView zanView;

        public ThemeViewHolder(View v) {
            super(v);
            nameView = (TextView) v.findViewById(R.id.itemName);
            contentView = (TextView) v.findViewById(R.id.itemContent);
            // The content view uses the icon typeface as well as the two buttons.
            contentView.setTypeface(PedometerUtils.getIconTypeface());
            timeView = (TextView) v.findViewById(R.id.itemTime);
            titleView = (TextView) v.findViewById(R.id.themeTitle);
            photoView = (SimpleDraweeView) v.findViewById(R.id.userPhoto);
            zanView = (TextView) v.findViewById(R.id.zanBtn);
            commentView = (TextView) v.findViewById(R.id.commentBtn);
            zanView.setTypeface(PedometerUtils.getIconTypeface());
            commentView.setTypeface(PedometerUtils.getIconTypeface());
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the adapter's data
                // change is still pending layout, and that value is passed on as is.
                listener.onItemClick(v, getAdapterPosition());
            }
        }
    }

    /**
     * Same structure as the theme holder, with a location title and a thumbnail view in place of
     * the theme title.
     */
    class TravelViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView nameView;
        private TextView contentView;
        private TextView timeView;
        private TextView locationView;
        private SimpleDraweeView photoView;
        private SimpleDraweeView imageView;
        private TextView commentView;
        private TextView zanView;

        public TravelViewHolder(View v) {
            super(v);
            nameView = (TextView) v.findViewById(R.id.itemName);
            contentView = (TextView) v.findViewById(R.id.itemContent);
            contentView.setTypeface(PedometerUtils.getIconTypeface());
            timeView = (TextView) v.findViewById(R.id.itemTime);
            locationView = (TextView) v.findViewById(R.id.travelTitle);
            zanView = (TextView) v.findViewById(R.id.zanBtn);
            commentView = (TextView) v.findViewById(R.id.commentBtn);
            photoView = (SimpleDraweeView) v.findViewById(R.id.userPhoto);
            // Shows the first photo of the album, set in onBindViewHolder.
            imageView = (SimpleDraweeView) v.findViewById(R.id.image1);
            zanView.setTypeface(PedometerUtils.getIconTypeface());
            commentView.setTypeface(PedometerUtils.getIconTypeface());
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onItemClick(v, getAdapterPosition());
            }
        }
    }

    /**
     * Registers no click listener, so taps on the profile row never reach OnItemClickListener.
     */
    class ProfileViewHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView photoView;
        private TextView nameView;
        private TextView stepView;
        private TextView distanceView;
        private TextView calorieView;

        public ProfileViewHolder(View v) {
            super(v);
            nameView = (TextView) v.findViewById(R.id.userName);
            stepView = (TextView) v.findViewById(R.id.tvStep);
            distanceView = (TextView) v.findViewById(R.id.tvDistance);
            calorieView = (TextView) v.findViewById(R.id.tvCalorie);
            photoView = (SimpleDraweeView) v.findViewById(R.id.userPhoto);
        }
    }
}
