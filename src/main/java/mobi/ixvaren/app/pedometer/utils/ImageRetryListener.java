/*
 * Click handler set when a downloaded GIF can't be displayed. It shows the cover image from a URL
 * built from the skin's package name and starts PedoUtils.downloadGifSkin again with the download
 * listener's activity, skin data and control.
 */
package mobi.ixvaren.app.pedometer.utils;

import android.view.View;

import java.io.File;

class ImageRetryListener implements View.OnClickListener {
    final ImageDownloadListener downloadListener;

    ImageRetryListener(ImageDownloadListener downloadListener) {
        this.downloadListener = downloadListener;
    }

    @Override
    public void onClick(View v) {
        downloadListener.control.setMusicCover(View.VISIBLE, "http://api.skins.example:10080/tp" + File.separator + downloadListener.skinData.getPackageName() + ".jpg");
        PedoUtils.downloadGifSkin(
                downloadListener.activity,
                downloadListener.skinData,
                downloadListener.control
        );
    }
}
