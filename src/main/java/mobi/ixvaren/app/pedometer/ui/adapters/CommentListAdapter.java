/*
 * Backs a ListView that mixes four row kinds held as CommentItem: photo rows (type 0), comment
 * rows (type 1), and rows of types 2 and 3 whose views are built elsewhere and bound through an
 * AdBinder. getView picks the row builder from CommentItem.type. Photo and comment rows reuse
 * recycled views through holders kept in the view tag, while type 2 and 3 rows always return the
 * item's own view. Comment rows wire their like and delete buttons to server calls. A successful
 * like updates the comment in place and refreshes this adapter; delete results are only posted as
 * EventBus events for a subscriber to act on. The caller's comments list is read on every call,
 * and buildReplyQuote scans all of it to find the comment being quoted.
 */
package mobi.ixvaren.app.pedometer.ui.adapters;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.facebook.drawee.view.SimpleDraweeView;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

import mobi.ixvaren.app.pedometer.PedoApp;
import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.ad.AdBinder;
import mobi.ixvaren.app.pedometer.beans.CommentBean;
import mobi.ixvaren.app.pedometer.beans.DialogVariable;
import mobi.ixvaren.app.pedometer.beans.PhotoData;
import mobi.ixvaren.app.pedometer.beans.WbJsonObject;
import mobi.ixvaren.app.pedometer.events.CmZanCountEvent;
import mobi.ixvaren.app.pedometer.events.CommentAfterDelEvent;
import mobi.ixvaren.app.pedometer.events.DownloadServerErrorEvent;
import mobi.ixvaren.app.pedometer.events.NetworkInvalidEvent;
import mobi.ixvaren.app.pedometer.sqlite.GpsLocation;
import mobi.ixvaren.app.pedometer.ui.listeners.ScaleClickListener;
import mobi.ixvaren.app.pedometer.utils.AppUtils;
import mobi.ixvaren.app.pedometer.utils.FormatUtils;
import mobi.ixvaren.app.pedometer.utils.JsonUtils;
import mobi.ixvaren.app.pedometer.utils.MapUtils;
import mobi.ixvaren.app.pedometer.utils.PedoUtils;
import mobi.ixvaren.app.pedometer.utils.ProgressListener;

public class CommentListAdapter extends BaseAdapter {
    private Activity activity;
    private List<CommentItem> comments;
    /**
     * Prefix joined with each photo's imagePath by PedoUtils.buildBaseUrl to form the image URI.
     */
    private String basePath;
    /**
     * Sent with the comment id when deleting, so the server knows which trip the comment belongs
     * to.
     */
    private long tripId;

    /**
     * One list row. type selects which fields matter: photo for 0, comment for 1, and view plus
     * callback for the other types.
     */
    public static class CommentItem {
        private PhotoData photo;
        private CommentBean comment;
        private int type;

        public CommentItem(PhotoData photo) {
            this.photo = photo;
            this.type = 0;
        }

        public CommentItem(CommentBean comment) {
            this.comment = comment;
            this.type = 1;
        }

        private AdBinder callback;
        private View view;

        /**
         * Constructor for rows with a prebuilt view. callback stays null until setAdView is
         * called, so showAd does nothing before then.
         */
        public CommentItem(int type, View view) {
            this.view = view;
            this.type = type;
        }

        /**
         * Called on each getView for this row, so the binder runs again every time the row is
         * shown.
         */
        private void showAd() {
            if (callback != null) {
                callback.bind(view);
            }
        }

        public CommentBean getComment() {
            return comment;
        }

        public int getType() {
            return type;
        }

        public void setAdView(View view, AdBinder callback) {
            this.view = view;
            this.callback = callback;
        }
    }

    public CommentListAdapter(
            Activity activity,
            long tripId,
            List<CommentItem> comments,
            String basePath) {
        this.activity = activity;
        this.comments = comments;
        this.basePath = basePath;
        this.tripId = tripId;
    }

    @Override
    public int getViewTypeCount() {
        // Must cover every type a CommentItem can carry (0 to 3), because ListView needs
        // getItemViewType to return a value below this count.
        return 4;
    }

    @Override
    public int getCount() {
        return comments.size();
    }

