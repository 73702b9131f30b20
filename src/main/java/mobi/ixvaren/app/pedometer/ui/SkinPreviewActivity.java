/*
 * Shows a theme (skin) preview screen: a list whose rows are the skin preview, a comment/like
 * stats row and pages of comments fetched from the theme server, plus a bottom bar for commenting,
 * liking, reporting and downloading or applying the skin. Network callbacks rarely touch the views
 * directly; they post EventBus events (count changes, added or deleted comments, reply requests)
 * that this activity handles while registered between onCreate and onDestroy. The shared items
 * list is the adapter's data, so every change to it is followed by notifyDataSetChanged. Downloads
 * run through SkinDownloadListener, which records the skin in the database and reports progress
 * into a modal dialog.
 */
package mobi.ixvaren.app.pedometer.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.ref.SoftReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.image.BitmapLruCache;
import mobi.ixvaren.app.pedometer.beans.CommentBean;
import mobi.ixvaren.app.pedometer.beans.DialogVariable;
import mobi.ixvaren.app.pedometer.beans.SkinData;
import mobi.ixvaren.app.pedometer.beans.ThemeInfo;
import mobi.ixvaren.app.pedometer.beans.WbJsonObject;
import mobi.ixvaren.app.pedometer.controls.SkinPreviewControl;
import mobi.ixvaren.app.pedometer.controls.WbCheckbox;
import mobi.ixvaren.app.pedometer.events.CmZanCountEvent;
import mobi.ixvaren.app.pedometer.events.CommentAfterAddEvent;
import mobi.ixvaren.app.pedometer.events.CommentAfterDelEvent;
import mobi.ixvaren.app.pedometer.events.CommentFireReplyEvent;
import mobi.ixvaren.app.pedometer.events.DownloadServerErrorEvent;
import mobi.ixvaren.app.pedometer.events.NetworkInvalidEvent;
import mobi.ixvaren.app.pedometer.sqlite.Skin;
import mobi.ixvaren.app.pedometer.ui.adapters.SkinCommentAdapter;
import mobi.ixvaren.app.pedometer.ui.listeners.ScaleClickListener;
import mobi.ixvaren.app.pedometer.utils.AppUtils;
import mobi.ixvaren.app.pedometer.utils.DeviceIdentifier;
import mobi.ixvaren.app.pedometer.utils.FormatUtils;
import mobi.ixvaren.app.pedometer.utils.JsonUtils;
import mobi.ixvaren.app.pedometer.utils.PedoUtils;
import mobi.ixvaren.app.pedometer.utils.ProgressListener;
import mobi.ixvaren.app.pedometer.utils.SqlColumnMigrator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import solid.ren.skinlibrary.SkinLoaderListener;
import solid.ren.skinlibrary.utils.SkinFileUtils;

/**
 * Row types in items, as the code uses them: 0 is the skin row, 1 a comment, 2 the stats row and 3
 * the optional extra view.
 */
public class SkinPreviewActivity extends BaseModeActivity {

    /**
     * Parses the comment list and the theme-info map returned by the server; complex map key
     * serialization only affects writing maps whose keys are not strings.
     */
    private Gson gson = new GsonBuilder().enableComplexMapKeySerialization().create();

    private ListView listView;
    private SkinCommentAdapter adapter;
    /**
     * Backing list shared with the adapter; rows are appended, inserted or removed in place, so it
     * must never be replaced by a new list.
     */
    private List<SkinCommentAdapter.ListItem> items = new ArrayList<>();
    private EditText commentEdit;
    private SkinData skinData;
    /**
     * isExternal and isLocal come from the intent; together they decide whether to check for a
     * newer server revision and whether the report button shows.
     */
    private boolean isExternal;
    private boolean isLocal;
    private TextView commentCountView;
    private TextView zanCountView;
    private LayoutInflater inflater;
    private int commentCount;
    private int zanCount;
    /**
     * Target comment id for the next submitted comment; -1 means a top-level comment, any other
     * value makes it a reply to that comment.
     */
    private long replyToId = -1;
    private TextView downloadView;
    private TextView submitCommentView;
    private String themePackage;

