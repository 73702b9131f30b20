/*
 * Fills a ListView with mixed ListItem rows: skin previews (type 0), comments (TYPE_COMMENT), and
 * ad rows whose views come ready-made. getView picks the binding by row type. Comment rows show
 * user info, a reply summary and a like button; the poster also gets a delete button. The results
 * of like and delete requests are shown as toasts, stored, or published as EventBus events for
 * other code. Skin rows size a SkinPreviewControl from screen metrics computed once in the
 * constructor, then load its background from the bundled package, a downloaded local file or the
 * network, with gif and mp4 downloads run as delayed tasks on a Handler. Delayed tasks and image
 * callbacks hold soft references and do nothing once their targets have been reclaimed.
 */
package mobi.ixvaren.app.pedometer.ui.adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.List;

import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.ad.AdBinder;
import mobi.ixvaren.app.pedometer.beans.CommentBean;
import mobi.ixvaren.app.pedometer.beans.DialogVariable;
import mobi.ixvaren.app.pedometer.beans.SkinData;
import mobi.ixvaren.app.pedometer.beans.WbJsonObject;
import mobi.ixvaren.app.pedometer.controls.SkinPreviewControl;
import mobi.ixvaren.app.pedometer.events.CmZanCountEvent;
import mobi.ixvaren.app.pedometer.events.CommentAfterDelEvent;
import mobi.ixvaren.app.pedometer.events.DownloadServerErrorEvent;
import mobi.ixvaren.app.pedometer.events.NetworkInvalidEvent;
import mobi.ixvaren.app.pedometer.image.ImageCallback;
import mobi.ixvaren.app.pedometer.image.ImageLoader;
import mobi.ixvaren.app.pedometer.ui.listeners.ScaleClickListener;
import mobi.ixvaren.app.pedometer.utils.AppUtils;
import mobi.ixvaren.app.pedometer.utils.JsonUtils;
import mobi.ixvaren.app.pedometer.utils.PedoUtils;
import mobi.ixvaren.app.pedometer.utils.ProgressListener;
import mobi.ixvaren.app.pedometer.utils.FormatUtils;

public class SkinCommentAdapter extends BaseAdapter {
    private String feedId;
    private Activity activity;
    /**
     * Bound to the looper of the thread that constructs the adapter; scheduleMediaLoad posts its
     * delayed downloads here, so they run on that thread.
     */
    private Handler handler = new Handler();
    private List<ListItem> items;

    /**
     * Defaults only; caculate() replaces them in the constructor before any row is bound.
     */
    private int previewWidth = 480;
    private int previewHeight = 640;

    private float fontZoomFactor = 1.0f;
    private OnSkinLongClickListener skinLongClickListener;

    public SkinCommentAdapter(Activity activity, String feedId, List<ListItem> items) {
        this.activity = activity;
        this.items = items;
        this.feedId = feedId;
        caculate();
    }

    /**
     * Fits the preview into the screen height minus 200dp, keeps the screen's aspect ratio, then
     * adds 35dp of width. On a 1080x1920 screen with dpToPx scaling by 3: height 1920-600=1320,
     * ratio 0.6875, width 742+105=847, and fontZoomFactor 847/1080≈0.784.
     */
    private void caculate() {
        int width = AppUtils.getDisplayMetrics2(activity).widthPixels;
        int rawHeight = AppUtils.getDisplayMetrics2(activity).heightPixels;

        previewHeight = rawHeight - AppUtils.dpToPx(activity, 200.0f);

        float prvRate = previewHeight * 1.0f / rawHeight;
        previewWidth = (int) (prvRate * width);
        previewWidth += AppUtils.dpToPx(activity, 35.0f);
        // Preview text is scaled by the same ratio that the preview width bears to the screen
        // width.
        fontZoomFactor = previewWidth * 1.0f / width;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // The skin and comment constructors give 0 and 1; ad rows take whatever type they are
        // built with, which must stay below the 4 declared in getViewTypeCount.
        return items.get(position).type;
    }

