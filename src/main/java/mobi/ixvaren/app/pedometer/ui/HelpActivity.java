/*
 * Shows manufacturer-specific setup help and an optional help video. onCreate builds an expanded
 * list from the bundled help JSON, keeping only entries for this device's brand and OS range. It
 * then either offers a cached video for this manufacturer or asks the server whether one exists. A
 * positive answer starts a download to a ".dn" temporary file; a static listener renames it to the
 * final path when complete and calls showCacheResult, which shows either a play button or a
 * tap-to-retry status text.
 */
package mobi.ixvaren.app.pedometer.ui;

import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerStandard;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import com.thin.downloadmanager.DefaultRetryPolicy;
import com.thin.downloadmanager.DownloadRequest;
import com.thin.downloadmanager.DownloadStatusListenerV1;

import info.abdolahi.CircularMusicProgressBar;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import mobi.ixvaren.app.pedometer.PedoApp;
import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.beans.CheckHelpVideoResult;
import mobi.ixvaren.app.pedometer.beans.HelpItem;
import mobi.ixvaren.app.pedometer.beans.HelpSubItem;
import mobi.ixvaren.app.pedometer.ui.adapters.HelpAdapter;
import mobi.ixvaren.app.pedometer.ui.listeners.ScaleClickListener;
import mobi.ixvaren.app.pedometer.utils.AppUtils;
import mobi.ixvaren.app.pedometer.utils.PedoUtils;
import mobi.ixvaren.app.pedometer.utils.ProgressListener;

public class HelpActivity extends BaseModeActivity {
    private ExpandableListView expandableList;
    private List<HelpItem> items = new ArrayList<>();
    private View videoContainer;
    private CircularMusicProgressBar progressBar;
    private Button retryButton;
    private TextView statusText;
    /**
     * Local video path for this manufacturer; downloadTempPath is this path plus ".dn", so only a
     * completed download is renamed to the final name.
     */
    private String videoPath;
    private String downloadTempPath;

    public HelpActivity() {
        String videoName = Build.MANUFACTURER.toLowerCase() + ".mp4";
    }

    /**
     * Shows the progress text and hides the play button, then queues a high-priority request with
     * the default retry policy on the app-wide download manager; the listener keeps the url so a
     * retry reuses it.
     */
    private void startDownload(String url) {
        statusText.setVisibility(View.VISIBLE);
        retryButton.setVisibility(View.GONE);
        Uri downloadUri = Uri.parse(url);
        Uri destinationUri = Uri.parse(downloadTempPath);
        DownloadRequest request = new DownloadRequest(downloadUri);
        request.setRetryPolicy(new DefaultRetryPolicy());
        request.setDestinationURI(destinationUri);
        request.setPriority(DownloadRequest.Priority.HIGH);
        request.setStatusListener(new VideoDownloadListener(this, url));
        PedoApp.getInstance().getDownloadManager().add(request);
    }

    /**
     * Holds the activity weakly so a queued download does not keep a closed screen alive; each
     * callback does nothing once the activity is gone.
     */
    private static class VideoDownloadListener implements DownloadStatusListenerV1 {
        /**
         * Set once the file is renamed, so a failure reported afterwards does not replace the play
         * button with the retry message.
         */
        boolean finished;
        /**
         * Highest percentage shown so far; equal or lower reports are skipped, so the ring only
         * moves forward.
         */
        int lastPercent = 0;
        private WeakReference<HelpActivity> activityRef;
        private String videoUrl;

        public VideoDownloadListener(HelpActivity activity, String url) {
            activityRef = new WeakReference<HelpActivity>(activity);
            this.videoUrl = url;
        }

        @Override
        public void onDownloadFailed(DownloadRequest downloadRequest, int errorCode, String errorMessage) {
            HelpActivity activity = activityRef.get();
            if (activity != null) {
                if (!finished) {
                    activity.showCacheResult(false, "file://" + activity.videoPath, videoUrl);
                }
            }
        }

