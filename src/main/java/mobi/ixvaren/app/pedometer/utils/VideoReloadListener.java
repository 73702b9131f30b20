/*
 * Click handler set after an MP4 skin download reports failure. It shows the skin's cover image
 * from a URL built from the package name, then calls PedoUtils.downloadMp4Skin with the stored
 * activity, skin data and control.
 */
package mobi.ixvaren.app.pedometer.utils;

import android.view.View;

import java.io.File;

class VideoReloadListener implements View.OnClickListener {
    final VideoDownloadListener downloadListener;

    VideoReloadListener(VideoDownloadListener downloadListener) {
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