    /**
     * Last comment page that returned at least one comment; the next scroll-to-bottom requests
     * page + 1.
     */
    private int page = 1;
    /**
     * Guards loadComments so only one page request is in flight at a time.
     */
    private boolean loading = false;

    /**
     * Dialog shown during a download; updateProgress writes into it and does nothing while it is
     * null.
     */
    private AlertDialog progressDialog;
    private boolean showExtraView = false;

    /**
     * Receives skin download callbacks, updates the progress dialog and, on success, stores or
     * updates the Skin database record and makes it the current theme. Holding the activity
     * through a SoftReference lets the activity be collected while a download is still running, so
     * every use checks the reference first.
     */
    private static class SkinDownloadListener implements SkinLoaderListener {
        private Gson gson = new GsonBuilder().enableComplexMapKeySerialization().create();

        private SkinData skinData;
        private SoftReference<SkinPreviewActivity> activityRef;
        /**
         * Set once onFailed runs so that later progress callbacks cannot overwrite the retry
         * message in the dialog.
         */
        private boolean failed = false;
        public SkinDownloadListener(SkinPreviewActivity activity, SkinData data) {
            activityRef = new SoftReference<>(activity);
            skinData = data;
        }

        /**
         * Asks the server whether this device owns the skin, using the device id and skin package
         * as path segments, and saves the answer on the Skin record. Only a progress-1 callback is
         * acted on; the body "1" sets isOwner true and anything else sets it false. It reads the
         * context from activityRef, so it is only called after onSuccess has confirmed the
         * activity still exists.
         */
        private void checkOwner(final Skin skin) {
            Context context = activityRef.get();
            String openId = DeviceIdentifier.getInstance(context).getId().toString();
            String url = "http://api.stepcounter.example:10080/theme/checkowner" + File.separator + openId + File.separator + skin.skinPackage;
            PedoUtils.getJson(context, url, new ProgressListener() {
                @Override
                public void onProgress(int progress, String txt) {
                    if (progress == 1) {
                        skin.isOwner = "1".equals(txt);
                        SqlColumnMigrator.saveWithRetry(skin, 0);
                    }
                }
            });
        }

        @Override
        public void onStart() {

        }

        @Override
        public void onProgress(int progress) {
            // After a failure, stray progress reports are dropped so the retry text stays visible.
            if (failed) { return; }
            if (activityRef.get() != null) {
                SkinPreviewActivity activity = activityRef.get();
                // Example: progress 42 shows the download label followed by " 42%"; passing false
                // keeps the dialog's OK button hidden.
                activity.updateProgress(false, activity.getResources().getString(R.string.download) + " " + progress + "%");
            }
        }

        @Override
        public void onSuccess() {
            // Reuses the existing record for this package so a re-download updates it rather than
            // adding a second row.
            Skin skin = Skin.findSkinByPackage(skinData.getPackageName());
            if (skin == null) {
                skin = new Skin();
            }
            skin.createAt = System.currentTimeMillis();
            skin.skinPackage = skinData.getPackageName();
            skin.revision = skinData.getRevision();
            // File name pattern package.revision.skin; downloadSkin and deleteSkinFile build the
            // same name, so the three must stay in step or the applied file and the stored record
            // would disagree.
            skin.skinFile = skinData.getPackageName() + "." + skinData.getRevision() + ".skin";
            skin.data = gson.toJson(skinData);
            skin.name = skinData.getName();
            skin.external = true;
            skin.desc = skinData.getDesc();
            // The record and the currTheme preference are saved before the activity check, so the
            // download is recorded even if the activity has already been collected.
            SqlColumnMigrator.saveWithRetry(skin, 0);
            AppUtils.setStringPref("currTheme", skinData.getPackageName());
            SkinPreviewActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            // Ownership is fetched only when the activity is alive, because checkOwner needs it as
            // the context.
            checkOwner(skin);

            // Passing true shows the OK button so the user can close the otherwise non-cancelable
            // dialog.
            activity.updateProgress(true, activity.getResources().getString(R.string.success));
        }