        @Override
        public void onDownloadComplete(DownloadRequest downloadRequest) {
            HelpActivity activity = activityRef.get();
            if (activity != null) {
                // Success requires the temporary file to exist; if it is missing, the result is
                // reported as a failure with no local path.
                if (activity.downloadTempPath != null) {
                    File file = new File(activity.downloadTempPath);
                    if (file.exists()) {
                        finished = true;
                        file.renameTo(new File(activity.videoPath));
                        activity.showCacheResult(true, "file://" + activity.videoPath, videoUrl);
                    } else {
                        activity.showCacheResult(false, null, videoUrl);
                    }
                }
            }
        }

        @Override
        public void onProgress(DownloadRequest downloadRequest, long totalBytes, long downloadedBytes, int progress) {
            HelpActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            if (lastPercent >= progress) {
                return;
            }
            lastPercent = progress;
            activity.progressBar.setValueWithNoAnimation(progress);
            activity.statusText.setText("缓存" + progress + "%");
        }
    }

    /**
     * Posts the common request parameters and parses the body only when status is 1. If has_video
     * is 1, it reveals the video area and downloads from the returned url; any other answer leaves
     * the area hidden.
     */
    private void checkHelpVideo() {
        PedoUtils.postRequest(HelpActivity.this, "http://api.stepapp.example:10080/wb/checkhelpvideo", PedoUtils.buildCommonParams(HelpActivity.this), null, new ProgressListener() {
            @Override
            public void onProgress(int status, String response) {
                if (status == 1) {
                    Gson gson = new GsonBuilder().enableComplexMapKeySerialization().create();
                    CheckHelpVideoResult helpVideoResult = gson.fromJson(response,
                            new TypeToken<CheckHelpVideoResult>() {
                            }.getType());
                    if (helpVideoResult != null && helpVideoResult.getHas_video() == 1) {
                        videoContainer.setVisibility(View.VISIBLE);
                        startDownload(helpVideoResult.getUrl());
                    }
                }
            }
        });
    }

    /**
     * Reads a root array of brand objects, each with an items array; every item has q, an optional
     * v (defaulting to -1), min, max, act, and steps whose entries hold c. Only brands equal to
     * Build.MANUFACTURER, ignoring case, are read.
     */
    private void loadHelpItems() {
        String os = Build.MANUFACTURER;
        String jsonContent = PedoUtils.readHelpJson(this);
        JsonObject jsonObject = new JsonParser().parse(jsonContent).getAsJsonObject();
        JsonArray help = jsonObject.get("root").getAsJsonArray();
        for (int pos1 = 0; pos1 < help.size(); pos1++) {
            JsonObject menuObject = help.get(pos1).getAsJsonObject();
            String brand = menuObject.get("brand").getAsString();
            if (os != null && os.equalsIgnoreCase(brand)) {
                JsonArray menu = menuObject.get("items").getAsJsonArray();
                for (int pos2 = 0; pos2 < menu.size(); pos2++) {
                    JsonObject itemObject = menu.get(pos2).getAsJsonObject();
                    HelpItem item = new HelpItem();
                    item.title = itemObject.get("q").getAsString();
                    item.version = (itemObject.get("v") == null ? -1 : itemObject.get("v").getAsInt());
                    item.sdkMin = itemObject.get("min").getAsInt();
                    item.sdkMax = itemObject.get("max").getAsInt();
                    item.act = itemObject.get("act").getAsString();
                    JsonArray steps = itemObject.get("steps").getAsJsonArray();
                    item.subItems = new HelpSubItem[steps.size()];
                    for (int pos3 = 0; pos3 < steps.size(); pos3++) {
                        item.subItems[pos3] = new HelpSubItem();
                        item.subItems[pos3].title = steps.get(pos3).getAsJsonObject().get("c").getAsString();
                    }
                    // An item is kept when the SDK level lies within min and max, both inclusive.
                    boolean accept = Build.VERSION.SDK_INT >= item.sdkMin;
                    accept = accept && (Build.VERSION.SDK_INT <= item.sdkMax);
                    // On Xiaomi the SDK range must hold and the MIUI version, truncated to int,
                    // must equal v; an item with a negative v passes even outside the SDK range.
                    // Example: with SDK 28, min 21, max 30 and v 10, the item passes on MIUI 10,
                    // fails on MIUI 11, and passes when v is absent.
                    if ("xiaomi".equalsIgnoreCase(os)) {
                        int curMiuiVersion = (int) AppUtils.getMiuiVersion();
                        // items without a MIUI version are always shown on Xiaomi devices
                        accept = (accept && (curMiuiVersion == item.version)) || (item.version < 0);
                    }
                    if (accept) {
                        items.add(item);
                    }
                }
            }
        }
    }


