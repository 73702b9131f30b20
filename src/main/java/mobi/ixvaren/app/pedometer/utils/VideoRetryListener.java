/*
 * Click handler set when a downloaded MP4 can't be loaded. It shows the cover image from a URL
 * built from the skin's package name and calls PedoUtils.downloadMp4Skin again with the listener's
 * activity, skin data and control.
 */
package mobi.ixvaren.app.pedometer.utils;

import android.view.View;

import java.io.File;

class VideoRetryListener implements View.OnClickListener {
    final VideoDownloadListener downloadListener;

    VideoRetryListener(VideoDownloadListener downloadListener) {
        this.downloadListener = downloadListener;
    }

    @Override
    public void onClick(View v) {
        downloadListener.control.setMusicCover(View.VISIBLE, "http://api.skins.example:10080/tp" + File.separator + downloadListener.skinData.getPackageName() + ".jpg");
        PedoUtils.downloadMp4Skin(
                downloadListener.activity,
                downloadListener.skinData,
                downloadListener.control
        );
    }
}
