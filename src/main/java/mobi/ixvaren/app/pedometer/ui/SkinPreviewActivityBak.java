/*
 * Shows a preview of one skin theme with its comment thread, lets the user apply, download,
 * update, like, comment on, reply to, report or delete that theme, and shows a native ad slot.
 * onCreate reads the SkinData and counters from the Intent, seeds the shared comments list with
 * preview, ad and header items, then wires the bottom bar and starts the stats request and, for
 * local external themes, an update check. Network callbacks do not touch views directly for counts
 * or new comments; they post EventBus events that the @Subscribe handlers turn into list and label
 * updates. Downloads run through DownloadCallback, which reports progress into the loading dialog
 * through setDialogMessage.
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
import com.qq.e.ads.nativ.NativeExpressADView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import mobi.ixvaren.app.adlibgdt.NativeExpressAdListenerAdapter;
import mobi.ixvaren.app.adlibgdt.NativeExpressAdLoader;
import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.ad.ViewClickListener;
import mobi.ixvaren.app.pedometer.beans.CommentBean;
import mobi.ixvaren.app.pedometer.beans.DialogVariable;
import mobi.ixvaren.app.pedometer.beans.SkinData;
import mobi.ixvaren.app.pedometer.beans.ThemeInfo;
import mobi.ixvaren.app.pedometer.beans.WbJsonObject;
import mobi.ixvaren.app.pedometer.controls.WbCheckbox;
import mobi.ixvaren.app.pedometer.events.CmZanCountEvent;
import mobi.ixvaren.app.pedometer.events.CommentAfterAddEvent;
import mobi.ixvaren.app.pedometer.events.CommentAfterDelEvent;
import mobi.ixvaren.app.pedometer.events.CommentFireReplyEvent;
import mobi.ixvaren.app.pedometer.events.DownloadServerErrorEvent;
import mobi.ixvaren.app.pedometer.events.NetworkInvalidEvent;
import mobi.ixvaren.app.pedometer.sqlite.Skin;
import mobi.ixvaren.app.pedometer.ui.adapters.CommentSkinAdapter;
import mobi.ixvaren.app.pedometer.ui.animation.ScaleClickListener;
import mobi.ixvaren.app.pedometer.utils.DeviceIdHelper;
import mobi.ixvaren.app.pedometer.utils.FormatUtils;
import mobi.ixvaren.app.pedometer.utils.JsonUtils;
import mobi.ixvaren.app.pedometer.utils.ModelSaver;
import mobi.ixvaren.app.pedometer.utils.PedoHelper;
import mobi.ixvaren.app.pedometer.utils.PedometerUtils;
import mobi.ixvaren.app.pedometer.utils.StatusCallback;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import solid.ren.skinlibrary.loader.SkinManager;
import solid.ren.skinlibrary.SkinLoaderListener;

public class SkinPreviewActivityBak extends BaseModeActivity {
    /**
     * Receives the comments list by reference, so every add or remove on comments must be followed
     * by notifyDataSetChanged.
     */
    private CommentSkinAdapter adapter;
    private ListView listView;
    private TextView zanBtn;
    private TextView commentLabel;
    private TextView sendBtn;
    private EditText commentInput;
    private LayoutInflater inflater;
    /**
     * Set in initApplyButton; the preview long-click handler clicks it, so it must exist before
     * any preview can be long-pressed.
     */
    private TextView applyBtn;
    private NativeExpressAdLoader adLoader;

    private SkinData skinData;
    /**
     * Set from the Intent; together with local it decides whether the delete button, the report
     * button and the update check appear.
     */
    private boolean external;
    private boolean local;
    /**
     * Only created by startDownload; setDialogMessage does nothing while it is null.
     */
    private AlertDialog loadingDialog;
    private Gson gson = new GsonBuilder().enableComplexMapKeySerialization().create();
    // item types: 0 theme preview, 1 comment, 2 header, 3 ad
    private List<CommentSkinAdapter.CommentOrSkinItem> comments = new ArrayList<>();
    /**
     * Id of the comment being replied to, or -1 for a new top-level comment; sent with every
     * posted comment.
     */
    private long replyTo = -1;
    private int replyIndex = -1;
    /**
     * Last page of comments that returned at least one item; the scroll listener asks for page +
     * 1.
     */
    private int page = 1;
    /**
     * Initial counts come from the Intent and are only used for the first render; later values
     * arrive through CmZanCountEvent.
     */
    private int commentCount;
    private int zanCount;
    /**
     * Guards loadComments so only one page request is in flight; cleared in finishLoading whatever
     * the response.
     */
    private boolean loading = false;
    private String packageName;
    /**
     * Always true here, so the ad placeholder sits at index 1, between the preview and the header.
     */
    private boolean showAd = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.content_skin_preview_with_comment);
        // Registered before any request starts so events posted by the stats, comment and like
        // callbacks reach the handlers below.
        EventBus.getDefault().register(this);

        // inflater and adLoader must be ready before applyThemeBackground, which inflates the ad
        // placeholder and calls loadAd.
        inflater = LayoutInflater.from(this);
        adLoader = new NativeExpressAdLoader(this, "YOUR_GDT_APP_ID", "YOUR_GDT_POS_ID");

        Intent intent = getIntent();
        skinData = intent.getParcelableExtra("skinData");
        external = intent.getBooleanExtra("external", false);
        local = intent.getBooleanExtra("local", false);
        commentCount = intent.getIntExtra("comment_count", 0);
        zanCount = intent.getIntExtra("zan_count", 0);
        // skinData is read without a null check, so the Intent must carry a "skinData" parcelable
        // or this line throws.
        packageName = skinData.getPackageName();

        // Runs before the adapter is built so the adapter starts with the preview, ad and header
        // items already in comments.
        applyThemeBackground();

        View.OnClickListener backClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        };
        findViewById(R.id.btnBack).setOnClickListener(new ScaleClickListener(backClickListener));
        TextView iconBack = (TextView) findViewById(R.id.iconBack);
        iconBack.setTypeface(PedometerUtils.getIconTypeface());
        iconBack.setText(R.string.iconfont_action_back);

        listView = (ListView) findViewById(R.id.listView);

        // The adapter gets the package name separately from skinData, so both must describe the
        // same theme.
        adapter = new CommentSkinAdapter(this, skinData.getPackageName(), comments);
        adapter.setOnPreviewLongClickListener(new CommentSkinAdapter.OnPreviewLongClickListener() {
            @Override
            public void onPreviewLongClick() {
                applyBtn.performClick();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Any tap on a row leaves input mode first, hiding the keyboard before a possible
                // reply prompt reopens it.
                setInputMode(false);
                // Only comment rows start a reply; position is used directly as an index into
                // comments.
                if (comments.get(position).getType() == 1) {
                    // Posted rather than handled inline so the CommentFireReplyEvent handler
                    // decides between an inline reply and the full thread screen.
                    EventBus.getDefault().post(new CommentFireReplyEvent(position,
                            comments.get(position).getComment().getFromUser().getName(),
                            comments.get(position).getComment().getId(),
                            comments.get(position).getComment().getReplyCount()));
                }
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Tracks whether the user is dragging, so reaching the end by a layout change or fling
            // does not by itself fetch another page.
            boolean scrolling = false;
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case SCROLL_STATE_IDLE:
                        scrolling = false;
                        break;
                    case SCROLL_STATE_TOUCH_SCROLL:
                        scrolling = true;
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // True when the last visible row is the last item, for example first 3 plus 5
                // visible equals total 8.
                if (firstVisibleItem + visibleItemCount == totalItemCount) {
                    if (totalItemCount > 0 && scrolling) {
                        // If the previous request returned nothing, page has not advanced, so the
                        // same page + 1 is requested again on the next drag.
                        loadComments(page + 1);
                    }
                }
            }
        });
        // initViews must follow adapter creation because it and the handlers it installs rely on
        // commentInput, applyBtn and the labels it sets.
        adapter.notifyDataSetChanged();
        initViews();
        loadThemeStats();

        if (external && local) {
            // Only themes stored on the device that came from the server can have a newer revision
            // to offer.
            checkForUpdate();
        }
    }

    /**
     * Besides the delete button it builds the fixed head of the list in order: preview (type 0),
     * ad placeholder (type 3), header (type 2), then starts the first comment page and the ad
     * request.
     */
    private void applyThemeBackground() {
        // Deletion is only offered for external themes that are stored locally, since only those
        // have a Skin record and files to remove.
        if (external && local) {
            TextView delBtn = (TextView) findViewById(R.id.delBtn);
            delBtn.setTypeface(PedometerUtils.getIconTypeface());
            delBtn.setVisibility(View.VISIBLE);
            delBtn.setOnClickListener(new ScaleClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogVariable dialogVar = new DialogVariable();
                    dialogVar.msgStr = "是否从本地删除此主题？";
                    PedoHelper.showCustomDialog(SkinPreviewActivityBak.this, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (skinData != null) {
                                // Looked up by package name again at confirm time rather than
                                // captured earlier, so a missing record simply leaves the screen
                                // open.
                                Skin skin = Skin.findSkinByPackage(skinData.getPackageName());
                                if (skin != null) {
                                    PedometerUtils.deleteSkinFiles(skin);
                                    skin.delete();
                                    // If the deleted theme is the active one, the default theme is
                                    // restored so the app is not left on files that no longer
                                    // exist.
                                    if (skin.skinPackage.equals(SkinManager.getInstance().getCurSkinPackageName())) {
                                        SkinManager.getInstance().restoreDefaultTheme();
                                    }
                                    // Result code 1 tells the caller the theme list changed; the
                                    // same code is set when a download dialog is confirmed.
                                    setResult(1);
                                    finish();
                                }
                            }
                        }
                    }, null, dialogVar);
                }
            }));
        }

        ((TextView) findViewById(R.id.titleBack)).setText("主题预览");
        // The preview item must be first: checkForUpdate and scrollToFirstComment rely on item
        // types, not on fixed positions, but insertItem relies on the header coming after it.
        comments.add(new CommentSkinAdapter.CommentOrSkinItem(skinData, local));
        if (showAd) {
            View ad = inflater.inflate(R.layout.comment_ad_item, null);
            comments.add(new CommentSkinAdapter.CommentOrSkinItem(3, ad));
        }
        View header = buildHeader(commentCount, zanCount);
        comments.add(new CommentSkinAdapter.CommentOrSkinItem(2, header));
        // Page 1 is loaded here, during setup; later pages come only from the scroll listener.
        loadComments(1);
        if (showAd) {
            loadAd();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        adLoader.destroyAds();
        super.onDestroy();
    }

    /**
     * Called at the end of every loadComments callback, success or not, so a failed request does
     * not block later paging.
     */
    private void finishLoading() {
        loading = false;
    }

    /**
     * The parameter shadows the page field; the field is only updated after a non-empty result.
     */
    private void loadComments(int page) {
        if (loading) return;
        loading = true;
        String url = "http://api.server.example:10080/comment/theme/list/" + packageName + "/"
                + PedoHelper.getPrefString("qq_open_id", "notlogon") + "/" + page;
        PedometerUtils.getRequest(this, url, new StatusCallback() {
            @Override
            public void onStatus(int type, String message) {
                if (type == 1) {
                    List<CommentBean> commentBeanList = gson.fromJson(message, new TypeToken<List<CommentBean>>(){}.getType());
                    // An empty page adds nothing and keeps page unchanged; items are appended
                    // after the existing list, so each new page lands below older ones.
                    if (commentBeanList.size() > 0) {
                        for (CommentBean bean : commentBeanList) {
                            comments.add(new CommentSkinAdapter.CommentOrSkinItem(bean));
                        }
                        adapter.notifyDataSetChanged();
                        SkinPreviewActivityBak.this.page = page;
                        // The toast is shown only for pages after the first, reporting how many
                        // more comments just arrived.
                        if (SkinPreviewActivityBak.this.page > 1) {
                            PedometerUtils.showToast(SkinPreviewActivityBak.this, "后面还有" + commentBeanList.size() + "条评论", Toast.LENGTH_SHORT);
                        }
                    }
                }
                finishLoading();
            }
        });
    }

    /**
     * Fetches comment and like totals for the theme; the result is posted as CmZanCountEvent so
     * the same handler refreshes the bottom bar and the header.
     */
    private void loadThemeStats() {
        String url = "http://api.server.example:10080/theme/tj/" + packageName;
        PedometerUtils.getRequest(this, url, new StatusCallback() {
            @Override
            public void onStatus(int type, String message) {
                if (type == 1) {
                    WbJsonObject json = JsonUtils.parse(message);
                    if (json != null) {
                        EventBus.getDefault().post(new CmZanCountEvent(
                                json.getInt("cm_count", 0), json.getInt("zan_count", 0)));
                    }
                }
            }
        });
    }

    /**
     * Switches the bottom area between the browse bar and the text input; opening focuses the
     * input and shows the keyboard, closing hides the keyboard before swapping views.
     */
    private void setInputMode(boolean inputMode) {
        if (inputMode) {
            findViewById(R.id.browserMode).setVisibility(View.GONE);
            findViewById(R.id.inputMode).setVisibility(View.VISIBLE);
            commentInput.requestFocus();
            PedometerUtils.toggleKeyboard(commentInput, true);
        } else {
            PedometerUtils.toggleKeyboard(commentInput, false);
            findViewById(R.id.browserMode).setVisibility(View.VISIBLE);
            findViewById(R.id.inputMode).setVisibility(View.GONE);
        }
    }

    /**
     * Wires the apply button, the comment input and send button, the comment, like and report
     * buttons; commentInput must be assigned here before setInputMode is ever called.
     */
    private void initViews() {
        initApplyButton();

        commentInput = (EditText) findViewById(R.id.editText);
        sendBtn = (TextView) findViewById(R.id.btnSend);
        sendBtn.setOnClickListener(new ScaleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty input is ignored; replyTo decides whether the server stores a top-level
                // comment or a reply.
                if (commentInput.getText().length() > 0) {
                    PedometerUtils.postThemeComment(commentInput.getText().toString(),
                            skinData.getPackageName(), replyTo, new StatusCallback() {
                        @Override
                        public void onStatus(int type, String message) {
                            if (type == 1) {
                                WbJsonObject json = JsonUtils.parse(message);
                                if (json != null) {
                                    // On success the input is cleared and closed, the new counts
                                    // are broadcast, and the returned comment is broadcast so the
                                    // add handler inserts or attaches it.
                                    commentInput.setText("");
                                    setInputMode(false);
                                    EventBus.getDefault().post(new CmZanCountEvent(
                                            json.getInt("cm_count", 0), json.getInt("zan_count", 0)));
                                    EventBus.getDefault().post(new CommentAfterAddEvent(
                                            CommentBean.fromJson(json.getWbJsonObject("comment").toString())));
                                }
                            } else {
                                // On failure the callback message itself is shown to the user.
                                PedometerUtils.showToast(SkinPreviewActivityBak.this, message, Toast.LENGTH_SHORT);
                            }
                        }
                    });
                }
            }
        }));
        // Tapping the content area closes the input and keyboard.
        findViewById(R.id.contentArea).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setInputMode(false);
            }
        });

        TextView commentBtn = (TextView) findViewById(R.id.commentBtn);
        commentBtn.setTypeface(PedometerUtils.getIconTypeface());
        commentBtn.setText(getResources().getString(R.string.iconfont_edit) + " 写评论");
        commentBtn.setOnClickListener(new ScaleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets the reply target so a fresh comment is top-level even after an earlier
                // reply prompt.
                replyTo = -1;
                commentInput.setHint("写评论...");
                // requireLogin returns true when the user still has to log in, in which case the
                // input stays closed.
                if (!PedometerUtils.requireLogin(SkinPreviewActivityBak.this)) {
                    setInputMode(true);
                }
            }
        }));

        commentLabel = (TextView) findViewById(R.id.commentLabel);
        commentLabel.setTypeface(PedometerUtils.getIconTypeface());
        commentLabel.setText(getResources().getString(R.string.iconfont_comment) + " " + commentCount);
        commentLabel.setOnClickListener(new ScaleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollToFirstComment();
            }
        }));

        zanBtn = (TextView) findViewById(R.id.zanBtn);
        zanBtn.setTypeface(PedometerUtils.getIconTypeface());
        // Shows the count only when it is positive, otherwise a plain like label.
        zanBtn.setText(getResources().getString(R.string.iconfont_zan) + " " + (zanCount > 0 ? zanCount : "赞"));
        zanBtn.setOnClickListener(new ScaleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!PedometerUtils.requireLogin(SkinPreviewActivityBak.this)) {
                    PedometerUtils.likeTheme(skinData.getPackageName(), new StatusCallback() {
                        @Override
                        public void onStatus(int type, String message) {
                            if (type == 1) {
                                WbJsonObject json = JsonUtils.parse(message);
                                if (json != null) {
                                    // The server result decides the outcome: -1 failure, 0 already
                                    // liked, 1 liked with new totals; a missing field counts as
                                    // -1.
                                    int ret = json.getInt("ret", -1);
                                    switch (ret) {
                                    case -1:
                                        PedometerUtils.showToast(SkinPreviewActivityBak.this, "赞失败", Toast.LENGTH_SHORT);
                                        break;
                                    case 0:
                                        PedometerUtils.showToast(SkinPreviewActivityBak.this, "已经赞过", Toast.LENGTH_SHORT);
                                        break;
                                    case 1: {
                                        EventBus.getDefault().post(new CmZanCountEvent(json.getInt("cm_count", 0), json.getInt("zan_count", 0)));
                                        break;
                                    }
                                    }
                                }
                            } else {
                                // Any non-success callback for the like request is reported as a
                                // server error through the event bus.
                                EventBus.getDefault().post(new DownloadServerErrorEvent());
                            }
                        }
                    });
                }
            }
        }));

        // Reporting is offered for anything that is not a purely local theme, that is, server
        // themes whether downloaded or not.
        if (external || !local) {
            TextView tousuBtn = (TextView) findViewById(R.id.tousuBtn2);
            tousuBtn.setTextColor(SkinManager.getInstance().getColor(R.color.content_color));
            tousuBtn.setVisibility(View.VISIBLE);
            tousuBtn.setTypeface(PedometerUtils.getIconTypeface());
            tousuBtn.setText(getResources().getString(R.string.iconfont_tousu) + " 投诉");
            tousuBtn.setOnClickListener(new ScaleClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogVariable dialogVar = new DialogVariable();
                    dialogVar.title = R.string.tousu_title;
                    dialogVar.titleIcon = R.string.iconfont_tousu;
                    PedoHelper.showLayoutDialog(SkinPreviewActivityBak.this, R.layout.wb_tousu_alert_dialog, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AlertDialog ad = (AlertDialog) dialog;
                            WbCheckbox tousuAd, tousuDs, tousuNr;
                            tousuAd = (WbCheckbox) ad.findViewById(R.id.tousuAd);
                            tousuDs = (WbCheckbox) ad.findViewById(R.id.tousuDs);
                            tousuNr = (WbCheckbox) ad.findViewById(R.id.tousuNr);
                            // At least one reason must be ticked; otherwise nothing is sent and
                            // the dialog just closes.
                            boolean verify = tousuAd.isChecked() || tousuDs.isChecked() || tousuNr.isChecked();
                            if (verify) {
                                // Reasons become a code list, for example first and third ticked
                                // gives "1,3", first only gives "1,".
                                String tousuWhat = URLEncoder.encode(tousuAd.isChecked() ? "1," : "") +
                                        (tousuDs.isChecked() ? "2," : "") +
                                        (tousuNr.isChecked() ? "3" : "");
                                String url = "http://api.server.example:10080/wb/theme_tousu/" + packageName + "/" + tousuWhat + "/" +
                                        DeviceIdHelper.getInstance(SkinPreviewActivityBak.this).getDeviceUuid().toString();
                                PedometerUtils.getRequest(SkinPreviewActivityBak.this, url, new StatusCallback() {
                                    @Override
                                    public void onStatus(int type, String message) {
                                        if (type == 1) {
                                            PedometerUtils.showToast(SkinPreviewActivityBak.this, "已经收到您的投诉，我们会认真处理。", Toast.LENGTH_LONG);
                                        }
                                    }
                                });
                            }
                            // Dismissed whether or not a report was sent.
                            dialog.dismiss();
                        }
                    }, null, dialogVar);
                }
            }));
        }

    }

    /**
     * Finds the first comment row; with no comments it falls back to the last item, for example
     * position 2 for the list preview, ad, header.
     */
    private void scrollToFirstComment() {
        int position = comments.size() - 1;
        for (int i = 0; i < comments.size(); i++) {
            if (comments.get(i).getType() == 1) {
                position = i;
                break;
            }
        }
        listView.smoothScrollToPosition(position);
    }

    /**
     * Inflates a fresh header showing both totals; the like total opens the list of users who
     * liked, but only when it is above zero.
     */
    private View buildHeader(int commentCount, int zanCount) {
        View view = LayoutInflater.from(SkinPreviewActivityBak.this).inflate(R.layout.comment_head, null);
        ((TextView) view.findViewById(R.id.commentHead)).setText("评论 " + commentCount);
        ((TextView) view.findViewById(R.id.zanHead)).setText("赞 " + zanCount);
        if (zanCount > 0) {
            view.findViewById(R.id.zanHead).setOnClickListener(new ScaleClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(SkinPreviewActivityBak.this, UserListActivity.class);
                    // UserListActivity is told the target kind and the package name as its id.
                    intent.putExtra("what", "theme");
                    intent.putExtra("id", packageName);
                    startActivity(intent);
                }
            }));
        }
        return view;
    }

    /**
     * Chooses between apply and download: apply needs a stored Skin record whose skin file is
     * installed.
     */
    private void initApplyButton() {
        applyBtn = (TextView) findViewById(R.id.aplyBtn);
        applyBtn.setTypeface(PedometerUtils.getIconTypeface());
        final Skin skin = Skin.findSkinByPackage(skinData.getPackageName());
        Boolean applyAble = skin != null && PedometerUtils.isSkinInstalled(skin.skinFile);
        if (applyAble) {
            applyBtn.setText(getResources().getString(R.string.iconfont_skin) + " 应用");
            applyBtn.setOnClickListener(new ScaleClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Loads the stored skin file and records its package as the current theme
                    // preference.
                    SkinManager.getInstance().loadSkin(skin.skinFile, null);
                    PedoHelper.putPrefString("currTheme", skin.skinPackage);
                    PedometerUtils.showToast(SkinPreviewActivityBak.this, "已经应用了主题 " + skin.name, Toast.LENGTH_SHORT);
                }
            }));
        } else {
            applyBtn.setText(getResources().getString(R.string.iconfont_download) + " 下载");
            applyBtn.setOnClickListener(new ScaleClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startDownload(skinData);
                }
            }));
        }
    }

    /**
     * Builds the file name from package and revision, for example package p at revision 3 gives
     * p.3.skin under /theme/download/p/.
     */
    private void startDownload(SkinData skinData) {
        String skinFile = skinData.getPackageName() + "." + skinData.getRevision() + ".skin";
        StringBuilder downloadUrl = new StringBuilder();
        downloadUrl.append("http://api.server.example:10080");
        downloadUrl.append("/theme/download").append(File.separator).append(skinData.getPackageName())
                .append(File.separator).append(skinFile);
        // The download starts before the dialog is shown; DownloadCallback then updates that
        // dialog through setDialogMessage.
        SkinManager.getInstance().loadSkinFromUrl(downloadUrl.toString(), new DownloadCallback(this, skinData));

        DialogVariable dialogVar = new DialogVariable();
        // The dialog cannot be cancelled and its OK button stays invisible until the download ends
        // or fails, when setDialogMessage reveals it.
        dialogVar.okBtnVisible = View.INVISIBLE;
        dialogVar.cancelBtnVisible = View.GONE;
        dialogVar.cancelAble = false;
        dialogVar.msgStr = "正在下载...";
        loadingDialog = PedoHelper.showCustomDialog(this, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Confirming the dialog reports result code 1 so the caller can refresh its theme
                // list.
                setResult(1);
            }
        }, null, dialogVar);
    }

    /**
     * Static, holding the activity only weakly, so a download that outlives the screen does not
     * keep it in memory; the database work still runs when the screen is gone.
     */
    private static class DownloadCallback implements SkinLoaderListener {
        private WeakReference<SkinPreviewActivityBak> activityRef;
        private SkinData skinData;
        private Gson gson = new GsonBuilder().enableComplexMapKeySerialization().create();

        public DownloadCallback(SkinPreviewActivityBak previewActivity, SkinData skinData) {
            this.activityRef = new WeakReference<SkinPreviewActivityBak>(previewActivity);
            this.skinData = skinData;
        }

        @Override
        public void onStart() {

        }

        @Override
        public void onSuccess() {
            // Reuses the existing record for the package so an update overwrites it instead of
            // adding a second one.
            Skin skin = Skin.findSkinByPackage(skinData.getPackageName());
            if (skin == null) {
                skin = new Skin();
            }
            skin.createAt = System.currentTimeMillis();
            skin.skinPackage = skinData.getPackageName();
            skin.revision = skinData.getRevision();
            // Must match the name built in startDownload, or initApplyButton would not find the
            // installed file.
            skin.skinFile = skinData.getPackageName() + "." + skinData.getRevision() + ".skin";
            // The whole SkinData is stored as JSON alongside the individual fields.
            skin.data = gson.toJson(skinData);
            skin.name = skinData.getName();
            skin.external = true;
            skin.desc = skinData.getDesc();
            ModelSaver.saveWithRetry(skin, 0);
            // The downloaded theme becomes the current theme preference even if the screen has
            // already closed.
            PedoHelper.putPrefString("currTheme", skinData.getPackageName());

            SkinPreviewActivityBak activity = activityRef.get();
            if (activity == null) {
                return;
            }
            // Ownership is checked only while the activity is alive, because the request needs it
            // as a Context.
            checkOwner(skin);
            activity.setDialogMessage(true, activity.getResources().getString(R.string.theme_preview_download_end));
        }

        @Override
        public void onFailed(String errMsg) {
            if (activityRef.get() != null) {
                SkinPreviewActivityBak activity = activityRef.get();
                // Failure shows an error and enables the OK button so the user can close the
                // dialog.
                activity.setDialogMessage(true, activity.getResources().getString(R.string.theme_upload_status_download_error));
            }
        }

        @Override
        public void onProgress(int progress) {
            if (activityRef.get() != null) {
                SkinPreviewActivityBak activity = activityRef.get();
                // Progress keeps the OK button hidden, for example "... 45%".
                activity.setDialogMessage(false, activity.getResources().getString(R.string.theme_upload_status_download_proc) + " " + progress + "%");
            }
        }

        private void checkOwner(final Skin skin) {
            Context context = activityRef.get();
            String deviceUUID = DeviceIdHelper.getInstance(context).getDeviceUuid().toString();
            String url = "http://api.server.example:10080/theme/checkowner" + File.separator + deviceUUID + File.separator + skin.skinPackage;
            PedometerUtils.getRequest(context, url, new StatusCallback() {
                @Override
                public void onStatus(int type, String message) {
                    if (type == 1) {
                        // The server answers with the text "1" when this device owns the theme;
                        // any other text marks it as not owned, and the record is saved again.
                        skin.isOwner = "1".equals(message);
                        ModelSaver.saveWithRetry(skin, 0);
                    }
                }
            });
        }
    }

    /**
     * Asks the server for the latest info about this package; a newer revision leads to a confirm
     * dialog that downloads it and swaps the preview item.
     */
    private void checkForUpdate() {
        Map<String, String> postData = new ArrayMap<>();
        postData.put("pkgs", skinData.getPackageName());
        postData.put("needSkin", "1");
        String url = "http://api.server.example:10080/theme/local";
        PedometerUtils.postRequest(this, url, postData, null, new StatusCallback() {
            @Override
            public void onStatus(int type, String message) {
                if (type == 1) {
                    Map<String, ThemeInfo> map = gson.fromJson(message,
                            new TypeToken<Map<String, ThemeInfo>>() {
                            }.getType());
                    final ThemeInfo info = map.get(skinData.getPackageName());
                    // Only a strictly higher server revision prompts, for example local 2 and
                    // server 3; equal revisions do nothing.
                    if (info != null && info.getR() > skinData.getRevision()) {
                        DialogVariable dialogVar = new DialogVariable();
                        dialogVar.msgStr = "服务器有更新版本:V" + info.getR() + ",需要更新吗？";
                        PedoHelper.showCustomDialog(SkinPreviewActivityBak.this, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The new SkinData is built from the server info, so the download
                                // uses the new revision in its file name.
                                SkinData skinData = info.getS().buildSkinData();
                                startDownload(skinData);
                                for (CommentSkinAdapter.CommentOrSkinItem item: comments) {
                                    // Only the preview item is updated, so the preview shows the
                                    // new revision's data.
                                    if (item.getType() == 0) {
                                        item.setSkin(skinData);
                                        adapter.notifyDataSetChanged();
                                        break;
                                    }
                                }
                            }
                        }, null, dialogVar);
                    }
                }
            }
        });
    }

    @Subscribe
    public void onMessageEvent(CmZanCountEvent event) {
        // Updates the bottom bar and rebuilds the header from the event totals; unlike initViews,
        // a zero like count shows as 0 here.
        commentLabel.setText(getResources().getString(R.string.iconfont_comment) + " " + event.comment);
        zanBtn.setText(getResources().getString(R.string.iconfont_zan) + " " + event.zan);
        View view = buildHeader(event.comment, event.zan);
        for (CommentSkinAdapter.CommentOrSkinItem item: comments) {
            if (item.getType() == 2) {
                // The header item keeps its place in the list; bindAd swaps in the new header view
                // with no click listener.
                item.bindAd(view, null);
                adapter.notifyDataSetChanged();
                break;
            }
        }
    }

    @Subscribe
    public void onMessageEvent(CommentAfterAddEvent event) {
        if (event.bean != null) {
            // A non-negative replyId marks a reply: the parent's reply count goes up and its
            // preview line becomes "@name：" plus the first 16 characters of the reply.
            if (event.bean.getReplyId() >= 0) {
                for (CommentSkinAdapter.CommentOrSkinItem item : comments) {
                    if (item.getType() == 1) {
                        if (item.getComment().getId() == event.bean.getReplyId()) {
                            item.getComment().setReplyCount(item.getComment().getReplyCount() + 1);
                            item.getComment().setFirstReply("@" + event.bean.getFromUser().getName() + "：" +
                                    FormatUtils.truncate(event.bean.getComments(), 16));
                            adapter.notifyDataSetChanged();
                            break;
                        }
                    }
                }
            } else {
                // A top-level comment goes right after the header, then the list scrolls to it and
                // a success toast is shown.
                insertItem(new CommentSkinAdapter.CommentOrSkinItem(event.bean));
                adapter.notifyDataSetChanged();
                scrollToFirstComment();
                PedometerUtils.showToast(this, "评论成功", Toast.LENGTH_SHORT);
            }
        }
    }

    @Subscribe
    public void onMessageEvent(CommentFireReplyEvent event) {
        // Only the screen currently on top reacts, so another open screen subscribed to the same
        // event does not open a second prompt.
        if (!PedometerUtils.getTopActivityName().equals(this.getClass().getName())) {
            return;
        }
        // A comment with no replies gets an inline reply prompt; one with replies opens
        // SkinCommentActivity with the comment, the theme and its list index.
        if (event.replyCount == 0) {
            if (!PedometerUtils.requireLogin(this)) {
                commentInput.setHint("回复：" + event.toNickName);
                replyTo = event.replyTo;
                setInputMode(true);
            }
        } else {
            Intent intent = new Intent();
            intent.setClass(this, SkinCommentActivity.class);
            intent.putExtra("comment", comments.get(event.index).getComment());
            intent.putExtra("skinData", skinData);
            intent.putExtra("index", event.index);
            startActivity(intent);
        }
    }

    @Subscribe
    public void onMessageEvent(CommentAfterDelEvent event) {
        // The index comes from the event and is checked against the list, so a stale or
        // out-of-range index is ignored.
        if (event.index >= 0 && event.index < comments.size()) {
            comments.remove(event.index);
            adapter.notifyDataSetChanged();
            PedometerUtils.showToast(this, "已删除", Toast.LENGTH_SHORT);
        }
    }

    @Subscribe
    public void onMessageEvent(NetworkInvalidEvent event) {
        PedometerUtils.showToast(this, getResources().getString(R.string.network_error), Toast.LENGTH_SHORT);
    }

    @Subscribe
    public void onMessageEvent(DownloadServerErrorEvent event) {
        PedometerUtils.showToast(this, "后台错误", Toast.LENGTH_SHORT);
    }

    /**
     * Puts a new comment just below the first header item, making it the top comment; if the
     * header is last it is appended, and if none exists the item goes after index 0.
     */
    private void insertItem(CommentSkinAdapter.CommentOrSkinItem commentOrSkinItem) {
        // Returns without inserting when another screen is on top, though the caller still
        // refreshes, scrolls and shows its toast.
        if (!PedometerUtils.getTopActivityName().equals(this.getClass().getName())) {
            return;
        }
        int headerPos = 0;
        for (int i = 0; i < comments.size(); i++) {
            if (comments.get(i).getType() == 2) {
                headerPos = i;
                break;
            }
        }
        // Example: for preview, ad, header, c1 the header is at 2, so the new comment goes to
        // index 3, ahead of c1.
        if (headerPos == comments.size() - 1) {
            comments.add(commentOrSkinItem);
        } else {
            comments.add(headerPos + 1, commentOrSkinItem);
        }
    }

    /**
     * Writes the download status into the loading dialog and shows or hides its OK button;
     * enableOkBtn is true only when the download has ended or failed.
     */
    private void setDialogMessage(boolean enableOkBtn, String message) {
        if (loadingDialog != null) {
            ((TextView) loadingDialog.findViewById(R.id.message_content)).setText(message);
            loadingDialog.findViewById(R.id.okButton).setVisibility(
                    enableOkBtn ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Requests one native ad for the first type-3 item and binds the first returned view,
     * rendering it through the click listener passed to bindAd.
     */
    private void loadAd() {
        CommentSkinAdapter.CommentOrSkinItem adItem = null;
        try {
            for(CommentSkinAdapter.CommentOrSkinItem item: comments) {
                if (item.getType() == 3) {
                    adItem = item;
                    break;
                }
            }
            if (adItem != null) {
                // Copied to a final local so the listener can reach the item after the loop.
                final CommentSkinAdapter.CommentOrSkinItem adTarget = adItem;
                adLoader.loadAds(1, new NativeExpressAdListenerAdapter() {
                    @Override
                    public void onADLoaded(List<NativeExpressADView> nativeExpressADViews) {
                        adTarget.bindAd(nativeExpressADViews.get(0), new ViewClickListener() {
                            @Override
                            public void onClick(View view) {
                                ((NativeExpressADView)view).render();
                            }
                        });
                        // Refreshes the list so the bound ad view replaces the placeholder on
                        // screen.
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        } catch (Exception ex) {
        }
    }
}