        @Override
        public void onFailed(String errMsg) {
            // Marks the listener failed before updating the dialog so any later onProgress call
            // returns early.
            failed = true;
            "没有获取到资源".equals(errMsg);
            if (activityRef.get() != null) {
                SkinPreviewActivity activity = activityRef.get();
                // Shows the retry text and reveals the OK button so the dialog can be dismissed.
                activity.updateProgress(true, activity.getResources().getString(R.string.retry));
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_skin);
        // Registered before any request is started, since the stats and comment callbacks may post
        // events this activity must receive.
        EventBus.getDefault().register(this);
        inflater = LayoutInflater.from(SkinPreviewActivity.this);
        skinData = getIntent().getParcelableExtra("skinData");
        isExternal = getIntent().getBooleanExtra("external", false);
        isLocal = getIntent().getBooleanExtra("local", false);
        commentCount = getIntent().getIntExtra("comment_count", 0);
        zanCount = getIntent().getIntExtra("zan_count", 0);
        // themePackage identifies the theme in every comment, stats, likes and report request.
        themePackage = skinData.getPackageName();
        // initItems runs before the adapter exists; it fills items synchronously and starts the
        // first comment page request.
        initItems();
        View.OnClickListener backListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SkinPreviewActivity.this.finish();
            }
        };
        findViewById(R.id.skin_back_btn).setOnClickListener(new ScaleClickListener(backListener));
        TextView backIcon = (TextView) findViewById(R.id.skin_back_icon);
        backIcon.setTypeface(PedoUtils.getIconTypeface());
        backIcon.setText(R.string.icon_chevron_left);
        listView = (ListView) findViewById(R.id.skin_list);

