/*
 * Click handler set after a GIF download reports failure. It shows the skin's cover image from a
 * URL built from the package name and starts PedoUtils.downloadGifSkin again with the stored
 * activity, skin data and control.
 */
package mobi.ixvaren.app.pedometer.utils;

import android.view.View;

import java.io.File;

class ImageReloadListener implements View.OnClickListener {
    final ImageDownloadListener downloadListener;

    ImageReloadListener(ImageDownloadListener downloadListener) {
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
