/*
 * Backs a list that mixes photo entries, comments and prebuilt views for one travel record. Each
 * FeedItem carries a type: 1 binds a comment row with like, reply and delete controls; 2 and 3
 * return the item's own attached view after running its refresher; 0 and any other value go to the
 * photo binder, which shows distance and a navigation button. Photo and comment rows reuse
 * convertView only when its tag holds the matching holder class. A like result updates the comment
 * and redraws the list here, while delete results and failures are posted as EventBus events for
 * other code to act on.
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

import java.util.List;

import mobi.ixvaren.app.pedometer.PedoApp;
import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.ad.ViewClickListener;
import mobi.ixvaren.app.pedometer.beans.CommentBean;
import mobi.ixvaren.app.pedometer.beans.DialogVariable;
import mobi.ixvaren.app.pedometer.beans.PhotoData;
import mobi.ixvaren.app.pedometer.beans.WbJsonObject;
import mobi.ixvaren.app.pedometer.events.CmZanCountEvent;
import mobi.ixvaren.app.pedometer.events.CommentAfterDelEvent;
import mobi.ixvaren.app.pedometer.events.DownloadServerErrorEvent;
import mobi.ixvaren.app.pedometer.events.NetworkInvalidEvent;
import mobi.ixvaren.app.pedometer.sqlite.GpsLocation;
import mobi.ixvaren.app.pedometer.ui.animation.ScaleClickListener;
import mobi.ixvaren.app.pedometer.utils.FormatUtils;
import mobi.ixvaren.app.pedometer.utils.JsonUtils;
import mobi.ixvaren.app.pedometer.utils.MapUtils;
import mobi.ixvaren.app.pedometer.utils.PedoHelper;
import mobi.ixvaren.app.pedometer.utils.PedometerUtils;
import mobi.ixvaren.app.pedometer.utils.StatusCallback;

import org.greenrobot.eventbus.EventBus;

public class TravelFeedAdapter extends BaseAdapter {
    private Activity activity;
    /**
     * Held by reference from the caller; getView indexes into it by position, and buildReplyQuote
     * scans all of it.
     */
    private List<FeedItem> items;
    private String baseUrl;
    /**
     * Sent with each delete request together with the comment id.
     */
    private long travelId;

    public TravelFeedAdapter(Activity activity, long travelId, List<FeedItem> items, String baseUrl) {
        super();
        this.activity = activity;
        this.items = items;
        this.baseUrl = baseUrl;
        this.travelId = travelId;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so an id changes whenever items are inserted or removed
        // before it.
        return i;
    }

    @Override
    public int getViewTypeCount() {
        // ListView needs getItemViewType to return a value below this count, so FeedItem types
        // must stay within 0 to 3.
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getType();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        final FeedItem item = items.get(position);
        switch (type) {
            case 1:
                return bindCommentItem(position, convertView);
            case 2:
            case 3:
                // These items own their view, so convertView is ignored; refresh lets the attached
                // listener update that view before the same instance is returned.
                item.refresh();
                return item.view;
            default:
                return bindPhotoItem(item, convertView);
        }
    }

    private View bindPhotoItem(final FeedItem item, View convertView) {
        final PhotoData data = item.photo;
        PhotoViewHolder holder;
        // The tag check stops a recycled comment row or a prebuilt view from being reused here;
        // such a view is replaced by a fresh inflation.
        if (convertView == null || !(convertView.getTag() instanceof PhotoViewHolder)) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.travel_comment_photo_item, null);
            holder = new PhotoViewHolder();
            holder.titleText = (TextView) convertView.findViewById(R.id.itemTitle);
            holder.editButton = (TextView) convertView.findViewById(R.id.editBtn);
            holder.editButton.setTypeface(PedometerUtils.getIconTypeface());
            holder.naviButton = (TextView) convertView.findViewById(R.id.naviBtn);
            holder.naviButton.setTypeface(PedometerUtils.getIconTypeface());
            holder.naviDesc = (TextView) convertView.findViewById(R.id.naviDesc);
            holder.imageView = (SimpleDraweeView) convertView.findViewById(R.id.image1);
            holder.descText = (TextView) convertView.findViewById(R.id.itemDesc);
            holder.delButton = (TextView) convertView.findViewById(R.id.delBtn);
            holder.delButton.setTypeface(PedometerUtils.getIconTypeface());
            convertView.setTag(holder);
            // Edit and delete are hidden once at inflation, and no bind shows them again.
            holder.editButton.setVisibility(View.GONE);
            holder.delButton.setVisibility(View.GONE);
        } else {
            holder = (PhotoViewHolder) convertView.getTag();
        }
        // The distance text and navigation label are set on every bind, but only when the device
        // location is known. With a known location but a non-positive coordinate, both are set
        // to an empty string.
        GpsLocation location = PedoApp.getInstance().getLastLocation();
        String desc = "";
        if (location != null) {
            if (data.latitude > 0 && data.longitude > 0) {
                desc = "距您" + MapUtils.formatDistance(new LatLng(location.latitude, location.longitude),
                    new LatLng(data.latitude, data.longitude));
                holder.naviButton.setText(activity.getString(R.string.iconfont_distance) + "去这里");
            } else {
                holder.naviButton.setText("");
            }
            holder.naviDesc.setText(desc);
        }
        // A title that is null or empty hides the title view instead of leaving a blank line.
        if (data.title != null && data.title.length() > 0) {
            holder.titleText.setVisibility(View.VISIBLE);
            holder.titleText.setText(data.title != null && data.title.length() != 0 ? data.title : "");
        } else {
            holder.titleText.setVisibility(View.GONE);
        }
        holder.descText.setText(data.desc);
        // The stored image path is joined to baseUrl before the drawee loads it.
        holder.imageView.setImageURI(PedometerUtils.buildPageUrl(baseUrl, data.imagePath));
        // A new listener is set on every bind so that the click reads this item's photo and not
        // one left over from the view's earlier use.
        holder.naviButton.setOnClickListener(new ScaleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    PhotoData data = item.photo;
                    // decodeBd09 takes longitude first. Amap gets the converted pair. Baidu is
                    // tried only if Amap returns false, and it gets the stored coordinates as
                    // strings. If both return false, a toast asks for either app to be installed.
                    MapUtils.CoordinatePair geo = MapUtils.decodeBd09(data.longitude, data.latitude);

                    if (!MapUtils.openAmap(activity, activity.getResources().getString(R.string.app_name), geo.latitude, geo.longitude)) {
                        if (!MapUtils.openBaiduMap(activity, data.latitude + "",
                            data.longitude + "")) {
                            PedometerUtils.showToast(activity, "使用该功能需要安装百度地图或者高德地图", Toast.LENGTH_LONG);
                        }
                    }
                } catch (Exception e) {
                    // An exception from the conversion or either launch call ends here with a
                    // failure toast instead of leaving the click handler.
                    PedometerUtils.showToast(activity, "启动外部导航应用失败", Toast.LENGTH_LONG);
                }
            }
        }));
        return convertView;
    }

    private View bindCommentItem(final int position, View convertView) {
        final CommentBean comment = items.get(position).comment;
        CommentViewHolder holder;
        // Same tag check as for photos: a recycled photo row or prebuilt view is replaced rather
        // than cast.
        if (convertView == null || !(convertView.getTag() instanceof CommentViewHolder)) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.comment_item, null);
            holder = new CommentViewHolder();
            holder.avatar = (SimpleDraweeView) convertView.findViewById(R.id.userPhoto);
            holder.userName = (TextView) convertView.findViewById(R.id.commentUser);
            holder.zanButton = (TextView) convertView.findViewById(R.id.zanBtn);
            holder.contentText = (TextView) convertView.findViewById(R.id.commentContent);
            holder.timeText = (TextView) convertView.findViewById(R.id.timeLabel);
            holder.replyButton = (TextView) convertView.findViewById(R.id.actBtn);
            holder.dotLabel = (TextView) convertView.findViewById(R.id.dot);
            holder.dotLabel.setTypeface(PedometerUtils.getIconTypeface());
            holder.deleteButton = (TextView) convertView.findViewById(R.id.delBtn);
            holder.firstReplyText = (TextView) convertView.findViewById(R.id.firstReply);
            holder.replyCountLabel = (TextView) convertView.findViewById(R.id.replyLabel);
            holder.replyArea = convertView.findViewById(R.id.replyArea);
            holder.zanButton.setTypeface(PedometerUtils.getIconTypeface());
            // This first label is always replaced during the bind by the like-count block further
            // down.
            holder.zanButton.setText(activity.getResources().getString(R.string.iconfont_zan) + " 赞");
            convertView.setTag(holder);
        } else {
            holder = (CommentViewHolder) convertView.getTag();
        }
        holder.avatar.setImageURI(comment.getFromUser().getPhoto());
        // One listener serves both the avatar and the name, and both open the comment author's
        // home page.
        ScaleClickListener clickListener = new ScaleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PedometerUtils.openUserHome(activity, comment.getFromUser());
            }
        });

        holder.avatar.setOnClickListener(clickListener);
        holder.userName.setOnClickListener(clickListener);

        holder.userName.setText(comment.getFromUser().getName());
        // Appends a quote of the comment being replied to when that comment is present in this
        // list; otherwise nothing is added.
        holder.contentText.setText(comment.getComments() + buildReplyQuote(comment));
        holder.timeText.setText(comment.getCreateAt());

        // The reply preview shows only when a first reply exists, and the "view all" label needs
        // more than one reply: a replyCount of 3 shows "查看全部3条评论", while a count of 1 hides the
        // label.
        if (comment.getFirstReply() != null) {
            holder.replyArea.setVisibility(View.VISIBLE);
            holder.firstReplyText.setText(comment.getFirstReply());
            if (comment.getReplyCount() > 1) {
                holder.replyCountLabel.setVisibility(View.VISIBLE);
                holder.replyCountLabel.setText("查看全部" + comment.getReplyCount() + "条评论");
            } else {
                holder.replyCountLabel.setVisibility(View.GONE);
            }
        } else {
            holder.replyArea.setVisibility(View.GONE);
        }
        // A like count of 5 gives the icon followed by " 5"; zero or a negative count falls back
        // to the icon and the word label.
        if (comment.getZanCount() > 0) {
            holder.zanButton.setText(activity.getResources().getString(R.string.iconfont_zan) + " " + comment.getZanCount());
        } else {
            holder.zanButton.setText(activity.getResources().getString(R.string.iconfont_zan) + " 赞");
        }
        holder.zanButton.setOnClickListener(new ScaleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The like is sent only when requireLogin returns false; a true result skips the
                // request.
                if (!PedometerUtils.requireLogin(activity)) {
                    PedometerUtils.likeTravelComment(comment.getId(), new StatusCallback() {
                        @Override
                        public void onStatus(int state, String result) {
                            // State 1 means a response body arrived; every other state is reported
                            // as a server error event.
                            if (state == 1) {
                                WbJsonObject json = JsonUtils.parse(result);
                                if (json != null) {
                                    // ret 1 stores the server's new count and redraws the list; 0
                                    // means the user already liked it; -1, which is also the
                                    // default when ret is missing, shows a failure toast; any
                                    // other value is ignored.
                                    switch (json.getInt("ret", -1)) {
                                        case 1:
                                            comment.setZanCount(json.getInt("zan_count", 0));
                                            notifyDataSetChanged();
                                            break;
                                        case 0:
                                            PedometerUtils.showToast(activity, "已经赞过", Toast.LENGTH_SHORT);
                                            break;
                                        case -1:
                                            PedometerUtils.showToast(activity, "赞失败", Toast.LENGTH_SHORT);
                                            break;
                                        default:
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
        // The delete button is shown only when isPoster is true.
        if (comment.isPoster()) {
            holder.deleteButton.setVisibility(View.VISIBLE);
        } else {
            holder.deleteButton.setVisibility(View.GONE);
        }
        int replyCount = comment.getReplyCount();
        // With 2 replies the button reads " 2 回复 " on a bordered background; with none it shows
        // the plain label and has its background cleared.
        if (replyCount > 0) {
            holder.replyButton.setText(" " + replyCount + " 回复 ");
            holder.replyButton.setBackgroundResource(R.drawable.border_selected);
        } else {
            holder.replyButton.setText("回复");
            holder.replyButton.setBackground(null);
        }
        // The delete request is sent from the dialog's click listener, so nothing is removed until
        // that dialog button is pressed.
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogVariable variable = new DialogVariable();
                variable.msgStr = "确认删除此评论？";
                PedoHelper.showCustomDialog(activity, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        PedometerUtils.deleteTravelComment(travelId, comment.getId(), new StatusCallback() {
                            @Override
                            public void onStatus(int state, String result) {
                                // On success this adapter changes nothing itself: the new counts
                                // and the deleted position are posted as events, so a subscriber
                                // must drop the item and refresh. The position is the one captured
                                // at this bind. State -1 is reported as a network problem and any
                                // other failure as a server error.
                                if (state == 1) {
                                    WbJsonObject json = JsonUtils.parse(result);
                                    if (json != null) {
                                        EventBus.getDefault().post(new CmZanCountEvent(json.getInt("cm_count", 0),
                                            json.getInt("zan_count", 0)));
                                        EventBus.getDefault().post(new CommentAfterDelEvent(position));
                                    }
                                } else if (state == -1) {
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
        return convertView;
    }

    /**
     * Runs only when isAppendReplyTo is true and scans the whole list for the first comment whose
     * id equals this comment's replyId. A match gives " //@" plus that author's name, a full-width
     * colon and the comment text passed through FormatUtils.truncate with 30. No match returns an
     * empty string. Each comment bind scans the full list, so the cost grows with the list length.
     */
    private String buildReplyQuote(CommentBean comment) {
        if (comment.isAppendReplyTo()) {
            for (FeedItem item : items) {
                // The type is checked first so that photo and view items, whose comment field is
                // null, are never dereferenced.
                if (item.getType() == 1 && item.getComment().getId() == comment.getReplyId()) {
                    return " //@" + item.getComment().getFromUser().getName() + "：" +
                        FormatUtils.truncate(item.getComment().getComments(), 30);
                }
            }
        }
        return "";
    }

    /**
     * Child views of one inflated photo row, kept in the row's tag so that rebinding skips
     * findViewById.
     */
    static class PhotoViewHolder {
        TextView titleText, editButton, naviButton, naviDesc;
        SimpleDraweeView imageView;
        TextView descText;
        TextView delButton;
    }

    /**
     * Child views of one inflated comment row, kept in the row's tag for reuse.
     */
    static class CommentViewHolder {
        SimpleDraweeView avatar;
        TextView userName, zanButton, contentText, timeText, replyButton;
        View replyArea;
        TextView firstReplyText, replyCountLabel, dotLabel;
        TextView deleteButton;
    }

    /**
     * One list entry. Each constructor fills different fields: a photo with type 0, a comment with
     * type 1, or a view with a type chosen by the caller. The outer adapter reads the private
     * fields directly.
     */
    public static class FeedItem {
        private PhotoData photo;
        private CommentBean comment;
        private View view;
        private ViewClickListener refresher;
        private int type;

        public FeedItem(PhotoData photo) {
            this.photo = photo;
            this.type = 0;
        }

        public FeedItem(CommentBean comment) {
            this.comment = comment;
            this.type = 1;
        }

        /**
         * getView returns this view as it is only for types 2 and 3.
         */
        public FeedItem(int type, View view) {
            this.view = view;
            this.type = type;
        }

        public int getType() {
            return this.type;
        }

        /**
         * Replaces the view and sets the listener that refresh calls each time the item is
         * displayed.
         */
        public void attach(View view, ViewClickListener listener) {
            this.view = view;
            this.refresher = listener;
        }

        public CommentBean getComment() {
            return this.comment;
        }

        /**
         * Passes the stored view to the listener's onClick; with no listener attached it does
         * nothing.
         */
        private void refresh() {
            if (refresher != null)
                refresher.onClick(view);
        }
    }
}
