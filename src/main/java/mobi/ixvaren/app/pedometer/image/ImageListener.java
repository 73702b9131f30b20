/*
 * Callback for image loads: onLoaded receives the bitmap, onError an error message.
 */
package mobi.ixvaren.app.pedometer.image;

import android.graphics.Bitmap;

public interface ImageListener {
    void onLoaded(Bitmap bitmap);

    void onError(String err);
}
