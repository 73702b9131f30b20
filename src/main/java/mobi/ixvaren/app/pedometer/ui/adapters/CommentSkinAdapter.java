/*
 * Feeds a list view with a mixed list of entries, each being a comment, an ad view or a skin
 * preview, and picks the row kind from the entry's type code. getView sends comments to a recycled
 * holder that wires user-link, like and delete handlers. Ad entries fire their attached listener
 * and return their ready-made view. Skins are drawn into a SkinPreviewControl whose size is
 * computed from the screen once, in the constructor. Like results are written back into the
 * comment bean and the list is refreshed, while delete results and errors go out as EventBus
 * events for the host screen. Remote GIF and MP4 previews not yet on disk are loaded after a 500
 * ms delay through a Handler.
 */
package mobi.ixvaren.app.pedometer.ui.adapters;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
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
import mobi.ixvaren.app.pedometer.ad.ViewClickListener;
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
import mobi.ixvaren.app.pedometer.ui.animation.ScaleClickListener;
import mobi.ixvaren.app.pedometer.utils.FormatUtils;
import mobi.ixvaren.app.pedometer.utils.JsonUtils;
import mobi.ixvaren.app.pedometer.utils.PedoHelper;
import mobi.ixvaren.app.pedometer.utils.PedometerUtils;
import mobi.ixvaren.app.pedometer.utils.StatusCallback;

/**
 * 用于显示评论列表
 */
public class CommentSkinAdapter extends BaseAdapter {
    /**
     * The caller's list is stored as is, not copied, so later edits to it show up only after
     * notifyDataSetChanged.
     */
    private List<CommentOrSkinItem> items;
    private Activity activity;
    /**
     * These defaults are replaced by computePreviewSize before any row is bound.
     */
    private int previewWidth = 640;
    private int previewHeight = 480;
    private Handler handler = new Handler();
    private int selectedPosition = -1;
    /**
     * Sent with delete requests. Like requests do not use it.
     */
    private String accessToken;
    /**
     * Ratio of preview height to screen width, given to every preview so its text scales with the
     * shrunken layout.
     */
    private float fontZoomFactor = 1.0f;
    private OnPreviewLongClickListener previewLongClickListener;

    public CommentSkinAdapter(Activity act, String token, List<CommentOrSkinItem> list) {
        this.activity = act;
        this.items = list;
        this.accessToken = token;
        // Must run before the first getView, because applySkinToViews reads previewWidth,
        // previewHeight and fontZoomFactor.
        computePreviewSize();
    }

    public void setOnPreviewLongClickListener(OnPreviewLongClickListener l) {
        this.previewLongClickListener = l;
    }

    public interface OnPreviewLongClickListener {
        void onPreviewLongClick();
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
    public int getViewTypeCount() {
        // The list recycler expects getItemViewType to stay within 0..3, so every entry's type
        // code must fall in that range.
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).type;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Despite its name, this holds the row's view type, not a count.
        int count = getItemViewType(position);
        CommentOrSkinItem item = items.get(position);
        // 1 为评论，2、3 为广告视图，其余为皮肤
        switch (count) {
            case 1:
                return bindCommentItem(position, convertView);
            case 2:
            case 3:
                // Each time an ad row is shown, its bound listener is called with the ad view
                // before that same view is returned. The ad view is never recycled through
                // convertView.
                item.showAd();
                return item.view;
            default:
                return bindSkinItem(item, convertView);
        }
    }

