/*
 * Receives progress and completion callbacks for one GIF skin download and shows them on a
 * SkinPreviewControl. Callbacks update the control only while its tag matches the callback's tag,
 * ignoring case, so a control showing another skin is left alone. On success the file is moved
 * into the skin directory and displayed at the skin's image size. If the download fails or the
 * file can't be shown, a toast appears and a click listener is set that starts the download again.
 */
package mobi.ixvaren.app.pedometer.utils;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import java.io.File;

import mobi.ixvaren.app.pedometer.beans.SkinData;
import mobi.ixvaren.app.pedometer.controls.SkinPreviewControl;
import mobi.ixvaren.app.pedometer.image2.DownloadListener;
import solid.ren.skinlibrary.utils.SkinFileUtils;

final class ImageDownloadListener implements DownloadListener {
    final SkinPreviewControl control;
    final String filePath;
    final Activity activity;
    final String fileName;
    final SkinData skinData;

    /**
     * The highest progress value seen so far, starting at 0.
     */
    int progress;

    ImageDownloadListener(SkinPreviewControl control, String filePath, Activity activity, String fileName, SkinData skinData) {
        this.control = control;
        this.filePath = filePath;
        this.activity = activity;
        this.fileName = fileName;
        this.skinData = skinData;
        progress = 0;
    }

    @Override
    public void onProgress(int i, String tag) {
        // Values that are not higher are dropped, even when they come from a matching tag. The
        // stored value is raised before the tag is checked.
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
            // The cover shown while loading is hidden before the result is handled, whether the
            // download succeeded or not.
            control.setMusicCover(View.INVISIBLE, null);
            if (isOk) {
                File file = new File(filePath);
                // The downloaded file is moved to fileName inside the directory from
                // SkinFileUtils.getSkinDir(activity). If filePath is already gone, loading still tries persistPath.
                String persistPath = SkinFileUtils.getSkinDir(activity) + File.separator + fileName;
                if (file.exists()) {
                    file.renameTo(new File(persistPath));
                }
                // The size comes from the skin data, not from the file itself.
                if (!control.setPhotoFromPath(persistPath, skinData.getImage_width(), skinData.getImage_height())) {
                    PedoUtils.showToast(activity, "加载动图失败，点击屏幕重试。", Toast.LENGTH_LONG);
                    control.setOnClickListener(new ImageRetryListener(this));
                } else {
                    // After a successful display the retry handler is removed, so a tap no longer
                    // restarts the download.
                    control.setOnClickListener(null);
                }
            } else {
                PedoUtils.showToast(activity, "加载动图失败，点击屏幕重试。", Toast.LENGTH_LONG);
                control.setOnClickListener(new ImageReloadListener(this));
            }
        }
    }
}
