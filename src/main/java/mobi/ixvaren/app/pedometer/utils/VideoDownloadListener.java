package mobi.ixvaren.app.pedometer.utils;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import java.io.File;

import mobi.ixvaren.app.pedometer.beans.SkinData;
import mobi.ixvaren.app.pedometer.controls.SkinPreviewControl;
import mobi.ixvaren.app.pedometer.image2.DownloadListener;
import solid.ren.skinlibrary.utils.SkinFileUtils;

/**
 * Receives progress and completion callbacks for one MP4 skin download and shows them on a
 * SkinPreviewControl, but only while the control's tag matches the callback tag, ignoring case.
 * Progress only moves forward. On success the file is moved into the skin directory and loaded
 * with setPhotoFromFile, with no size given. If the download fails or the file doesn't load, a
 * toast appears and a click listener is set that calls PedoUtils.downloadMp4Skin again.
 */
final class VideoDownloadListener implements DownloadListener {
    final SkinPreviewControl control;
    final String filePath;
    final Activity activity;
    final String fileName;
    final SkinData skinData;

    int progress;

    VideoDownloadListener(SkinPreviewControl control, String filePath, Activity activity, String fileName, SkinData skinData) {
        this.control = control;
        this.filePath = filePath;
        this.activity = activity;
        this.fileName = fileName;
        this.skinData = skinData;
        progress = 0;
    }

    @Override
    public void onProgress(int i, String tag) {
        // Values that are not higher than the last one are ignored, and the stored value is raised
        // before the tag is checked.
        if (progress >= i) return;
        progress = i;

        if (tag == null) return;
        String myTg = (String) control.getTag();
        if (tag.equalsIgnoreCase(myTg)) {
            control.setLoadProgress(i);
        }
    }

    @Override
    public void onComplete(boolean isOk, String tag) {
        String myTg = (String) control.getTag();
        if (tag.equalsIgnoreCase(myTg)) {
            // The loading cover is hidden on both outcomes before the result is handled.
            control.setMusicCover(View.INVISIBLE, null);
            if (isOk) {
                File file = new File(filePath);
                // The file is moved into the directory from SkinFileUtils.getSkinDir(activity). Playback is attempted
                // from persistPath even when filePath no longer exists.
                String persistPath = SkinFileUtils.getSkinDir(activity) + File.separator + fileName;
                if (file.exists()) {
                    file.renameTo(new File(persistPath));
                }
                if (!control.setPhotoFromFile(persistPath)) {
                    PedoUtils.showToast(activity, "加载视频失败，点击屏幕重试。", Toast.LENGTH_LONG);
                    control.setOnClickListener(new VideoRetryListener(this));
                } else {
                    // After a successful load the tap-to-retry handler is removed.
                    control.setOnClickListener(null);
                }
            } else {
                PedoUtils.showToast(activity, "加载视频失败，点击屏幕重试。", Toast.LENGTH_LONG);
                control.setOnClickListener(new VideoReloadListener(this));
            }
        }
    }
}