        adapter = new SkinCommentAdapter(this, skinData.getPackageName(), items);
        adapter.setOnSkinLongClickListener(new SkinCommentAdapter.OnSkinLongClickListener() {
            @Override
            public void onSkinLongClick() {
                // A long press on the skin row acts like the download button, so it either
                // downloads or applies the skin depending on how initDownloadButton configured it.
                downloadView.performClick();
            }
        });
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Any row tap first closes the comment input; only comment rows (type 1) go on to
                // post a reply request with their position, author name, id and reply count.
                setInputVisible(false);
                if (items.get(position).getType() == 1) {
                    EventBus.getDefault().post(new CommentFireReplyEvent(position, items.get(position).getComment().getFromUser().getName(), items.get(position).getComment().getId(), items.get(position).getComment().getReplyCount()));
                }
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // more comments are loaded only after the user has dragged the list
            boolean canLoadMore = false;
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // True when the last row is visible; with canLoadMore set this asks for the next
                // page, and the loading flag drops repeats while that request is pending.
                if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount > 0) {
                    if (canLoadMore) {
                        loadComments(page + 1);
                    }
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case SCROLL_STATE_TOUCH_SCROLL:
                        canLoadMore = true;
                        break;
                    case SCROLL_STATE_IDLE:
                        canLoadMore = false;
                        break;
                }
            }
        });

        adapter.notifyDataSetChanged();

        // initBottomBar must run before loadThemeStats, because the stats response reaches
        // onMessageEvent(CmZanCountEvent), which writes to the count views created here.
        initBottomBar();
        loadThemeStats();
        // Only a skin that is both external and already stored locally is compared against the
        // server's revision.
        if (isExternal && isLocal) {
            checkServerUpdate();
        }

    }

    @Override
    protected void onDestroy() {
        // Unregistering stops later network callbacks from delivering events to a destroyed
        // activity.
        EventBus.getDefault().unregister(this);
        BitmapLruCache.getInstance().clearCache();
        super.onDestroy();
    }

    /**
     * Applies new comment and like counts from the stats request, a submitted comment or a like:
     * it updates the bottom bar and swaps a freshly built stats view into the first type-2 row.
     */
    @Subscribe
    public void onMessageEvent(CmZanCountEvent event) {
        commentCountView.setText(getResources().getString(R.string.icon_comment) + " " + event.comment);
        zanCountView.setText(getResources().getString(R.string.icon_thumbs_up) + " " + event.zan);
        View view = createStatsView(event.comment, event.zan);
        for (SkinCommentAdapter.ListItem item : items) {
            if (item.getType() == 2) {
                item.setAd(view, null);
                adapter.notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Starts or pauses the preview animation in the skin row, which is only on screen when the
     * list's first visible position is 0; getChildAt(0) is then that row. Any exception, such as
     * no child being laid out yet, is ignored.
     */
    private void updatePreviewState(boolean start) {
        try {
            if (listView.getFirstVisiblePosition() == 0) {
                SkinPreviewControl control = (SkinPreviewControl) listView.getChildAt(0).findViewById(R.id.skin_control);
                if (start) {
                    control.startRing();
                } else {
                    control.pauseRing();
                }
            }
        } catch (Exception e) {

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The preview animation is paused whenever the screen leaves the foreground.
        updatePreviewState(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Setting the adapter again rebuilds the rows before the preview animation is restarted.
        listView.setAdapter(adapter);
        updatePreviewState(true);
    }

    @Subscribe
    public void onMessageEvent(CommentAfterAddEvent event) {
        if (event.bean != null) {
            if (event.bean.getReplyId() < 0) {
                insertCommentItem(new SkinCommentAdapter.ListItem(event.bean));
                adapter.notifyDataSetChanged();
                scrollToComments();
                PedoUtils.showToast(this, "评论成功", Toast.LENGTH_SHORT);
            } else {
                for (SkinCommentAdapter.ListItem item : items) {
                    if (item.getType() == 1) {
                        if (item.getComment().getId() == event.bean.getReplyId()) {
                            item.getComment().setReplyCount(item.getComment().getReplyCount() + 1);
                            item.getComment().setFirstReply("@" + event.bean.getFromUser().getName() + "：" + FormatUtils.truncate(event.bean.getComments(), 16));
                            adapter.notifyDataSetChanged();
                            break;
                        }
                    }
                }
            }
        }
    }

    @Subscribe
    public void onMessageEvent(CommentFireReplyEvent event) {
        // Both this screen and the comment detail screen can receive the event, so only the
        // activity on top responds.
        if (!PedoUtils.getTopActivityName().equals(SkinPreviewActivity.class.getName())) {
            return;
        }

        // With no replies yet, the reply is typed inline here after a login check; otherwise the
        // full thread opens in SkinCommentActivity with the row index.
        if (event.replyCount == 0) {
            if (!PedoUtils.requireLogin(this)) {
                commentEdit.setHint("回复：" + event.toNickName);
                replyToId = event.replyTo;
                setInputVisible(true);
            }
        } else {
            Intent intent = new Intent();
            intent.setClass(this, SkinCommentActivity.class);
            intent.putExtra("comment", items.get(event.index).getComment());
            intent.putExtra("skinData", skinData);
            intent.putExtra("index", event.index);
            startActivity(intent);
        }

    }

    @Subscribe
    public void onMessageEvent(CommentAfterDelEvent event) {
        // The index comes from the event, so it is checked against the current size before
        // removal; an out-of-range index is ignored.
        if (event.index >= 0 && event.index < items.size()) {
            items.remove(event.index);
            adapter.notifyDataSetChanged();
            PedoUtils.showToast(this, "已删除", Toast.LENGTH_SHORT);
        }

    }

    @Subscribe
    public void onMessageEvent(NetworkInvalidEvent event) {
        PedoUtils.showToast(this, getResources().getString(R.string.network_invalid), Toast.LENGTH_SHORT);
    }

    @Subscribe
    public void onMessageEvent(DownloadServerErrorEvent event) {
        PedoUtils.showToast(this, "后台错误", Toast.LENGTH_SHORT);
    }

    /**
     * Builds the fixed head of the list in order: skin row, the optional extra view, then the
     * stats row; comments from page 1 are appended after them when the request returns.
     */
    private void initItems() {
        ((TextView) findViewById(R.id.skin_title)).setText("主题预览");
        items.add(new SkinCommentAdapter.ListItem(skinData, isLocal));
        if (showExtraView) {
            View ad = inflater.inflate(R.layout.v_theme_ad, null);
            items.add(new SkinCommentAdapter.ListItem(3, ad));
        }
        View statView = createStatsView(commentCount, zanCount);
        items.add(new SkinCommentAdapter.ListItem(2, statView));
        loadComments(1);
    }

    /**
     * Builds a stats row for the given counts. The likes label opens the list of users who liked
     * this theme, but only when zan is above zero; with zero likes it stays inert.
     */
    private View createStatsView(int comment, int zan) {
        View good = LayoutInflater.from(this).inflate(R.layout.v_theme_likes, null);
        ((TextView)good.findViewById(R.id.count_comments)).setText("评论 " + comment);
        ((TextView)good.findViewById(R.id.count_likes)).setText("赞 " + zan);
        if (zan > 0) {
            good.findViewById(R.id.count_likes).setOnClickListener(new ScaleClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(SkinPreviewActivity.this, UserListActivity.class);
                    intent.putExtra("what", "theme");
                    intent.putExtra("id", themePackage);
                    startActivity(intent);
                }
            }));
        }
        return good;
    }

    /**
     * Requests one page of comments for this theme with the stored login id (or a not-logged-in
     * placeholder). New comments are appended at the end; page advances only when the page was
     * non-empty, so an empty response leaves page unchanged and the next scroll asks for the same
     * page again. Example: page is 1, the user scrolls to the bottom, page 2 returns 5 comments,
     * so page becomes 2 and a toast reports 5.
     */
    private void loadComments(final int forPage) {
        if (loading) { return; }
        loading = true;
        String url = "http://api.stepcounter.example:10080/comment/theme/list/" + themePackage
                + "/" + AppUtils.getStringPref("qq_open_id", "notlogon")
                + "/" + forPage;
        PedoUtils.getJson(this, url, new ProgressListener() {
            @Override
            public void onProgress(int progress, String txt) {
                if (progress == 1) {
                    List<CommentBean> comments = gson.fromJson(txt, new TypeToken<List<CommentBean>>(){}.getType());
                    if (comments != null && comments.size() > 0) {
                        for (CommentBean bean : comments) {
                            items.add(new SkinCommentAdapter.ListItem(bean));
                        }
                        adapter.notifyDataSetChanged();
                        page = forPage;
                        if (page > 1) {
                            PedoUtils.showToast(SkinPreviewActivity.this, "后面还有" + comments.size() + "条评论", Toast.LENGTH_SHORT);
                        }
                    }
                }
                // Cleared on every callback, including non-result ones, so a failed request does
                // not block later loads.
                finishLoading();

            }
        });
    }

    /**
     * Fetches the theme's comment and like counts and posts them as an event instead of setting
     * views directly; missing keys default to 0.
     */
    private void loadThemeStats() {
        String url = "http://api.stepcounter.example:10080/theme/tj/" + themePackage;
        PedoUtils.getJson(this, url, new ProgressListener() {
            @Override
            public void onProgress(int progress, String txt) {
                if (progress == 1) {
                    WbJsonObject jsonObject = JsonUtils.parse(txt);
                    if (jsonObject != null) {
                        EventBus.getDefault().post(new CmZanCountEvent(jsonObject.getInt("cm_count", 0), jsonObject.getInt("zan_count", 0)));
                    }
                }
            }
        });
    }

    private void finishLoading() {
        loading = false;
    }

    /**
     * Asks the server about this package, with needSkin set, and reads back a map keyed by package
     * name. If the server's revision is higher, a dialog offers the update; confirming builds new
     * skin data, starts its download and puts it into the skin row. Example: local revision 3 and
     * server revision 4 prompt; equal revisions do nothing.
     */
    private void checkServerUpdate() {
        Map<String, String> params = new ArrayMap<>();
        params.put("pkgs", skinData.getPackageName());
        params.put("needSkin", "1");
        PedoUtils.postRequest(this, "http://api.stepcounter.example:10080/theme/local", params, null, new ProgressListener() {
            @Override
            public void onProgress(int progress, String txt) {
                if (progress == 1) {
                    Map<String, ThemeInfo> themeInfos = gson.fromJson(txt, new TypeToken<Map<String, ThemeInfo>>() {}.getType());
                    final ThemeInfo info = themeInfos.get(skinData.getPackageName());
                    if (info != null && info.getR() > skinData.getRevision()) {
                        DialogVariable state = new DialogVariable();
                        state.msgStr = "服务器有更新版本:V" + info.getR() + ",需要更新吗？";
                        AppUtils.buildDialog(SkinPreviewActivity.this, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                SkinData newSkinInfo = info.getS().buildSkinData();
                                downloadSkin(newSkinInfo);
                                for (SkinCommentAdapter.ListItem listItem : items) {
                                    if (listItem.getType() == 0) {
                                        listItem.setSkin(newSkinInfo);
                                        adapter.notifyDataSetChanged();
                                        break;
                                    }
                                }
                            }
                        }, null, state);
                    }
                }
            }
        });
    }

    /**
     * Removes any old file with the same name, starts the download through the skin library and
     * then shows a non-cancelable progress dialog. The OK button stays invisible until the
     * listener reports an end state, and pressing it sets RESULT_FIRST_USER. Example: package a.b
     * at revision 2 downloads the file a.b.2.skin.
     */
    private void downloadSkin(final SkinData skinData) {
        deleteSkinFile(skinData);
        String filename = skinData.getPackageName() + "." + skinData.getRevision() + ".skin";
        String url = "http://api.stepcounter.example:10080/theme/download" + File.separator + skinData.getPackageName() + File.separator + filename;
        solid.ren.skinlibrary.loader.SkinManager.getInstance().loadSkinFromUrl(url, new SkinDownloadListener(this, skinData));
        DialogVariable state = new DialogVariable();
        state.okBtnVisible = View.INVISIBLE;
        state.cancelBtnVisible = View.GONE;
        state.cancelAble = false;
        state.msgStr = "正在下载...";
        progressDialog = AppUtils.buildDialog(SkinPreviewActivity.this, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                setResult(RESULT_FIRST_USER);
            }
        }, null, state);
    }

    /**
     * Deletes the local skin file for this package and revision, if present, so the download
     * replaces it rather than finding a stale copy.
     */
    private void deleteSkinFile(SkinData skinData) {
        String filename = skinData.getPackageName() + "." + skinData.getRevision() + ".skin";
        String localpath = SkinFileUtils.getSkinDir(this) + File.separator + filename;
        File file = new File(localpath);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Scrolls to the first comment row, or to the last row when there are no comments yet.
     */
    private void scrollToComments() {
        int index = items.size() - 1;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getType() == 1) {
                index = i;
                break;
            }
        }
        listView.smoothScrollToPosition(index);
    }

    private void initBottomBar() {
        initDownloadButton();
        commentEdit = (EditText) findViewById(R.id.comment_edit);
        submitCommentView = (TextView) findViewById(R.id.comment_submit);
        // Posts only non-empty text, as a reply when replyToId is set. On a parsed result the
        // input is cleared and closed, and two events follow: the new counts and the returned
        // comment, which onMessageEvent(CommentAfterAddEvent) places in the list. Any other
        // progress value shows its text as a toast.
        submitCommentView.setOnClickListener(new ScaleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (commentEdit.getText().length() > 0) {
                    PedoUtils.postThemeComment(commentEdit.getText().toString(), skinData.getPackageName(), replyToId, new ProgressListener() {
                        @Override
                        public void onProgress(int progress, String txt) {
                            if (progress == 1) {
                                WbJsonObject jsonObject = JsonUtils.parse(txt);
                                if (jsonObject != null) {
                                    commentEdit.setText("");
                                    setInputVisible(false);
                                    EventBus.getDefault().post(new CmZanCountEvent(jsonObject.getInt("cm_count", 0), jsonObject.getInt("zan_count", 0)));
                                    EventBus.getDefault().post(new CommentAfterAddEvent(CommentBean.fromJson(jsonObject.getWbJsonObject("comment").toString())));
                                }
                            } else {
                                PedoUtils.showToast(SkinPreviewActivity.this, txt, Toast.LENGTH_SHORT);
                            }
                        }
                    });
                }
            }
        }));
        findViewById(R.id.comment_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setInputVisible(false);
            }
        });
        TextView commentIcon = (TextView) findViewById(R.id.comment_icon);
        commentIcon.setTypeface(PedoUtils.getIconTypeface());
        commentIcon.setText(getResources().getString(R.string.icon_pen) + " 写评论");
        commentIcon.setOnClickListener(new ScaleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets the reply target so text typed from this button is always posted as a
                // top-level comment.
                replyToId = -1;
                commentEdit.setHint("写评论...");
                if (!PedoUtils.requireLogin(SkinPreviewActivity.this)) {
                    setInputVisible(true);
                }

            }
        }));
        commentCountView = (TextView) findViewById(R.id.comments_count);
        commentCountView.setTypeface(PedoUtils.getIconTypeface());
        commentCountView.setText(getResources().getString(R.string.icon_comment) + " " + commentCount);
        commentCountView.setOnClickListener(new ScaleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollToComments();
            }
        }));
        zanCountView = (TextView) findViewById(R.id.zan_count);
        zanCountView.setTypeface(PedoUtils.getIconTypeface());
        // With zero likes the button shows a word instead of the number 0.
        zanCountView.setText(getResources().getString(R.string.icon_thumbs_up) + " " + (zanCount > 0 ? zanCount : "赞"));
        zanCountView.setOnClickListener(new ScaleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Likes the theme after a login check. ret 1 posts the new counts; 0 and -1 (also
                // the default when ret is missing) only show a toast; a non-result callback posts
                // a server-error event.
                if (!PedoUtils.requireLogin(SkinPreviewActivity.this)) {
                    PedoUtils.likeTheme(skinData.getPackageName(), new ProgressListener() {
                        @Override
                        public void onProgress(int progress, String txt) {
                            if (progress == 1) {
                                WbJsonObject jsonObject = JsonUtils.parse(txt);
                                if (jsonObject != null) {
                                    switch (jsonObject.getInt("ret", -1)) {
                                        case -1:
                                            PedoUtils.showToast(SkinPreviewActivity.this, "赞失败", Toast.LENGTH_SHORT);
                                            break;
                                        case 0:
                                            PedoUtils.showToast(SkinPreviewActivity.this, "已经赞过", Toast.LENGTH_SHORT);
                                            break;
                                        case 1:
                                            EventBus.getDefault().post(new CmZanCountEvent(jsonObject.getInt("cm_count", 0), jsonObject.getInt("zan_count", 0)));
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
        TextView reportIcon = (TextView) findViewById(R.id.report_icon);
        reportIcon.setTypeface(PedoUtils.getIconTypeface());
        reportIcon.setText(getResources().getString(R.string.icon_exclamation) + " 投诉");
        reportIcon.setOnClickListener(new ScaleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showReportDialog();
            }
        }));
        // The report button is hidden only for a skin that is local and not external.
        if (isExternal || !isLocal) {
            reportIcon.setVisibility(View.VISIBLE);
        } else {
            reportIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Chooses the button's action once, at creation: if a stored Skin record exists and its file
     * is present, it applies that file and saves the package as currTheme; otherwise it downloads
     * the skin. The choice is not refreshed after a download finishes.
     */
    private void initDownloadButton() {
        downloadView = (TextView) findViewById(R.id.download_btn);
        downloadView.setTypeface(PedoUtils.getIconTypeface());
        final Skin skin = Skin.findSkinByPackage(skinData.getPackageName());
        boolean isDownloaded = skin != null && PedoUtils.isSkinFileDownloaded(skin.skinFile);
        if (isDownloaded) {
            downloadView.setText(getResources().getString(R.string.icon_checkmark) + " 应用");
            downloadView.setOnClickListener(new ScaleClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    solid.ren.skinlibrary.loader.SkinManager.getInstance().loadSkin(skin.skinFile, null);
                    AppUtils.setStringPref("currTheme", skin.skinPackage);
                    PedoUtils.showToast(SkinPreviewActivity.this, "已经应用了主题 " + skin.name, Toast.LENGTH_SHORT);
                }
            }));
        } else {
            downloadView.setText(getResources().getString(R.string.icon_file_download) + " 下载");
            downloadView.setOnClickListener(new ScaleClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    downloadSkin(skinData);
                }
            }));
        }
    }

    /**
     * Swaps the comment bar for the edit bar. Focus is requested before the keyboard opens so it
     * attaches to commentEdit; on hide, the keyboard is closed before the edit bar disappears.
     */
    private void setInputVisible(boolean visible) {
        if (visible) {
            findViewById(R.id.comment_bar).setVisibility(View.GONE);
            findViewById(R.id.edit_bar).setVisibility(View.VISIBLE);
            commentEdit.requestFocus();
            PedoUtils.toggleKeyboard(commentEdit, true);
        } else {
            PedoUtils.toggleKeyboard(commentEdit, false);
            findViewById(R.id.comment_bar).setVisibility(View.VISIBLE);
            findViewById(R.id.edit_bar).setVisibility(View.GONE);
        }
    }

    /**
     * Puts a new comment directly below the first stats row, so the newest comment shows first.
     * Example: [skin, stats, c1] puts it at index 2, ahead of c1; if stats is the last row the
     * item is appended. Without a stats row, index stays 0 and the comment goes in at position 1.
     */
    private void insertCommentItem(SkinCommentAdapter.ListItem item) {
        if (!PedoUtils.getTopActivityName().equals(SkinPreviewActivity.class.getName())) {
            return;
        }
        // new comments go directly below the stats row
        int index = 0;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getType() == 2) {
                index = i;
                break;
            }
        }
        if (index == items.size() - 1) {
            items.add(item);
        } else {
            items.add(index + 1, item);
        }
    }

    /**
     * Writes txt into the dialog's msg_icon view and shows the okBtn view only when finished is
     * true.
     */
    private void updateProgress(boolean finished, String txt) {
        if (progressDialog != null) {
            TextView actionBtn = (TextView) progressDialog.findViewById(R.id.msg_icon);
            actionBtn.setText(txt);
            View progressBar = progressDialog.findViewById(R.id.okBtn);
            progressBar.setVisibility(finished ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Shows the report dialog with three tag checkboxes and, on confirm, sends the checked tags as
     * a single path segment together with the theme package and device id. The tags give "1,",
     * "2," and "3", joined in that order; for example illegal and license give "2,3". Nothing is
     * sent when no box is checked, and the dialog closes either way.
     */
    private void showReportDialog() {
        DialogVariable state = new DialogVariable();
        state.title = R.string.theme_complain_title;
        state.titleIcon = R.string.icon_exclamation;
        AppUtils.buildDialogWithLayout(this, R.layout.v_theme_report, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AlertDialog alert = (AlertDialog)dialog;
                WbCheckbox vulgar = (WbCheckbox) alert.findViewById(R.id.vulgar_tag);
                WbCheckbox illegal = (WbCheckbox) alert.findViewById(R.id.illegal_tag);
                WbCheckbox license = (WbCheckbox) alert.findViewById(R.id.license_tag);
                boolean reported = vulgar.isChecked() || illegal.isChecked() || license.isChecked() ;
                if (reported) {
                    String vulgarValue = URLEncoder.encode(vulgar.isChecked() ? "1," : "");
                    String illegalValue = illegal.isChecked() ? "2," : "";
                    String licenseValue = license.isChecked() ? "3" : "";
                    String type = vulgarValue + illegalValue + licenseValue;
                    String url = "http://api.stepcounter.example:10080/wb/theme_tousu/" + themePackage
                            + "/" + type
                            + "/" + DeviceIdentifier.getInstance(SkinPreviewActivity.this).getId().toString();
                    PedoUtils.getJson(SkinPreviewActivity.this, url, new ProgressListener() {
                        @Override
                        public void onProgress(int progress, String txt) {
                            if (progress == 1) {
                                PedoUtils.showToast(SkinPreviewActivity.this, "已经收到您的投诉，我们会认真处理。", Toast.LENGTH_LONG);
                            }
                        }
                    });
                }
                dialog.dismiss();
            }
        }, null, state);
    }

}
