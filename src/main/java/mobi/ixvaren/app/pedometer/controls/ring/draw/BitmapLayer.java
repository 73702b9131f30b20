/*
 * Holds one bitmap frame, set with setFrame, and paints it on each draw call. The frame goes
 * through AppUtils.toCircleAvatar with the scale argument and the layer's own scale fields. The
 * result is drawn at the given left and top position and then recycled.
 */
package mobi.ixvaren.app.pedometer.controls.ring.draw;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Log;

import mobi.ixvaren.app.pedometer.utils.AppUtils;

/**
 * Layer that draws a single bitmap frame.
 */
public class BitmapLayer extends BaseDrawable {

    private static final String TAG = BitmapLayer.class.getSimpleName();
    protected Bitmap frame;
    private Paint paint;

    /**
     * Instantiates a new Bitmap layer.
     */
    public BitmapLayer() {
        paint = new Paint();
        paint.setAntiAlias(true);
    }

    @Override
    public void stop() {
        super.stop();
    }

    @Override
    public void draw(Canvas canvas, float scaleX, float canvasWidth, float canvasHight) {
        try {
            if (frame != null) {
                // The scaleX parameter shadows the field, so the per-call value and this.scaleX
                // (with scaleY, both set through setScale) are two separate inputs here.
                Bitmap outBitmap = AppUtils.toCircleAvatar(frame, scaleX, this.scaleX, scaleY);

                canvas.drawBitmap(outBitmap, canvasWidth, canvasHight, paint);

                // A new output bitmap is made on every draw, so it is recycled right after use to
                // free its pixel memory before the next frame.
                outBitmap.recycle();
            }
        } catch (Exception e) {
            // Any failure in converting or drawing is only logged, so that frame is skipped
            // without the caller's drawing being interrupted.
            Log.e(TAG, "", e);
        }
    }

    /**
     * Sets frame.
     *
     * @param frame the frame
     */
    public void setFrame(Bitmap frame) {
        this.frame = frame;
    }
}