    private View bindSkinItem(CommentOrSkinItem item, View convertView) {
        SkinViewHolder holder;
        View resultView;
        final SkinData skinItem = item.skin;
        // A recycled view is reused only if its tag is a SkinViewHolder. A recycled comment row
        // carries a CommentViewHolder tag, so it is inflated afresh.
        if (convertView == null || !(convertView.getTag() instanceof SkinViewHolder)) {
            resultView = LayoutInflater.from(activity).inflate(R.layout.theme_comment_skin_item, null);
            holder = new SkinViewHolder();
            holder.borderView = resultView.findViewById(R.id.previewBorder);
            holder.previewer = (SkinPreviewControl) resultView.findViewById(R.id.skinPreviewer);
            holder.descText = (TextView) resultView.findViewById(R.id.itemDesc);
            holder.nameText = (TextView) resultView.findViewById(R.id.themeName);

            holder.previewer.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (previewLongClickListener != null) {
                        previewLongClickListener.onPreviewLongClick();
                    }
                    // Returning false leaves the long press unconsumed, so the list's own
                    // long-press handling can still run after the listener.
                    return false;
                }
            });
            resultView.setTag(holder);
        } else {
            holder = (SkinViewHolder) convertView.getTag();
            resultView = convertView;
        }

        // The name row is hidden when the skin or its name is null or empty. Its visibility is set
        // in both branches because the holder is reused.
        if (skinItem != null && skinItem.getName() != null && skinItem.getName().length() > 0) {
            holder.nameText.setText(skinItem.getName());
            holder.nameText.setVisibility(View.VISIBLE);
        } else {
            holder.nameText.setVisibility(View.GONE);
        }

        holder.descText.setText(skinItem.getDesc());

        // Only the name and description are set here. Colors, size and image are applied in
        // applySkinToViews.
        applySkinToViews(holder, skinItem, item.isLocal);
        return resultView;
    }

    private View bindCommentItem(final int position, View convertView) {
        CommentViewHolder holder;
        View resultView;
        final CommentBean comment = items.get(position).comment;

        // Same reuse rule as skin rows: a convertView whose tag is a different holder type is
        // thrown away.
        if (convertView == null || !(convertView.getTag() instanceof CommentViewHolder)) {
            resultView = LayoutInflater.from(activity).inflate(R.layout.comment_item, null);
            holder = new CommentViewHolder();
            holder.userPhoto = (SimpleDraweeView) resultView.findViewById(R.id.userPhoto);
            holder.userName = (TextView) resultView.findViewById(R.id.commentUser);
            holder.zanButton = (TextView) resultView.findViewById(R.id.zanBtn);
            holder.contentText = (TextView) resultView.findViewById(R.id.commentContent);
            holder.timeText = (TextView) resultView.findViewById(R.id.timeLabel);
            holder.actionButton = (TextView) resultView.findViewById(R.id.actBtn);
            holder.dotLabel = (TextView) resultView.findViewById(R.id.dot);
            // The dot and like labels use the icon typeface so that iconfont string resources
            // render as glyphs.
            holder.dotLabel.setTypeface(PedometerUtils.getIconTypeface());
            holder.deleteButton = (TextView) resultView.findViewById(R.id.delBtn);
            holder.firstReplyText = (TextView) resultView.findViewById(R.id.firstReply);
            holder.replyCountText = (TextView) resultView.findViewById(R.id.replyLabel);
            holder.replyArea = resultView.findViewById(R.id.replyArea);

            holder.zanButton.setTypeface(PedometerUtils.getIconTypeface());
            holder.zanButton.setText(activity.getResources().getString(R.string.iconfont_zan) + " 赞");

            resultView.setTag(holder);
        } else {
            holder = (CommentViewHolder) convertView.getTag();
            resultView = convertView;
        }

        holder.userPhoto.setImageURI(comment.getFromUser().getPhoto());
        holder.userName.setText(comment.getFromUser().getName());
        // The body is the comment text followed by an optional quote of the comment it replies to,
        // or an empty string if there is none.
        holder.contentText.setText(comment.getComments() + buildReplyQuote(comment));
        holder.timeText.setText(comment.getCreateAt());

        // One scale-animated listener is shared by the photo and the name, and both open the
        // poster's home page.
        View.OnClickListener userLink = new ScaleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PedometerUtils.openUserHome(activity, comment.getFromUser());
            }
        });

        holder.userPhoto.setOnClickListener(userLink);
        holder.userName.setOnClickListener(userLink);
        //设置楼中楼
        if (comment.getFirstReply() != null) {
            holder.replyArea.setVisibility(View.VISIBLE);
            holder.firstReplyText.setText(comment.getFirstReply());
            if (comment.getReplyCount() > 1) {
                holder.replyCountText.setVisibility(View.VISIBLE);
                holder.replyCountText.setText("查看全部" + comment.getReplyCount() + "条评论");
            } else {
                holder.replyCountText.setVisibility(View.GONE);
            }
        } else {
            holder.replyArea.setVisibility(View.GONE);
        }

        // Both branches set the text so that a reused holder never keeps another comment's count.
        // A zanCount of 5 shows the icon followed by " 5", and 0 shows the icon followed by " 赞".
        if (comment.getZanCount() > 0) {
            holder.zanButton.setText(activity.getResources().getString(R.string.iconfont_zan) + " " + comment.getZanCount());
        } else {
            holder.zanButton.setText(activity.getResources().getString(R.string.iconfont_zan) + " 赞");
        }
        holder.zanButton.setOnClickListener(new ScaleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When requireLogin returns true, the click stops here and no request is sent.
                if (PedometerUtils.requireLogin(activity)) {
                    return;
                }
                PedometerUtils.likeThemeComment(comment.getId(), new StatusCallback() {
                    @Override
                    public void onStatus(int status, String msg) {
                        // A status of 1 means a reply body arrived. Its "ret" field picks the
                        // outcome: 1 is success with a new count, 0 is already liked, and -1 (also
                        // used when the field is missing) is failure. Any other ret value, or an
                        // unparsable body, does nothing.
                        if (status == 1) {
                            WbJsonObject obj = JsonUtils.parse(msg);
                            if (obj != null) {
                                switch (obj.getInt("ret", -1)) {
                                    case 1:
                                        // The bean is updated in place and the whole list is
                                        // re-bound, so the new count appears without reloading
                                        // comments.
                                        comment.setZanCount(obj.getInt("zan_count", 0));
                                        notifyDataSetChanged();
                                        break;
                                    case -1:
                                        PedometerUtils.showToast(activity, "赞失败", Toast.LENGTH_SHORT);
                                        break;
                                    case 0:
                                        PedometerUtils.showToast(activity, "已经赞过", Toast.LENGTH_SHORT);
                                        break;
                                }
                            }
                        } else {
                            // Any status other than 1 is reported only as a server error event. No
                            // toast is shown here.
                            EventBus.getDefault().post(new DownloadServerErrorEvent());
                        }
                    }
                });
            }
        }));

        // Only comments for which isPoster is true get a delete button.
        if (comment.isPoster()) {
            holder.deleteButton.setVisibility(View.VISIBLE);
            holder.deleteButton.setOnClickListener(new ScaleClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogVariable dv = new DialogVariable();
                    dv.msgStr = "确认删除此评论？";
                    // The delete request is sent only from the dialog's confirm listener. The null
                    // argument gives no handler to the other button.
                    PedoHelper.showCustomDialog(activity, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            PedometerUtils.deleteThemeComment(accessToken, comment.getId(), new StatusCallback() {
                                @Override
                                public void onStatus(int status, String msg) {
                                    if (status == 1) {
                                        WbJsonObject obj = JsonUtils.parse(msg);
                                        if (obj != null) {
                                            // The adapter does not remove the row itself. It posts
                                            // the server's new comment and like counts and then
                                            // the row position, and the host is expected to update
                                            // the list. The position is the one captured when this
                                            // row was bound.
                                            EventBus.getDefault().post(new CmZanCountEvent(obj.getInt("cm_count", 0), obj.getInt("zan_count", 0)));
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
                    }, null, dv);
                }
            }));
        } else {
            holder.deleteButton.setVisibility(View.GONE);
            // The listener is cleared so that a recycled row cannot delete the comment it showed
            // before.
            holder.deleteButton.setOnClickListener(null);
        }

        // With replies, the action button shows the count on a bordered background, e.g. " 2 回复 ".
        // Without replies, the background is removed and the text is just 回复.
        int replyCount = comment.getReplyCount();
        if (replyCount > 0) {
            holder.actionButton.setText(" " + replyCount + " 回复 ");
            holder.actionButton.setBackgroundResource(R.drawable.border_selected);
        } else {
            holder.actionButton.setText("回复");
            holder.actionButton.setBackground(null);
        }

        return resultView;
    }

    /**
     * Scans the whole list for a comment entry whose id equals this comment's replyId, and stops
     * at the first match. It appends " //@", the author's name, ":", and the target's text cut by
     * FormatUtils.truncate with a limit of 10. It returns an empty string when isAppendReplyTo is
     * false or no entry matches. The scan is linear in the list size on every bind.
     */
    private String buildReplyQuote(CommentBean replyComment) {
        StringBuilder quote = new StringBuilder();
        if (replyComment.isAppendReplyTo()) {
            for (CommentOrSkinItem item : items) {
                if (item.getType() == 1) {
                    if (item.getComment().getId() == replyComment.getReplyId()) {
                        quote.append(" //@");
                        quote.append(item.getComment().getFromUser().getName());
                        quote.append(":");
                        quote.append(FormatUtils.truncate(item.getComment().getComments(), 10));
                        break;
                    }
                }
            }
        }
        return quote.toString();
    }

    /**
     * Applies a skin to a preview in steps: size, colors, a rounded background built from the main
     * and content colors, then an image chosen by image type (GIF, MP4, or anything else as a
     * still) and by whether the skin is installed locally.
     */
    private void applySkinToViews(SkinViewHolder holder, SkinData data, boolean local) {
        SkinPreviewControl previewC = holder.previewer;

        // The cast requires the preview's parent in theme_comment_skin_item to be a
        // RelativeLayout.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) previewC.getLayoutParams();
        // Height takes previewWidth and width takes previewHeight. Because computePreviewSize
        // derives previewWidth from the screen height, the preview comes out taller than it is
        // wide.
        lp.height = previewWidth;
        lp.width = previewHeight;
        previewC.setLayoutParams(lp);
        previewC.invalidate();

        previewC.setMainBgColor(data.getMainBgColor());
        previewC.setContentColor(data.getContentColor());
        previewC.setRingBgColor(data.getRingBgColor());
        previewC.setRingStepColor(data.getRingStepColor());
        previewC.setRingRunColor(data.getRingRunColor());
        previewC.setBar2Color(data.getBar2Color());
        previewC.setBar3Color(data.getBar3Color());
        previewC.setMedalColor(data.getMedalColor());
        previewC.setFontZoomFactor(fontZoomFactor);

        Drawable dd = PedometerUtils.createRoundRectDrawable(10, data.getMainBgColor(), data.getContentColor(), 4);
        previewC.setBackground(dd);

        // A background value below 1 means there is no image, so the preview keeps only the colors
        // set above.
        if (data.getBackground() < 1) {
            return;
        }
        if ("gif".equalsIgnoreCase(data.getImage_type())) {
            try {
                if (local) {
                    // Installed skins read their GIF from the package file named
                    // packageName.revision.skin.
                    InputStream gifStream = PedometerUtils.openSkinGif(data.getPackageName() + "." + data.getRevision() + ".skin");
                    previewC.setPhotoFromStream(gifStream, data.getImage_width(), data.getImage_height());
                } else {
                    String skinPath = solid.ren.skinlibrary.utils.SkinFileUtils.getSkinDir(activity) + File.separator + data.getPackageName() + ".gif";
                    File skinFile = new File(skinPath);

                    boolean downloading = PedometerUtils.isDownloading(data.getPackageName());
                    // A downloaded GIF in the skin directory is used only when no download for
                    // that package is running. While a download is running, neither branch runs
                    // and the preview keeps what it already shows.
                    if (skinFile.exists() && !downloading) {
                        previewC.setPhotoFromPath(skinPath, data.getImage_width(), data.getImage_height());
                    } else if (!downloading) { //若本地没有下载，则延迟加载
                        // Otherwise the preview is tagged with the package name, shows a JPEG
                        // cover straight away, and schedules the full GIF download in mode 1.
                        previewC.setTag(data.getPackageName());
                        previewC.setMusicCover(0, "http://api.skins.example:10080/tp" + File.separator + data.getPackageName() + ".jpg");
                        loadPreviewLater(activity, previewC, data, 1);
                    }
                }
            } catch (Exception ed) {
                // 预览加载失败时忽略
            }
        } else if ("mp4".equalsIgnoreCase(data.getImage_type())) {
            try {
                if (local) {
                    // Installed MP4 skins are resolved to a file path from the same
                    // packageName.revision.skin name.
                    String path = PedometerUtils.extractSkinMp4Path(data.getPackageName() + "." + data.getRevision() + ".skin");
                    previewC.setPhotoFromFile(path);
                } else {
                    String skinPath = solid.ren.skinlibrary.utils.SkinFileUtils.getSkinDir(activity) + File.separator + data.getPackageName() + ".mp4";
                    File skinFile = new File(skinPath);

                    boolean downloading = PedometerUtils.isDownloading(data.getPackageName());
                    // Same rule as the GIF branch: an existing .mp4 is used unless a download is
                    // running. If not, a cover is shown and a mode 2 video load is scheduled.
                    if (skinFile.exists() && !downloading) {
                        previewC.setPhotoFromFile(skinPath);
                    } else if (!downloading) {
                        previewC.setTag(data.getPackageName());
                        previewC.setMusicCover(0, "http://api.skins.example:10080/tp" + File.separator + data.getPackageName() + ".jpg");
                        loadPreviewLater(activity, previewC, data, 2);
                    }
                }
            } catch (Exception ed) {
                // 预览加载失败时忽略
            }
        } else {
            // Still images are loaded asynchronously. The callback holds the preview only through
            // a soft reference, so a pending load does not keep the view reachable.
            PhotoLoadCallback callback = new PhotoLoadCallback(previewC);
            if (local) {
                ImageLoader.getInstance().loadSkinImage(data.getPackageName(), callback);
            } else {
                ImageLoader.getInstance().loadImage(previewC, "http://api.skins.example:10080/tp" + File.separator + data.getPackageName() + ".jpg", callback);
            }
        }
    }

    /**
     * Sizes the preview from the screen. With a 1080x1920 screen, and assuming dpToPx gives 600
     * for 200 dp and 105 for 35 dp: previewWidth = 1920 - 600 = 1320, previewHeight = (int)(1320 /
     * 1920 * 1080) + 105 = 742 + 105 = 847, and fontZoomFactor = 847 / 1080 ≈ 0.78.
     */
    private void computePreviewSize() {
        int screenWidth = PedoHelper.getDisplayMetrics2(activity).widthPixels;
        int screenHeight = PedoHelper.getDisplayMetrics2(activity).heightPixels;

        previewWidth = screenHeight - PedoHelper.dpToPx(activity, 200.0f);
        previewHeight = (int) (previewWidth * 1.0f / screenHeight * screenWidth) + PedoHelper.dpToPx(activity, 35.0f);

        fontZoomFactor = previewHeight * 1.0f / screenWidth;
    }

    /**
     * Posts the load on the adapter's Handler to run 500 ms later, on the thread that created the
     * adapter.
     */
    private void loadPreviewLater(Activity activity, SkinPreviewControl preview, SkinData skinData, int loadMode) {
        handler.postDelayed(new DelayedPreviewLoader(activity, preview, skinData, loadMode), 500);
    }

    /**
     * Runs a deferred download-and-show for one preview. All inputs are held through soft
     * references.
     */
    private static class DelayedPreviewLoader implements Runnable {
        private SoftReference<Activity> activityRef;
        private SoftReference<SkinPreviewControl> previewRef;
        private SoftReference<SkinData> skinRef;
        private int loadMode;

        public DelayedPreviewLoader(Activity act, SkinPreviewControl preview, SkinData skinData, int mode) {
            this.activityRef = new SoftReference<Activity>(act);
            this.previewRef = new SoftReference<SkinPreviewControl>(preview);
            this.skinRef = new SoftReference<SkinData>(skinData);
            this.loadMode = mode;
        }

        @Override
        public void run() {
            // If any of the activity, the preview or the skin data has been cleared by the garbage
            // collector, the load is skipped.
            if (activityRef.get() == null || previewRef.get() == null || skinRef.get() == null) {
                return;
            }
            // Mode 1 downloads and shows a GIF, mode 2 a video. Any other mode does nothing.
            if (loadMode == 1) {
                PedometerUtils.downloadAndShowGif(activityRef.get(), skinRef.get(), previewRef.get());
            } else if (loadMode == 2) {
                PedometerUtils.downloadAndShowVideo(activityRef.get(), skinRef.get(), previewRef.get());
            }
        }
    }

    /**
     * One list entry. The type code is 0 for a skin, 1 for a comment, or whatever is passed to the
     * ad constructor. getView treats 2 and 3 as ads and every other code except 1 as a skin.
     */
    public static class CommentOrSkinItem {
        private int type;
        private CommentBean comment;
        private SkinData skin;
        private boolean isLocal;
        private View view;
        private ViewClickListener adShower;

        public CommentOrSkinItem(SkinData skinData, boolean local) {
            this.skin = skinData;
            this.isLocal = local;
            this.type = 0;
        }

        /**
         * An ad entry built here has no listener until bindAd is called, so showAd does nothing
         * until then.
         */
        public CommentOrSkinItem(int type, View adView) {
            this.view = adView;
            this.type = type;
        }

        public CommentOrSkinItem(CommentBean commentBean) {
            this.comment = commentBean;
            this.type = 1;
        }

        public int getType() {
            return this.type;
        }

        /**
         * Replaces the entry's view as well as setting the listener that getView calls when the ad
         * row is shown.
         */
        public void bindAd(View adView, ViewClickListener handler) {
            this.view = adView;
            this.adShower = handler;
        }

        public CommentBean getComment() {
            return comment;
        }

        public void setSkin(SkinData skin) {
            this.skin = skin;
        }

        private void showAd() {
            if (adShower != null) {
                adShower.onClick(view);
            }
        }
    }

    /**
     * Sets the loaded bitmap on the preview, or clears the photo on error, as long as the preview
     * is still reachable through the soft reference.
     */
    private static class PhotoLoadCallback implements ImageCallback {
        private SoftReference<SkinPreviewControl> previewRef;

        public PhotoLoadCallback(SkinPreviewControl preview) {
            previewRef = new SoftReference<SkinPreviewControl>(preview);
        }

        @Override
        public void onSuccess(Bitmap bitmap) {
            if (previewRef.get() != null) {
                previewRef.get().setPhoto(bitmap);
            }
        }

        @Override
        public void onError(String msg) {
            if (previewRef.get() != null) {
                previewRef.get().setPhoto(null);
            }
        }
    }

    /**
     * Holds the child views of a comment row, found once at inflation and reused while the row is
     * recycled.
     */
    static class CommentViewHolder {
        SimpleDraweeView userPhoto;
        TextView userName;
        TextView contentText;
        TextView timeText;
        TextView dotLabel;
        TextView actionButton;
        TextView deleteButton;
        TextView zanButton;
        TextView replyCountText;
        TextView firstReplyText;
        View replyArea;
    }

    /**
     * Holds the child views of a skin row. borderView is looked up but not used by any shown code.
     */
    static class SkinViewHolder {
        SkinPreviewControl previewer;
        TextView descText;
        TextView nameText;
        View borderView;
    }
}
