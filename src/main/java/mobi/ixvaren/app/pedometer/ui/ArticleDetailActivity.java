/*
 * Shows one article passed in the launching intent, either as a video player or as HTML in a
 * WebView; the layout element that does not apply is removed. Favor, like and download actions
 * call the server asynchronously and send their results back through the default EventBus, and the
 * subscribers update the button labels and show toasts. Sharing depends on media type: a video
 * builds a video ShareContent with a cached or default thumbnail, while an image article shares a
 * JPEG. That JPEG is taken from the cache directory, or first downloaded there by an inner
 * AsyncTask behind a progress dialog. onCreate registers with the bus before initViews runs,
 * because initViews posts an event straight away.
 */
package mobi.ixvaren.app.pedometer.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerStandard;

import com.activeandroid.query.Select;
import com.nightonke.boommenu.BoomMenuButton;

import java.io.File;
import java.net.URI;

import mobi.ixvaren.app.pedometer.PedoApp;
import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.beans.Article;
import mobi.ixvaren.app.pedometer.beans.DialogVariable;
import mobi.ixvaren.app.pedometer.beans.ShareContent;
import mobi.ixvaren.app.pedometer.beans.WbJsonObject;
import mobi.ixvaren.app.pedometer.controls.WbProgressBar;
import mobi.ixvaren.app.pedometer.image2.ImageDownloader;
import mobi.ixvaren.app.pedometer.image2.ImageLoadTask;
import mobi.ixvaren.app.pedometer.events.CmZanCountEvent;
import mobi.ixvaren.app.pedometer.events.DownloadEvent;
import mobi.ixvaren.app.pedometer.events.DownloadServerErrorEvent;
import mobi.ixvaren.app.pedometer.events.FavorEvent;
import mobi.ixvaren.app.pedometer.sqlite.Media;
import mobi.ixvaren.app.pedometer.ui.listeners.ScaleClickListener;
import mobi.ixvaren.app.pedometer.utils.AppUtils;
import mobi.ixvaren.app.pedometer.utils.DeviceIdentifier;
import mobi.ixvaren.app.pedometer.utils.JsonUtils;
import mobi.ixvaren.app.pedometer.utils.PedoUtils;
import mobi.ixvaren.app.pedometer.utils.ProgressListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ArticleDetailActivity extends ShareParentActivity {
    /**
     * Read from the "article" parcelable extra in onCreate; every later step dereferences it, so
     * the extra must be present.
     */
    private Article article;

    private WebView webView;
    private TextView localPathView;

    private JZVideoPlayerStandard videoPlayer;

    private TextView favorButton;
    private TextView shareButton;
    private TextView downloadButton;
    private TextView playAnywayButton;

    private TextView zanButton;

    private View dataWarningView;

    /**
     * True when the "local" extra is set; the video then plays from the media directory with no
     * network check.
     */
    private boolean isLocal;

    private String videoUrl;
    private View videoContainer;
    private TextView videoTitle;

    private ViewGroup contentContainer;
    private TextView titleView;

    private String toImageFileName(String url) {
        return (URI.create(url).getPath().replace("/", "_")) + ".jpg";
    }

    private void initViews() {
        favorButton = findViewById(R.id.article_favor_button);
        favorButton.setTypeface(PedoUtils.getIconTypeface());
        favorButton.setText(getResources().getString(R.string.icon_favorite) + " 收藏");

        View.OnClickListener favorClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The server's reply is passed on unchanged as FavorEvent.result, and the
                // FavorEvent subscriber reads "0", "1" or anything else as failure, favorited or
                // removed.
                final String pageUrl = "http://api.stepcounter.example:10080/article/addfavor/" + article.getArticle_key() + "/" + DeviceIdentifier.getInstance(ArticleDetailActivity.this).getId().toString();

                PedoUtils.getJson(ArticleDetailActivity.this, pageUrl, new ProgressListener() {
                    @Override
                    public void onProgress(int step, String msg) {
                        // The listener gets step 1 on success; any other step is reported as a
                        // server error event.
                        if (step == 1) {
                            EventBus.getDefault().post(new FavorEvent(msg));
                        } else {
                            EventBus.getDefault().post(new DownloadServerErrorEvent());
                        }
                    }
                });
            }
        };

        favorButton.setOnClickListener(new ScaleClickListener(favorClickListener));

        zanButton = findViewById(R.id.article_zan_button);
        zanButton.setTypeface(PedoUtils.getIconTypeface());
        zanButton.setText(getResources().getString(R.string.icon_like));

        View.OnClickListener zanClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The like request is only sent when requireLogin returns false.
                if (!PedoUtils.requireLogin(ArticleDetailActivity.this)) {
                    PedoUtils.likeArticle(article.getArticle_key(), new ProgressListener() {
                        @Override
                        public void onProgress(int success, String json) {
                            if (success == 1) {
                                WbJsonObject obj = JsonUtils.parse(json);
                                if (null != obj) {
                                    // A missing "ret" yields -1, which shows the failure toast. A
                                    // ret of 0 shows "already liked", 1 posts the new counts, and
                                    // any other value does nothing. A reply that fails to parse is
                                    // also ignored.
                                    int ret = obj.getInt("ret", -1);
                                    if (ret != -1) {
                                        switch (ret) {
                                            case 0: {
                                                PedoUtils.showToast(ArticleDetailActivity.this, "已经赞过", Toast.LENGTH_SHORT);
                                                break;
                                            }
                                            case 1: {
                                                EventBus.getDefault().post(new CmZanCountEvent(obj.getInt("cm_count", 0), obj.getInt("zan_count", 0)));
                                                break;
                                            }
                                        }
                                    } else {
                                        PedoUtils.showToast(ArticleDetailActivity.this, "赞失败", Toast.LENGTH_SHORT);
                                    }
                                }
                            } else {
                                EventBus.getDefault().post(new DownloadServerErrorEvent());
                            }
                        }
                    });
                }
            }
        };

        zanButton.setOnClickListener(new ScaleClickListener(zanClickListener));

        // Seeds the like label from the stored count. This works only because onCreate registered
        // this activity with the bus before calling initViews.
        EventBus.getDefault().post(new CmZanCountEvent(0, article.getZan_count()));

        // 判断是否收藏过
        final String checkPageUrl = "http://api.stepcounter.example:10080/article/isfavor" + File.separator + DeviceIdentifier.getInstance(ArticleDetailActivity.this).getId().toString() + File.separator + article.getArticle_key();

        PedoUtils.getJson(ArticleDetailActivity.this, checkPageUrl, new ProgressListener() {
            @Override
            public void onProgress(int step, String msg) {
                if (step == 1) {
                    WbJsonObject obj = JsonUtils.parse(msg);
                    if (null != obj) {
                        int succ = obj.getInt("succ", 0);
                        // Only a positive reply changes the label; on any failure the button keeps
                        // the unfavorited icon set above.
                        if (succ == 1) {
                            favorButton.setText(getResources().getString(R.string.icon_favorited) + " 收藏");
                        }
                    }
                }
            }
        });

        // The video-only views are looked up only for media type 1, so dataWarningView stays null
        // for other articles.
        if (article.getMedia_type() == 1) {
            dataWarningView = findViewById(R.id.video_data_warning);

            playAnywayButton = findViewById(R.id.play_anyway);
            View.OnClickListener playAnywayButtonClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dataWarningView.setVisibility(View.GONE);
                    videoPlayer.startVideo();
                }
            };

            playAnywayButton.setOnClickListener(new ScaleClickListener(playAnywayButtonClickListener));

            downloadButton = findViewById(R.id.article_download_button);

            // A Media row with this article key means a download already exists or is queued, so
            // the download button keeps its layout visibility and gets no listener.
            long count = new Select().from(Media.class).where("article_key=?", article.getArticle_key()).count();
            if (count == 0) {
                downloadButton.setVisibility(View.VISIBLE);

                downloadButton.setTypeface(PedoUtils.getIconTypeface());
                downloadButton.setText(getResources().getString(R.string.icon_usage) + " 下载");

                View.OnClickListener downloadClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Hidden before enqueueing, so one tap cannot queue the same article
                            // twice.
                            downloadButton.setVisibility(View.INVISIBLE);
                            Media media = Media.newFromArticle(article);
                            PedoApp.getInstance().enqueueDownload(media);
                            PedoUtils.showToast(ArticleDetailActivity.this, "请在我的下载中查看进度", Toast.LENGTH_LONG);
                            EventBus.getDefault().post(new DownloadEvent(article));
                        } catch (Exception e) {
                            PedoUtils.showToast(ArticleDetailActivity.this, "下载失败", Toast.LENGTH_LONG);
                        }
                    }
                };

                downloadButton.setOnClickListener(new ScaleClickListener(downloadClickListener));
            }
        }
    }

    /**
     * Returns null for non-video articles. It also returns null when anything in the build throws,
     * for example an empty image array failing on index 0.
     */
    @Override
    public ShareContent getShareContent() {
        ShareContent shareContent = null;
        if (article.getMedia_type() == 1) {
            try {
                ShareContent videoContent = new ShareContent(ShareContent.TYPE_VIDEO);

                videoContent.videoUrl = "http://api.stepcounter.example:10080/article/video/" + article.getArticle_key();
                videoContent.title = article.getTitle();
                videoContent.thumbUrl = article.getImages();
                String fileName = toImageFileName(article.getImageArray()[0]);
                String savePath = AppUtils.getCacheDirectory(PedoApp.getInstance()) + "/" + fileName;

                File file = new File(savePath);
                // Uses the cached thumbnail when a file with the toImageFileName name exists;
                // otherwise it falls back to the app icon bitmap.
                if (file.exists()) {
                    videoContent.videoThumb = BitmapFactory.decodeFile(savePath);
                } else {
                    videoContent.videoThumb = BitmapFactory.decodeResource(getResources(), R.drawable.icon);
                }

                shareContent = videoContent;
            } catch (Exception ignored) {

            }
        }

        return shareContent;
    }

    @Override
    public String getShareType() {
        if (article.getMedia_type() == 1) {
            return "article-video";
        } else {
            return "article-img";
        }
    }

    @Override
    public void onBackPressed() {
        // When the player consumes the back press, the activity stays open.
        if (JZVideoPlayer.backPress()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set on the window before the content view is inflated.
        getWindow().setFormat(PixelFormat.TRANSLUCENT);

        setContentView(R.layout.activity_article_detail);

        EventBus.getDefault().register(this);

        titleView = findViewById(R.id.detail_title);
        contentContainer = findViewById(R.id.content_container);
        videoContainer = findViewById(R.id.video_container);
        webView = findViewById(R.id.html_page);
        videoPlayer = findViewById(R.id.article_video);
        videoTitle = findViewById(R.id.video_title);
        localPathView = findViewById(R.id.local_path_view);

        article = getIntent().getParcelableExtra("article");
        isLocal = getIntent().getBooleanExtra("local", false);

        titleView.setText(article.getTitle());

        TextView talkBackButton = findViewById(R.id.back_button);
        talkBackButton.setTypeface(PedoUtils.getIconTypeface());
        talkBackButton.setText(getString(R.string.icon_mode_return));

        View.OnClickListener backButtonClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        };

        talkBackButton.setOnClickListener(new ScaleClickListener(backButtonClickListener));

        shareButton = findViewById(R.id.article_share_button);
        // Only image articles (type 0) get the share button and the boom menu; for video it is
        // made INVISIBLE, so the toolbar layout keeps its slot.
        if (article.getMedia_type() == 0) {

            shareButton.setTypeface(PedoUtils.getIconTypeface());
            shareButton.setText(R.string.icon_share);

            BoomMenuButton boomMenuButton = findViewById(R.id.boom_menu_button);
            setupBoomMenu(boomMenuButton, shareButton, false);
        } else {
            shareButton.setVisibility(View.INVISIBLE);
        }

        // Must run before the video branch below, which uses dataWarningView that initViews
        // assigns.
        initViews();

        if (article.getMedia_type() == 1) {
            // Detaches the WebView so only the video container shows; the non-video branch removes
            // the video container instead.
            contentContainer.removeView(webView);

            videoTitle.setText(article.getTitle());
            if (isLocal) {
                // A local file is expected at <media dir>/<article key>.mp4, and the path is also
                // shown to the user.
                videoUrl = AppUtils.getMediaDir() + "/" + article.getArticle_key() + ".mp4";
                localPathView.setText(videoUrl);
            } else {
                videoUrl = "http://api.stepcounter.example:10080/article/video" + File.separator + article.getArticle_key();
            }

            videoPlayer.setUp(videoUrl, 1, "");

            videoPlayer.changeUiToNormal();
            videoPlayer.setSaveEnabled(true);

            String[] images = article.getImageArray();

            // With no images the player keeps its default thumbnail.
            if(images.length >= 1) {
                String imageUrl = images[0];
                String fileName = toImageFileName(imageUrl);
                videoPlayer.thumbImageView.setTag(fileName);

                ImageLoadTask imageLoadTask = new ImageLoadTask(videoPlayer.thumbImageView, imageUrl, false, false);
                imageLoadTask.execute(fileName);
            }

            if(isLocal) {
                videoPlayer.startVideo();
            }
            else {
                // Remote video autoplays only on Wi-Fi. Otherwise the warning shows the media size
                // in MB, and playback waits for the play-anyway button.
                if (AppUtils.isWifiConnected()) {
                    videoPlayer.startVideo();
                } else {
                    dataWarningView.setVisibility(View.VISIBLE);
                    TextView dataUsage = findViewById(R.id.video_data_usage);
                    dataUsage.setText("播放将消耗" + PedoUtils.formatMegabytes(article.getMedia_size()) + "M手机流量");
                }
            }
        } else {
            contentContainer.removeView(videoContainer);

            WebSettings webSettings = webView.getSettings();
            webSettings.setDefaultTextEncodingName("UTF-8");
            webSettings.setJavaScriptEnabled(true);

            // The page is the title as an h2 heading followed by the article's HTML, loaded with
            // no base URL so any relative links in the content have nothing to resolve against.
            StringBuffer buffer = new StringBuffer();
            // 不断地向StringBuffer添加字符
            buffer.append("<p>")
                    .append("<h2>")
                    .append(article.getTitle())
                    .append("</h2>")
                    .append("</p>");
            buffer.append(article.getContent_html());

            webView.loadDataWithBaseURL(null, buffer.toString(), "text/html", "UTF-8", null);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistered first so no event handler touches views while the WebView is being torn
        // down.
        EventBus.getDefault().unregister(this);

        if (null != webView) {
            webView.destroy();
        }

        super.onDestroy();
    }

    @Subscribe
    public void onMessageEvent(CmZanCountEvent event) {
        // With event.zan = 5 the label reads the like icon plus " 5赞"; with zero or a negative
        // count it shows the icon and "赞" only.
        zanButton.setText(getResources().getString(R.string.icon_like) + " " + (event.zan > 0 ? (event.zan + "赞") : "赞"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen stops any playback, so a video never keeps playing in the background.
        JZVideoPlayer.releaseAllVideos();
    }

    @Override
    public View getShareView() {
        return webView;
    }

    @Override
    protected void openBoomMenu() {
        if(article.getMedia_type() == 1) {
            super.openBoomMenu();
        }
        else {
            // 先查看是否已经下载到了分享目录
            String fileName = article.getArticle_key() + ".jpg";
            String savePath = AppUtils.getCacheDirectory(PedoApp.getInstance()) + "/" + fileName;

            File file = new File(savePath);
            if(file.exists()) {
                super.setSharePathAndOpen(savePath);
            }
            else {
                String formedUrl = "http://api.stepcounter.example:10080/s/" + fileName;

                // The task downloads to savePath and opens the share menu only on success.
                new ShareImageDownloadTask().execute(formedUrl, savePath);
            }
        }
    }

    @Subscribe
    public void onMessageEvent(FavorEvent event) {
        String tipMessage;
        // The icon is filled only for "1"; "0" and every other result get the empty icon, and the
        // toast tells failure apart from removal.
        int textResId = "1".equals(event.result) ? R.string.icon_favorited : R.string.icon_favorite;

        if ("0".equals(event.result)) {
            tipMessage = "收藏资讯失败";
        }
        else if ("1".equals(event.result)) {
            tipMessage = "已收藏";
        }
        else {
            tipMessage = "取消收藏";
        }

        PedoUtils.showToast(this, tipMessage, Toast.LENGTH_SHORT);
        favorButton.setText(getResources().getString(textResId) + " 收藏");
    }

    @Override
    public void onImageSaved() {

    }

    /**
     * Runs the share-image download: onPreExecute shows a dialog whose button cancels the task,
     * doInBackground fetches the URL to the path, and onPostExecute closes the dialog and opens
     * sharing or reports that sharing was cancelled.
     */
    private class ShareImageDownloadTask extends AsyncTask<String, Integer, Boolean> {
        private AlertDialog progressDialog;
        private WbProgressBar progressBar;
        private String savePath;

        @Override
        protected Boolean doInBackground(String... strings) {
            String formedUrl = strings[0];
            // Stored in a field so onPostExecute, which runs on the main thread after this
            // returns, can hand the same path to the share menu.
            savePath = strings[1];

            ImageDownloader downloader = new ImageDownloader(null, formedUrl);

            return downloader.downloadToFile(savePath);
        }

        @Override
        protected void onPostExecute(Boolean success) {
            progressDialog.dismiss();
            if(success) {
                ArticleDetailActivity.super.setSharePathAndOpen(savePath);
            }
            else {
                PedoUtils.showToast(ArticleDetailActivity.this, "分享被取消", Toast.LENGTH_LONG);
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            progressBar.setCurrentStep(values[0]);
        }

        @Override
        protected void onCancelled() {
            progressBar.setCurrentStep(0);
        }

        @Override
        protected void onPreExecute() {
            DialogVariable variable = new DialogVariable();
            variable.title = R.string.share_progress_title;

            progressDialog = AppUtils.buildDialogWithLayout(ArticleDetailActivity.this,
                    R.layout.layout_updating_prompt, null, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // cancel(true) interrupts the background download. The task then ends
                            // through onCancelled, not onPostExecute, so the share menu does not
                            // open.
                            cancel(true);
                        }
                    }, variable);

            progressBar = progressDialog.findViewById(R.id.files_progress_bar);
            progressBar.setCurrentStep(0);
        }
    }
}