    /**
     * Opens the player fullscreen and reports a "play_help_video" analytics event.
     */
    private void playVideo(String url) {
        JZVideoPlayer.startFullscreen(HelpActivity.this, JZVideoPlayerStandard.class, url, "微计步设置视频");
        MobclickAgent.onEvent(PedoApp.getInstance(), "play_help_video");
    }

    /**
     * On success, hides the progress views and turns the button into a play control for localPath.
     * On failure, hides the button, shows a toast and makes the status text a tap target that
     * restarts the download with the same url.
     */
    private void showCacheResult(boolean cache, final String localPath, final String url) {
        if (cache) {
            statusText.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.INVISIBLE);
            retryButton.setVisibility(View.VISIBLE);
            retryButton.setOnClickListener(new ScaleClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playVideo(localPath);
                }
            }));
        } else {
            retryButton.setVisibility(View.INVISIBLE);
            PedoUtils.showToast(this, "缓存视频失败", Toast.LENGTH_LONG);
            statusText.setText("点此重试");
            statusText.setOnClickListener(new ScaleClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startDownload(url);
                }
            }));
        }
    }

    @Override
    public void onBackPressed() {
        // The fullscreen player handles back first; the activity closes only when the player does
        // not consume it.
        if (JZVideoPlayer.backPress()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        TextView title_tv = (TextView) findViewById(R.id.title_tv);
        title_tv.setTypeface(PedoUtils.getIconTypeface());
        title_tv.setText(R.string.heartrate_tools);
        findViewById(R.id.help_back_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        videoContainer = findViewById(R.id.video_container);
        progressBar = (CircularMusicProgressBar) findViewById(R.id.cover);
        retryButton = (Button) findViewById(R.id.retry_btn);
        retryButton.setTypeface(PedoUtils.getIconTypeface());
        statusText = (TextView) findViewById(R.id.cache_tv);
        loadHelpItems();
        expandableList = (ExpandableListView) findViewById(R.id.list_detail);
        HelpAdapter adapter = new HelpAdapter(this, items);
        expandableList.setAdapter(adapter);
        // Expands every group so all steps are visible at once.
        for (int pos = 0; pos < items.size(); pos++) {
            expandableList.expandGroup(pos);
        }
        // The video name is the lowercase manufacturer plus ".mp4" under the app's "photo" files
        // directory; an existing file is offered right away without asking the server.
        if (Build.MANUFACTURER != null) {
            String videoName = Build.MANUFACTURER.toLowerCase() + ".mp4";
            videoPath = AppUtils.getFilesDirectory(this, "photo") + File.separator + videoName;
            downloadTempPath = videoPath + ".dn";
            if (new File(videoPath).exists()) {
                videoContainer.setVisibility(View.VISIBLE);
                showCacheResult(true, videoPath, null);
            } else {
                checkHelpVideo();
            }
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases player resources when the screen closes.
        JZVideoPlayer.releaseAllVideos();
    }
}