    @Override
    public Object getItem(int position) {
        return comments.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when the list is changed.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return comments.get(position).type;
    }

    private View getPhotoView(final CommentItem item, View v) {
        final PhotoData photo = item.photo;
        PhotoViewHolder holder = null;

        // Inflates a fresh layout when there is no view to reuse or when the reused view holds
        // some other holder type; otherwise it reuses the cached holder.
        if (v == null || !(v.getTag() instanceof PhotoViewHolder)) {
            v = LayoutInflater.from(activity).inflate(R.layout.comment_list_photo_item, null);

            holder = new PhotoViewHolder();

            holder.titleView = (TextView) v.findViewById(R.id.text_title);
            holder.typeView = (TextView) v.findViewById(R.id.text_type);
            holder.typeView.setTypeface(PedoUtils.getIconTypeface());

            holder.goView = (TextView) v.findViewById(R.id.text_go);
            holder.goView.setTypeface(PedoUtils.getIconTypeface());
            holder.distanceView = (TextView) v.findViewById(R.id.text_distance);

            holder.photo = (SimpleDraweeView) v.findViewById(R.id.image);

            holder.descView = (TextView) v.findViewById(R.id.text_info);

            holder.hintView = (TextView) v.findViewById(R.id.text_delete);
            holder.hintView.setTypeface(PedoUtils.getIconTypeface());

            v.setTag(holder);

            // The type and hint views are hidden once, at inflation, and no later bind makes them
            // visible.
            holder.typeView.setVisibility(View.GONE);
            holder.hintView.setVisibility(View.GONE);
        } else {
            holder = ((PhotoViewHolder) v.getTag());
        }

        // Distance and the go label are filled in on every bind, but only if a current location
        // exists.
        GpsLocation currentLoc = PedoApp.getInstance().getLastLocation();
        if (currentLoc != null) {
            String dist = "";

            // Coordinates count as present only when both are positive. For example, 31.2/121.5
            // gets a distance and the go label, while 0/0 or any negative value gets an empty
            // distance and a cleared go label.
            if (photo.latitude > 0 && photo.longitude > 0) {
                dist = "距您" + MapUtils.formatDistance(
                        new LatLng(currentLoc.latitude, currentLoc.longitude),
                        new LatLng(photo.latitude, photo.longitude));
                holder.goView.setText(
                        activity.getString(R.string.icon_fa_location_arrow) + "去这里");
            } else {
                holder.goView.setText("");
            }

            holder.distanceView.setText(dist);
        }

        String title = photo.title;

        if (title == null || title.length() == 0) {
            holder.titleView.setVisibility(View.GONE);
        } else {
            holder.titleView.setVisibility(View.VISIBLE);
            holder.titleView.setText(photo.title == null || photo.title.length() == 0
                    ? "" : photo.title);
        }

        holder.descView.setText(photo.desc);

        // The image URI is the basePath prefix combined with the photo's relative imagePath.
        holder.photo.setImageURI(PedoUtils.buildBaseUrl(basePath, photo.imagePath));

        // A new listener is attached on each bind so that it always refers to the item currently
        // shown in this reused row.
        holder.goView.setOnClickListener(new ScaleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    PhotoData photo = item.photo;

                    // decodeBd09 takes longitude first. Its result is passed to Amap, while the
                    // Baidu fallback gets the photo's original coordinates as strings.
                    MapUtils.CoordinatePair pair = MapUtils.decodeBd09(
                            photo.longitude,
                            photo.latitude);

                    // 先尝试高德地图导航
                    if (!MapUtils.openAmap(
                            activity,
                            activity.getResources().getString(R.string.route_name),
                            pair.latitude,
                            pair.longitude)) {
                        // 再尝试百度地图导航
                        if (!MapUtils.openBaiduMap(activity,
                                photo.latitude + "", photo.longitude + "")) {
                            PedoUtils.showToast(activity, "使用该功能需要安装百度地图或者高德地图", Toast.LENGTH_LONG);
                        }
                    }
                } catch (Exception e) {
                    // An exception from either launch attempt ends up here and shows one generic
                    // failure toast.
                    PedoUtils.showToast(activity, "启动外部导航应用失败", Toast.LENGTH_LONG);
                }
            }
        }));

        return v;
    }

    private String buildReplyQuote(CommentBean comment) {
        if (comment.isAppendReplyTo()) {
            for (CommentItem item : comments) {
                if (item.getType() == 1) {
                    if (item.getComment().getId() == comment.getReplyId()) {
                        return " //@"
                                + item.getComment().getFromUser().getName()
                                + "："
                                + FormatUtils.truncate(item.getComment().getComments(), 30);
                    }
                }
            }
        }

        return "";
    }

    private View getCommentView(final int position, View v) {
        // position indexes the shared list directly. The delete handler below captures this value.
        final CommentBean comment = comments.get(position).comment;
        CommentViewHolder holder = null;

        if (v == null || !(v.getTag() instanceof CommentViewHolder)) {
            v = LayoutInflater.from(activity).inflate(R.layout.comment_list_comment_item, null);

            holder = new CommentViewHolder();

            holder.avatar = (SimpleDraweeView) v.findViewById(R.id.avatar);
            holder.nameView = (TextView) v.findViewById(R.id.text_name);
            holder.zanView = (TextView) v.findViewById(R.id.text_zan);
            holder.contentView = (TextView) v.findViewById(R.id.text_content);
            holder.timeView = (TextView) v.findViewById(R.id.text_time);
            holder.replyButton = (TextView) v.findViewById(R.id.text_star);
            holder.iconView = (TextView) v.findViewById(R.id.icon_avatar);
            holder.iconView.setTypeface(PedoUtils.getIconTypeface());

            holder.deleteView = (TextView) v.findViewById(R.id.text_delete);

            holder.firstReplyView = (TextView) v.findViewById(R.id.text_first_reply);
            holder.moreRepliesView = (TextView) v.findViewById(R.id.text_more_replies);
            holder.replyContainer = v.findViewById(R.id.reply_area);

            holder.zanView.setTypeface(PedoUtils.getIconTypeface());
            // This initial label is always overwritten by the like-count logic further down in the
            // same bind.
            holder.zanView.setText(activity.getResources()
                    .getString(R.string.icon_fa_thumbs_o_up) + " 赞");

            v.setTag(holder);
        } else {
            holder = ((CommentViewHolder) v.getTag());
        }

        holder.avatar.setImageURI(comment.getFromUser().getPhoto());

        // A single listener serves both the avatar and the name, and opens the author's home page.
        ScaleClickListener listener = new ScaleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PedoUtils.openUserHome(activity, comment.getFromUser());
            }
        });

        holder.avatar.setOnClickListener(listener);
        holder.nameView.setOnClickListener(listener);

        holder.nameView.setText(comment.getFromUser().getName());
        // Displayed text is the comment followed by the reply quote, or by nothing when there is
        // no quote.
        holder.contentView.setText(comment.getComments()
                + "" + buildReplyQuote(comment));
        holder.timeView.setText(comment.getCreateAt());

        // The reply area shows only when a first reply exists. The "view all N" link appears only
        // when the count is above 1: a count of 3 shows the link with 3, and a count of 1 hides
        // it.
        if (comment.getFirstReply() != null) {
            holder.replyContainer.setVisibility(View.VISIBLE);
            holder.firstReplyView.setText(comment.getFirstReply());

            if (comment.getReplyCount() > 1) {
                holder.moreRepliesView.setVisibility(View.VISIBLE);
                holder.moreRepliesView.setText("查看全部"
                        + comment.getReplyCount() + "条评论");
            } else {
                holder.moreRepliesView.setVisibility(View.GONE);
            }
        } else {
            holder.replyContainer.setVisibility(View.GONE);
        }

        // A positive count replaces the label with the number. For example, 5 shows the icon
        // followed by " 5", and 0 shows the icon followed by the "赞" label.
        if (comment.getZanCount() > 0) {
            holder.zanView.setText(activity.getResources()
                    .getString(R.string.icon_fa_thumbs_o_up) + " " + comment.getZanCount());
        } else {
            holder.zanView.setText(activity.getResources()
                    .getString(R.string.icon_fa_thumbs_o_up) + " 赞");
        }

        holder.zanView.setOnClickListener(new ScaleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 请先登录
                if (!PedoUtils.requireLogin(activity)) {
                    // The like request is sent only when requireLogin returns false.
                    PedoUtils.likeTravelComment(comment.getId(),
                            new ProgressListener() {
                                public void onProgress(int status, String response) {
                                    // Status 1 means a response arrived. ret 1 copies zan_count
                                    // into the comment and refreshes the list; ret 0 or -1 (also
                                    // -1 when ret is absent) shows a toast; other ret values and
                                    // unparseable responses do nothing. Any other status posts
                                    // DownloadServerErrorEvent.
                                    if (status == 1) {
                                        WbJsonObject json = JsonUtils.parse(response);
                                        if (json != null) {
                                            int ret = json.getInt("ret", -1);
                                            switch (ret) {
                                                case 1:
                                                    comment.setZanCount(json.getInt("zan_count", 0));
                                                    notifyDataSetChanged();
                                                    break;
                                                case 0:
                                                    PedoUtils.showToast(activity, "已经赞过", Toast.LENGTH_SHORT);
                                                    break;
                                                case -1:
                                                    PedoUtils.showToast(activity, "赞失败", Toast.LENGTH_SHORT);
                                                    break;
                                            }
                                        }
                                    } else {
                                        EventBus.getDefault().post(new DownloadServerErrorEvent());
                                    }
                                }
                            });
                }
            }
        }));

        // The delete control is visible only on rows where isPoster is true.
        if (comment.isPoster()) {
            holder.deleteView.setVisibility(View.VISIBLE);
        } else {
            holder.deleteView.setVisibility(View.GONE);
        }

        int replyCount = comment.getReplyCount();

        // With replies the button shows the count inside a rounded border, for example " 2 回复 ".
        // Without replies it shows plain text and its background is cleared.
        if (replyCount > 0) {
            holder.replyButton.setText(" " + replyCount + " 回复 ");
            holder.replyButton.setBackgroundResource(R.drawable.round_border);
        } else {
            holder.replyButton.setText("回复");
            holder.replyButton.setBackground(null);
        }

        holder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for confirmation before deleting; the deletion runs from the listener
                // handed to AppUtils.buildDialog.
                DialogVariable variable = new DialogVariable();

                variable.msgStr = "确认删除此评论？";

                AppUtils.buildDialog(activity, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PedoUtils.deleteTravelComment(tripId, comment.getId(), new ProgressListener() {
                            @Override
                            public void onProgress(int status, String response) {
                                // On success this posts the new comment and like totals, then
                                // CommentAfterDelEvent with the position captured at bind time.
                                // This adapter does not remove the row itself. Status -1 is
                                // reported as a network problem, and any other status as a server
                                // error.
                                if (status == 1) {
                                    WbJsonObject json = JsonUtils.parse(response);
                                    if (json != null) {
                                        EventBus.getDefault().post(new CmZanCountEvent(
                                                json.getInt("cm_count", 0),
                                                json.getInt("zan_count", 0)));
                                        EventBus.getDefault().post(new CommentAfterDelEvent(position));
                                    }
                                } else if (status == -1) {
                                    EventBus.getDefault().post(new NetworkInvalidEvent());
                                } else {
                                    EventBus.getDefault().post(new DownloadServerErrorEvent());
                                }
                            }
                        });
                    }
                }, null, variable);
            }
        });

        return v;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        // Types 2 and 3 ignore the recycled view and return the item's own view. Type 0 and any
        // other value fall through to the photo row.
        int type = getItemViewType(position);
        CommentItem item = comments.get(position);

        switch (type) {
            case 1:
                return getCommentView(position, v);
            case 2:
            case 3:
                item.showAd();
                return item.view;
        }

        return getPhotoView(item, v);
    }

    /**
     * Cached in the row view's tag so that rebinding skips findViewById.
     */
    static class PhotoViewHolder {
        TextView titleView;
        TextView typeView;
        TextView distanceView;
        TextView goView;
        TextView descView;
        TextView hintView;
        SimpleDraweeView photo;
    }

    static class CommentViewHolder {
        TextView nameView;
        TextView zanView;
        TextView replyButton;
        TextView deleteView;
        TextView contentView;
        TextView timeView;
        TextView iconView;
        TextView moreRepliesView;
        TextView firstReplyView;
        View replyContainer;
        SimpleDraweeView avatar;
    }
}
