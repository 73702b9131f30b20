/*
 * Draws a stored bitmap onto a canvas: each draw passes it, the value a and the pivot to
 * PedoHelper.circleAvatar and draws the result at l, t. Subclasses can replace the protected
 * bitmap before calling draw.
 */
package mobi.ixvaren.app.pedometer.controls.ring.drawing;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Log;

import mobi.ixvaren.app.pedometer.utils.PedoHelper;

public class BitmapRingDrawer extends BaseRingDrawer {
    private static final String TAG = "d";
    private Paint paint = new Paint();
    protected Bitmap bitmap;

    public BitmapRingDrawer() {
        paint.setAntiAlias(true);
    }

    public void setBitmap(Bitmap bmp) {
        bitmap = bmp;
    }

    @Override
    public void draw(Canvas canvas, float a, float l, float t) {
        try {
            if (bitmap != null) {
                Bitmap bmp = PedoHelper.circleAvatar(bitmap, a, pivotX, pivotY);
                canvas.drawBitmap(bmp, l, t, paint);
                // The derived bitmap is new on every frame, so it is recycled right after use to
                // free its pixels.
                bmp.recycle();
            }
        } catch (Exception ex) {
            Log.e(TAG, "", ex);
        }
    }

    @Override
    public void stop() {
        super.stop();
    }
}
