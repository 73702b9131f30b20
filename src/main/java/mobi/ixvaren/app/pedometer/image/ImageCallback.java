/*
 * Receives the outcome of an ImageLoader request: either the decoded bitmap or an error text,
 * which can be null when the exception that caused it had no message.
 */
package mobi.ixvaren.app.pedometer.image;

import android.graphics.Bitmap;

public interface ImageCallback {
    void onSuccess(Bitmap bitmap);
    void onError(String msg);
}
