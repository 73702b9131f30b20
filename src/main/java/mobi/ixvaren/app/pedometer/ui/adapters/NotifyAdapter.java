/*
 * Renders a list of NotifyBean notifications in a RecyclerView, choosing one of four holder
 * layouts from each item's target type. getItemViewType turns the target type into a view type,
 * onCreateViewHolder inflates the matching holder, and onBindViewHolder fills it by checking the
 * holder's class, so those three mappings must stay in step. Taps on a sender's name or avatar
 * open that user's home page. Taps elsewhere on a row go to the ItemClickListener set through
 * setOnItemClickListener, with the holder's current adapter position. The list passed to the
 * constructor is kept and read on every count, type and bind call.
 */
package mobi.ixvaren.app.pedometer.ui.adapters;

import android.app.Activity;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.Date;
import java.util.List;

import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.beans.NotifyBean;
import mobi.ixvaren.app.pedometer.ui.listeners.ScaleClickListener;
import mobi.ixvaren.app.pedometer.utils.DateUtils;
import mobi.ixvaren.app.pedometer.utils.FormatUtils;
import mobi.ixvaren.app.pedometer.utils.PedoUtils;

public class NotifyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Optional row-tap callback. Each holder's onClick checks it for null, so rows do nothing
     * until one is set, and because it is read at tap time it can be set or replaced at any point.
     */
    private ItemClickListener listener;
    private List<NotifyBean> notifications;
    /**
     * Used to inflate layouts, read string resources and open the sender's home page.
     */
    private Activity activity;

    public void setOnItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    public NotifyAdapter(Activity activity, List<NotifyBean> notifications) {
        this.activity = activity;
        this.notifications = notifications;
    }

    // entries from before today show the date, today's entries only the time
    private String formatTime(long createAt) {
        String time = "";
        try {
            Date date = DateUtils.toDate(createAt);
            // Midnight at the start of the current day by the device clock. A notice from 23:50
            // yesterday falls before it and shows as a month-day date, while one from 08:05 today
            // shows as 08:05.
            Date sameDayStart = DateUtils.startOfDay(DateUtils.toDate(System.currentTimeMillis()));
            if (date.before(sameDayStart)) {
                time = DateUtils.format(date, "M月d日");
            } else {
                time = DateUtils.format(date, "HH:mm");
            }

        } catch (Exception e) {

        }
        // Any exception from converting or formatting is swallowed, so the row shows an empty time
        // instead of failing the bind.
        return time;
    }

    @Override
    public int getItemCount() {
        return notifications.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final NotifyBean notifyBean = notifications.get(position);
        // One listener per bind, shared by the name and avatar views, so both open the home page
        // of this row's sender. It captures this bean rather than a position, and
        // ScaleClickListener wraps the plain click handler.
        ScaleClickListener listener = new ScaleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PedoUtils.openUserHome(activity, notifyBean.getFromUser());
            }
        });
        // The branch is picked by holder class, which onCreateViewHolder chose from the view type.
        // Any holder that is not a comment, theme or travel holder falls to the final UpdateHolder
        // cast.
        if (holder instanceof CommentHolder) {
            CommentHolder h = (CommentHolder) holder;
            h.nameView.setText(notifyBean.getFromUser().getName());
            // A "zan" entry shows the icon string resource instead of its text, drawn with the
            // icon typeface the holder set on contentView. Other entries show the content passed
            // through FormatUtils.truncate with a limit of 40.
            h.contentView.setText("zan".equals(notifyBean.getLb()) ? activity.getResources().getString(R.string.text_icon_zan) : FormatUtils.truncate(notifyBean.getContent(), 40));
            h.timeView.setText(formatTime(notifyBean.getCreateAt()));
            // The target's comment text goes through the same truncate call with a smaller limit
            // of 30.
            h.commentView.setText(FormatUtils.truncate(notifyBean.getTargetBean().getComment(), 30));
            // The extra-likes line appears only for a positive count; for example, 3 is put into
            // the text. Zero or less hides it with GONE, which also resets the line on a recycled
            // row.
            if (notifyBean.getZanMore() > 0) {
                h.zanCountView.setVisibility(View.VISIBLE);
                h.zanCountView.setText("还有" + notifyBean.getZanMore() + "人点赞 >");
            } else {
                h.zanCountView.setVisibility(View.GONE);
            }
            h.avatarView.setImageURI(notifyBean.getFromUser().getPhoto());
            // Visibility is set both ways on every bind, so a recycled row never keeps the badge
            // of an earlier item.
            h.unreadBadge.setVisibility(notifyBean.isNewed() ? View.VISIBLE : View.GONE);
            h.nameView.setOnClickListener(listener);
            h.avatarView.setOnClickListener(listener);
        } else if (holder instanceof ThemeHolder) {
            ThemeHolder h = (ThemeHolder) holder;
            h.nameView.setText(notifyBean.getFromUser().getName());
            h.contentView.setText("zan".equals(notifyBean.getLb()) ? activity.getResources().getString(R.string.text_icon_zan) : FormatUtils.truncate(notifyBean.getContent(), 40));
            h.timeView.setText(formatTime(notifyBean.getCreateAt()));
            h.themeView.setText("主题：" + notifyBean.getTargetBean().getThemeName());

            h.avatarView.setImageURI(notifyBean.getFromUser().getPhoto());
            h.unreadBadge.setVisibility(notifyBean.isNewed() ? View.VISIBLE : View.GONE);

            if (notifyBean.getZanMore() > 0) {
                h.zanCountView.setVisibility(View.VISIBLE);
                h.zanCountView.setText("还有" + notifyBean.getZanMore() + "人点赞 >");
            } else {
                h.zanCountView.setVisibility(View.GONE);
            }

            h.nameView.setOnClickListener(listener);
            h.avatarView.setOnClickListener(listener);
        } else if (holder instanceof TravelHolder) {
            TravelHolder h = (TravelHolder) holder;
            h.nameView.setText(notifyBean.getFromUser().getName());
            h.contentView.setText("zan".equals(notifyBean.getLb()) ? activity.getResources().getString(R.string.text_icon_zan) : FormatUtils.truncate(notifyBean.getContent(), 40));
            h.timeView.setText(formatTime(notifyBean.getCreateAt()));
            h.unreadBadge.setVisibility(notifyBean.isNewed() ? View.VISIBLE : View.GONE);
            // The travel subtitle puts the album location on a second line, under its prefix.
            h.subtitleView.setText("行摄相册：\n" + notifyBean.getTargetBean().getTravelLocation());
            h.avatarView.setImageURI(notifyBean.getFromUser().getPhoto());
            h.nameView.setOnClickListener(listener);
            h.avatarView.setOnClickListener(listener);
            if (notifyBean.getZanMore() > 0) {
                h.zanCountView.setVisibility(View.VISIBLE);
                h.zanCountView.setText("还有" + notifyBean.getZanMore() + "人点赞 >");
            } else {
                h.zanCountView.setVisibility(View.GONE);
            }
            String path = notifyBean.getTargetBean().getTravelPhoto();
            // A null photo list clears the image. Otherwise only the first comma-separated entry is
            // used, passed with sizes 330 and 247.
            if (path != null) {
                h.travelPhotoView.setImageURI(PedoUtils.buildPageUrl(notifyBean.getTargetBean().getPhotoPath(), path.split(",")[0], "330", "247"));
            } else {
                // The cast picks the Uri overload, since a bare null would match more than one
                // setImageURI signature. Clearing the image keeps a recycled row from showing an
                // earlier photo.
                h.travelPhotoView.setImageURI((Uri) null);
            }


        } else {
            // Update rows have no sender, so no name, avatar, likes or home-page listener is set.
            // The title shows the target's update revision after a version prefix.
            UpdateHolder h = (UpdateHolder) holder;
            h.titleView.setText("有更新版本 V" + notifyBean.getTargetBean().getUpdateRevision());
            h.timeView.setText(formatTime(notifyBean.getCreateAt()));
            h.themeView.setText("主题：" + notifyBean.getTargetBean().getThemeName());
            h.unreadBadge.setVisibility(notifyBean.isNewed() ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public int getItemViewType(int position) {
        NotifyBean notifyBean = notifications.get(position);
        // The target type is used directly as the view type, so RecyclerView only recycles holders
        // between items that share a target type.
        return notifyBean.getTargetBean().getTargetType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Types 0 and 1 share the comment layout, and 2 and 3 get the theme and travel layouts.
        // Every other value, negatives included, gets an UpdateHolder built on the theme layout.
        if (viewType == 0 || viewType == 1) {
            return new CommentHolder(LayoutInflater.from(activity).inflate(R.layout.item_notify_comment, parent, false));
        } else if (viewType == 2) {
            return new ThemeHolder(LayoutInflater.from(activity).inflate(R.layout.item_notify_theme, parent, false));
        } else if (viewType == 3) {
            return new TravelHolder(LayoutInflater.from(activity).inflate(R.layout.item_notify_travel, parent, false));
        }
        return new UpdateHolder(LayoutInflater.from(activity).inflate(R.layout.item_notify_theme, parent, false));
    }

    /**
     * Row-tap callback. The position is the holder's adapter position at tap time, which
     * RecyclerView reports as NO_POSITION for a row that is being removed.
     */
    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Holder for update notices. It looks up views in the theme layout, hides the sender parts and
     * forwards row taps to the adapter's listener.
     */
    class UpdateHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView titleView;
        private TextView timeView;
        private TextView unreadBadge;

        public UpdateHolder(View itemView) {
            super(itemView);

            titleView = (TextView) itemView.findViewById(R.id.contentTextView);
            titleView.setTypeface(PedoUtils.getIconTypeface());
            timeView = (TextView) itemView.findViewById(R.id.timeTextView);
            unreadBadge = (TextView) itemView.findViewById(R.id.bubble_view);
            unreadBadge.setTypeface(PedoUtils.getIconTypeface());

            TextView themeView = (TextView) itemView.findViewById(R.id.themeTextView);
            this.themeView = themeView;

            TextView zanCountView = (TextView) itemView.findViewById(R.id.zanCountView);
            // update notices reuse the theme layout without sender avatar and name
            itemView.findViewById(R.id.avatarView).setVisibility(View.INVISIBLE);

            // Unlike the avatar, which keeps its space while invisible, the name view is taken out
            // of the layout.
            itemView.findViewById(R.id.nameTextView).setVisibility(View.GONE);

            itemView.setOnClickListener(this);
        }

        private TextView themeView;

        @Override
        public void onClick(View v) {
            if (listener != null) {
                // The position is read at tap time, so it matches the list order when the tap
                // happens.
                listener.onItemClick(v, getAdapterPosition());
            }
        }
    }

    /**
     * Holder for theme notices. It caches the sender, content, time, badge, theme and likes views
     * of the theme layout and forwards row taps to the adapter's listener.
     */
    class ThemeHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView nameView;
        private TextView contentView;
        private TextView timeView;
        private TextView unreadBadge;
        private TextView themeView;
        private SimpleDraweeView avatarView;
        private TextView zanCountView;

        public ThemeHolder(View view) {
            super(view);

            nameView = (TextView) view.findViewById(R.id.nameTextView);
            contentView = (TextView) view.findViewById(R.id.contentTextView);
            // contentView and unreadBadge use the icon typeface so that icon strings, such as the
            // "zan" one, draw as glyphs.
            contentView.setTypeface(PedoUtils.getIconTypeface());
            timeView = (TextView) view.findViewById(R.id.timeTextView);
            unreadBadge = (TextView) view.findViewById(R.id.bubble_view);
            unreadBadge.setTypeface(PedoUtils.getIconTypeface());

            themeView = (TextView) view.findViewById(R.id.themeTextView);


            zanCountView = (TextView) view.findViewById(R.id.zanCountView);
            avatarView = (SimpleDraweeView) view.findViewById(R.id.avatarView);

            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onItemClick(v, getAdapterPosition());
            }
        }
    }


    /**
     * Holder for travel-album notices. Besides the sender views, it holds a subtitle and the cover
     * image that shows the first album photo.
     */
    class TravelHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView nameView;
        private TextView contentView;
        private TextView timeView;
        private TextView unreadBadge;
        private TextView subtitleView;
        private SimpleDraweeView avatarView;
        private TextView zanCountView;
        private SimpleDraweeView travelPhotoView;

        public TravelHolder(View view) {
            super(view);

            nameView = (TextView) view.findViewById(R.id.nameTextView);
            contentView = (TextView) view.findViewById(R.id.contentTextView);
            contentView.setTypeface(PedoUtils.getIconTypeface());
            timeView = (TextView) view.findViewById(R.id.timeTextView);
            unreadBadge = (TextView) view.findViewById(R.id.bubble_view);
            unreadBadge.setTypeface(PedoUtils.getIconTypeface());

            subtitleView = (TextView) view.findViewById(R.id.subtitleTextView);


            zanCountView = (TextView) view.findViewById(R.id.zanCountView);
            avatarView = (SimpleDraweeView) view.findViewById(R.id.avatarView);
            travelPhotoView = (SimpleDraweeView) view.findViewById(R.id.coverImageView);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onItemClick(v, getAdapterPosition());
            }
        }
    }

    /**
     * Holder for comment notices, used for target types 0 and 1, where commentView shows the
     * commented text.
     */
    class CommentHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView nameView;
        private TextView contentView;
        private TextView timeView;
        private TextView unreadBadge;
        private TextView commentView;
        private SimpleDraweeView avatarView;
        private TextView zanCountView;

        public CommentHolder(View view) {
            super(view);

            nameView = (TextView) view.findViewById(R.id.nameTextView);
            contentView = (TextView) view.findViewById(R.id.contentTextView);
            contentView.setTypeface(PedoUtils.getIconTypeface());
            timeView = (TextView) view.findViewById(R.id.timeTextView);
            unreadBadge = (TextView) view.findViewById(R.id.bubble_view);
            unreadBadge.setTypeface(PedoUtils.getIconTypeface());

            commentView = (TextView) view.findViewById(R.id.commentTextView);


            zanCountView = (TextView) view.findViewById(R.id.zanCountView);
            avatarView = (SimpleDraweeView) view.findViewById(R.id.avatarView);

            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onItemClick(v, getAdapterPosition());
            }
        }
    }
}