    @Override
    public int getViewTypeCount() {
        return 4;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        ListItem listItem = items.get(position);

        View view = null;
        if (type == ListItem.TYPE_COMMENT) {
            view = getCommentView(position, convertView);
        } else if (type == ListItem.TYPE_BIG_AD || type == ListItem.TYPE_MINI_AD) {
            // Ad rows ignore convertView and return the view stored on the item; the ad is bound
            // into it again on each call when a binder is set.
            listItem.attachAd();
            view = listItem.cachedView;
        } else {
            // Every type other than the comment and the two ad types, including 0, is drawn as a
            // skin.
            view = getSkinView(listItem, convertView);
        }
        return view;
    }

    private View getCommentView(int position, View convertView) {
        View view;
        final CommentViewHolder holder;
        final CommentBean comment = items.get(position).comment;
        // The tag check makes sure only a view built for a comment is reused.
        if (convertView == null || !(convertView.getTag() instanceof CommentViewHolder)) {
            //this stuff is inflated only if a view can't be reused
            view = LayoutInflater.from(activity).inflate(R.layout.simple_comment, null);
            holder = new CommentViewHolder();
            holder.avatar = (SimpleDraweeView) view.findViewById(R.id.avatar);
            holder.userName = (TextView) view.findViewById(R.id.user_name);
            holder.likeButton = (TextView) view.findViewById(R.id.like_btn);
            holder.content = (TextView) view.findViewById(R.id.content);
            holder.createTime = (TextView) view.findViewById(R.id.create_time);
            holder.replyCountText = (TextView) view.findViewById(R.id.reply_text);
            holder.headerText = (TextView) view.findViewById(R.id.header_text);
            holder.headerText.setTypeface(PedoUtils.getIconTypeface());
            // 添加删除按钮的初始化
            holder.deleteButton = (TextView) view.findViewById(R.id.delete_text);
            holder.firstReplyText = (TextView) view.findViewById(R.id.first_reply_text);

            holder.moreRepliesText = (TextView) view.findViewById(R.id.more_replies_text);
            holder.replyBlock = view.findViewById(R.id.reply_block);

            holder.likeButton.setTypeface(PedoUtils.getIconTypeface());
            // A default label; the bind below overwrites it according to the like count.
            holder.likeButton.setText(activity.getResources().getString(R.string.icon_thumbs_o_up) + " 赞");
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (CommentViewHolder) convertView.getTag();
        }

        holder.avatar.setImageURI(comment.getFromUser().getPhoto());
        holder.userName.setText(comment.getFromUser().getName());
        // A quoted snippet of the replied-to comment is appended when the comment asks for one;
        // see getReplyToUserName.
        holder.content.setText(comment.getComments() + getReplyToUserName(comment));

        holder.createTime.setText(comment.getCreateAt());

        // One listener serves both the avatar and the name and opens the author's home page.
        ScaleClickListener clickListener = new ScaleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PedoUtils.openUserHome(activity, comment.getFromUser());
            }
        });
        holder.avatar.setOnClickListener(clickListener);
        holder.userName.setOnClickListener(clickListener);

        // The first reply is shown inline. The "view all" line appears only for two or more
        // replies: a count of 3 shows it with 3, a count of 1 hides it.
        if (comment.getFirstReply() != null) {

            holder.replyBlock.setVisibility(View.VISIBLE);
            holder.firstReplyText.setText(comment.getFirstReply());

            if (comment.getReplyCount() > 1) {
                holder.moreRepliesText.setVisibility(View.VISIBLE);
                holder.moreRepliesText.setText("查看全部" + comment.getReplyCount() + "条评论");
            } else {
                holder.moreRepliesText.setVisibility(View.GONE);
            }

        } else {
            holder.replyBlock.setVisibility(View.GONE);
        }

        // A count of 0 or less shows the generic label instead of a number.
        if (comment.getZanCount() > 0) {
            holder.likeButton.setText(activity.getResources().getString(R.string.icon_thumbs_o_up)
                                       + " " + comment.getZanCount());
        } else {
            holder.likeButton.setText(activity.getResources().getString(R.string.icon_thumbs_o_up) + " 赞");
        }
        holder.likeButton.setOnClickListener(new ScaleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PedoUtils.requireLogin(activity)) {
                    return;
                }
                PedoUtils.likeThemeComment(comment.getId(), new ProgressListener() {
                    @Override
                    public void onProgress(int state, String message) {
                        // State 1 means the request completed; any other state is posted as a
                        // server error.
                        if (state == 1) {
                            //成功
                            WbJsonObject resp = JsonUtils.parse(message);
                            int ret = -1;
                            if (resp != null) {
                                ret = resp.getInt("ret", -1);
                                // A ret of -1, which is also the value when the field is missing,
                                // and a ret of 0 only show a toast. A ret of 1 stores the server's
                                // new zan_count and redraws the list. Other values, or a body that
                                // can't be parsed, change nothing.
                                switch (ret) {
                                    case -1:
                                        PedoUtils.showToast(activity, "赞失败", Toast.LENGTH_SHORT);
                                        break;
                                    case 0:
                                        PedoUtils.showToast(activity, "已经赞过", Toast.LENGTH_SHORT);
                                        break;
                                    case 1:
                                        // The count is kept on the CommentBean, so later rebinds
                                        // of this row show it.
                                        comment.setZanCount(resp.getInt("zan_count", 0));
                                        notifyDataSetChanged();//重置UI视图
                                        break;
                                }
                            }//end of if

                        } else {
                            //服务器错误
                            EventBus.getDefault().post(new DownloadServerErrorEvent());
                        }//end of if(state == 1)
                    }//end of onProgress
                });
            }
        }));

        // Delete appears only when isPoster() is true. Otherwise the button is hidden and its
        // listener cleared, so a recycled view can't delete another comment.
        if (comment.isPoster()) {
            holder.deleteButton.setVisibility(View.VISIBLE);
            holder.deleteButton.setOnClickListener(new ScaleClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 第一步：构造提示信息
                    // 第二步：传递给构建对话框函数，传递一个"确定按钮"的函数
                    // 第三步：实现删除请求 如果连接成功，则获取json数据，抛出CmZanCountEvent, CommentAfterDelEvent事件
                    DialogVariable dialogVariable = new DialogVariable();
                    dialogVariable.msgStr = "确认删除此评论？";
                    // The delete request is sent only from the dialog's confirm action.
                    AppUtils.buildDialog(activity, (x, y) -> {
                        PedoUtils.deleteThemeComment(feedId, comment.getId(), new ProgressListener() {
                            @Override
                            public void onProgress(int state, String message) {
                                // On success the adapter leaves its own list unchanged. It posts
                                // the new comment and like counts and the row position taken at
                                // bind time, so a subscriber can remove the row and notify the
                                // adapter. State -1 is posted as a network failure, and other
                                // states as a server error.
                                if (state == 1) {
                                    //抛出消息对象
                                    //1.删除请求已经成功。
                                    WbJsonObject jsonObject = JsonUtils.parse(message);
                                    if (jsonObject != null) {
                                        EventBus.getDefault().post(new CmZanCountEvent(jsonObject.getInt("cm_count", 0),
                                                        jsonObject.getInt("zan_count", 0)));
                                        EventBus.getDefault().post(new CommentAfterDelEvent(position));
                                    }
                                } else if (state == -1) {
                                    EventBus.getDefault().post(new NetworkInvalidEvent());
                                } else {
                                    EventBus.getDefault().post(new DownloadServerErrorEvent());
                                }
                            }
                        });
                    }, null, dialogVariable);

                }
            }));
        } else {
            holder.deleteButton.setVisibility(View.GONE);
            holder.deleteButton.setOnClickListener(null);
        }

        // Counts above 0 are shown with the number on a tag background; 0 shows plain reply text
        // and also clears any background left on a recycled view.
        int replyCount = comment.getReplyCount();
        if (replyCount > 0) {
            holder.replyCountText.setText(" " + replyCount + " 回复 ");
            holder.replyCountText.setBackgroundResource(R.drawable.smalltag);
        } else {
            holder.replyCountText.setText("回复");
            holder.replyCountText.setBackground(null);
        }

        return view;
    }

    private View getSkinView(ListItem listItem, View convertView) {
        View view;
        SkinViewHolder holder;
        final SkinData skinData = listItem.skin;
        // The same reuse rule as for comments: only a view tagged with a SkinViewHolder is reused.
        if (convertView == null || !(convertView.getTag() instanceof SkinViewHolder)) {
            //this stuff is inflated only if a view can't be reused
            view = LayoutInflater.from(activity).inflate(R.layout.skin_preview_item, null);
            holder = new SkinViewHolder();
            holder.preview = (SkinPreviewControl) view.findViewById(R.id.sk_image);
            holder.descView = (TextView) view.findViewById(R.id.sk_desc);
            holder.nameView = (TextView) view.findViewById(R.id.sk_name);
            view.findViewById(R.id.download_size);
            // Attached once at inflation, this listener reads the adapter field at the moment of
            // the press, so a listener set later still takes effect. Returning false reports the
            // long press as not consumed.
            holder.preview.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (skinLongClickListener != null) {
                        skinLongClickListener.onSkinLongClick();
                    }
                    return false;
                }
            });
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (SkinViewHolder) convertView.getTag();
        }

        // A missing or empty name hides the name line.
        if (skinData == null || skinData.getName() == null || skinData.getName().length() <= 0) {
            holder.nameView.setVisibility(View.GONE);
        } else {
            holder.nameView.setVisibility(View.VISIBLE);
            holder.nameView.setText(skinData.getName());
        }

        holder.descView.setText(skinData.getDesc());
        applySkin(holder, skinData, listItem.bundled);

        return view;
    }

    /**
     * Applies the precomputed size and the skin's colours, then loads a background only when
     * getBackground() is at least 1. Gif and mp4 skins come from the bundled .skin package or from
     * a local file in the skin directory. When neither the file nor a pending download exists,
     * they show a remote cover image and schedule a delayed download. Any other image type loads a
     * still bitmap through ImageLoader.
     */
    private void applySkin(SkinViewHolder viewHolder, SkinData skinData, boolean bundled) {
        SkinPreviewControl previewControl = viewHolder.preview;
        // The cast assumes the preview's parent is a RelativeLayout; any other parent's params
        // would throw ClassCastException.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) previewControl.getLayoutParams();
        layoutParams.height = previewHeight;
        layoutParams.width = previewWidth;
        previewControl.setLayoutParams(layoutParams);
        previewControl.invalidate();

        previewControl.setMainBgColor(skinData.getMainBgColor());
        previewControl.setContentColor(skinData.getContentColor());

        previewControl.setRingBgColor(skinData.getRingBgColor());
        previewControl.setRingStepColor(skinData.getRingStepColor());
        previewControl.setRingRunColor(skinData.getRingRunColor());

        previewControl.setBar2Color(skinData.getBar2Color());
        previewControl.setBar3Color(skinData.getBar3Color());
        previewControl.setMedalColor(skinData.getMedalColor());

        previewControl.setFontZoomFactor(fontZoomFactor);

        // The view's background is replaced by a rounded drawable built from the main and content
        // colours.
        previewControl.setBackground(PedoUtils.roundedDrawable(10,
                skinData.getMainBgColor(), skinData.getContentColor(), 4));

        if (skinData.getBackground() >= 1) {
            if ("gif".equalsIgnoreCase(skinData.getImage_type())) {
                try {
                    if (bundled) {
                        // A bundled gif is read from the packaged file named
                        // packageName.revision.skin, for example "pkg.3.skin".
                        InputStream inputStream = PedoUtils.openSkinGifStream(skinData.getPackageName() + "." +
                                                       skinData.getRevision() + ".skin");
                        previewControl.setPhotoFromStream(inputStream, skinData.getImage_width(), skinData.getImage_height());
                    } else {
                        String documentDir = solid.ren.skinlibrary.utils.SkinFileUtils.getSkinDir(activity);
                        String gifPath = documentDir + File.separator + skinData.getPackageName() + ".gif";
                        File ttsFile = new File(gifPath);

                        // While a download for this package is pending nothing is loaded, which
                        // also keeps a second download from being scheduled.
                        boolean pendingDownload = PedoUtils.hasPendingDownload(skinData.getPackageName());

                        if (ttsFile.exists() || pendingDownload) {
                            if (pendingDownload) {
                                // 暂时不做处理
                            } else {
                                previewControl.setPhotoFromPath(gifPath, skinData.getImage_width(),
                                        skinData.getImage_height());
                            }
                        } else {
                            if (!pendingDownload) {
                                // The control is tagged with the package name before the download
                                // is scheduled, and the cover image is shown in the meantime.
                                previewControl.setTag(skinData.getPackageName());
                                previewControl.setMusicCover(0, "http://api.skins.example:10080/tp" + File.separator +
                                        skinData.getPackageName() + ".jpg");
                                // mediaType 1 makes MediaLoadTask download a gif; 2 selects the
                                // mp4 download.
                                scheduleMediaLoad(activity, previewControl, skinData, 1);
                            }
                        }
                    }
                } catch (Exception ex) {

                }
            } else if ("mp4".equalsIgnoreCase(skinData.getImage_type())) {
                try {
                    if (bundled) {
                        // Mp4 skins go through the same three cases as gif ones but hand the
                        // control a file path instead of a stream.
                        previewControl.setPhotoFromFile(PedoUtils.extractMp4Path(skinData.getPackageName() + "." +
                                                                 skinData.getRevision() + ".skin"));
                    } else {
                        String documentDir = solid.ren.skinlibrary.utils.SkinFileUtils.getSkinDir(activity);
                        String gifPath = documentDir + File.separator + skinData.getPackageName() + ".mp4";
                        File ttsFile = new File(gifPath);

                        boolean pendingDownload = PedoUtils.hasPendingDownload(skinData.getPackageName());

                        if (ttsFile.exists() || pendingDownload) {
                            if (pendingDownload) {
                                // 暂时不做处理
                            } else {
                                previewControl.setPhotoFromFile(gifPath);
                            }
                        } else {
                            if (!pendingDownload) {
                                previewControl.setTag(skinData.getPackageName());
                                previewControl.setMusicCover(0, "http://api.skins.example:10080/tp" + File.separator +
                                        skinData.getPackageName() + ".jpg");
                                scheduleMediaLoad(activity, previewControl, skinData, 2);
                            }
                        }

                    }
                } catch (Exception ex) {

                }
            } else {
                final SkinPreviewControl control = previewControl;
                // A still background loads as a bitmap, and the callback holds the control only
                // softly.
                ImageCallback callback = new SkinImageCallback(control);

                if (bundled) {
                    ImageLoader.getInstance().loadSkinImage(skinData.getPackageName(), callback);
                } else {
                    ImageLoader.getInstance().loadImage(control, "http://api.skins.example:10080/tp" + File.separator +
                            skinData.getPackageName() + ".jpg", callback);
                }

            }
        }
    }

    private String getReplyToUserName(CommentBean comment) {
        if (comment.isAppendReplyTo()) {
            for (ListItem item : items) {
                if (item.getType() == ListItem.TYPE_COMMENT && item.getComment().getId() == comment.getReplyId()) {
                    return " //@" + item.getComment().getFromUser().getName() + ":"
                            + FormatUtils.truncate(item.getComment().getComments(), 10);
                }
            }
        }
        return "";
    }

    public void setOnSkinLongClickListener(OnSkinLongClickListener skinLongClickListener) {
        this.skinLongClickListener = skinLongClickListener;
    }

    /**
     * A delayed download job from scheduleMediaLoad. It skips the work if any soft reference has
     * been cleared by the time it runs. mediaType 1 downloads a gif skin and 2 an mp4 skin; other
     * values do nothing.
     */
    private static class MediaLoadTask implements Runnable {
        private SoftReference<Activity> activityRef;
        private SoftReference<SkinPreviewControl> controlRef;
        private SoftReference<SkinData> dataRef;

        private int mediaType;

        public MediaLoadTask(Activity activity, SkinPreviewControl control, SkinData skinData, int mediaType) {
            this.activityRef = new SoftReference<>(activity);
            this.controlRef = new SoftReference<>(control);
            this.dataRef = new SoftReference<>(skinData);

            this.mediaType = mediaType;
        }

        @Override
        public void run() {
            if (activityRef.get() == null || controlRef.get() == null || dataRef.get() == null) {
                return;
            }

            if (mediaType == 1) {
                PedoUtils.downloadGifSkin(activityRef.get(), dataRef.get(), controlRef.get());
            } else if (mediaType == 2) {
                PedoUtils.downloadMp4Skin(activityRef.get(), dataRef.get(), controlRef.get());
            }
        }
    }

    private void scheduleMediaLoad(Activity activity, SkinPreviewControl control, SkinData skinData, int mediaType) {
        // The download starts 500 ms after binding instead of inside getView.
        handler.postDelayed(new MediaLoadTask(activity, control, skinData, mediaType), 500);
    }

    /**
     * Sets the loaded bitmap on the control, or clears it with null on error, unless the control
     * has been reclaimed.
     */
    private static class SkinImageCallback implements ImageCallback {
        private SoftReference<SkinPreviewControl> control;

        public SkinImageCallback(SkinPreviewControl control) {
            this.control = new SoftReference<>(control);
        }

        @Override
        public void onSuccess(Bitmap bitmap) {
            if (control.get() != null) {
                control.get().setPhoto(bitmap);
            }
        }

        @Override
        public void onError(String errMessage) {
            if (control.get() != null) {
                control.get().setPhoto(null);
            }
        }
    }

    /**
     * One list row. Which fields are filled depends on the constructor: skin rows have type 0 plus
     * skin and bundled, comment rows have TYPE_COMMENT plus comment, and ad rows have the given
     * type plus a cached view, to which setAd can add an AdBinder.
     */
    public static class ListItem {
        private View cachedView;
        private CommentBean comment;
        private SkinData skin;
        private int type;
        private AdBinder adBinder;

        private boolean bundled;

        public final static int TYPE_COMMENT = 1;
        public final static int TYPE_MINI_AD = 2;
        public final static int TYPE_BIG_AD = 3;

        public ListItem(SkinData skin, boolean bundled) {
            this.skin = skin;
            this.bundled = bundled;
            this.type = 0;
        }

        /**
         * Called from getView each time the ad row is drawn; without a binder the cached view is
         * returned unchanged.
         */
        private void attachAd() {
            if (adBinder != null) {
                adBinder.bind(cachedView);
            }
        }

        public CommentBean getComment() {
            return comment;
        }

        public int getType() {
            return type;
        }

        public void setSkin(SkinData skin) {
            this.skin = skin;
        }

        public void setAd(View cachedView, AdBinder adBinder) {
            this.cachedView = cachedView;
            this.adBinder = adBinder;
        }

        public ListItem(int type, View cachedView) {
            this.cachedView = cachedView;
            this.type = type;
        }

        public ListItem(CommentBean comment) {
            this.comment = comment;
            this.type = TYPE_COMMENT;
        }
    }

    public interface OnSkinLongClickListener {
        void onSkinLongClick();
    }

    static class SkinViewHolder {
        SkinPreviewControl preview;
        TextView descView;
        TextView nameView;
    }

    static class CommentViewHolder {
        SimpleDraweeView avatar;
        TextView userName;
        TextView likeButton;
        TextView content;
        TextView deleteButton;
        TextView createTime;
        TextView replyCountText;
        TextView headerText;
        TextView firstReplyText;
        TextView moreRepliesText;
        View replyBlock;
    }
}
