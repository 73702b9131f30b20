package mobi.ixvaren.app.pedometer.controls.ring.draw;

import android.graphics.Canvas;
import android.view.SurfaceHolder;

/**
 * Base class of drawables that are painted onto a surface.
 */
public abstract class BaseDrawable implements SurfaceHolder.Callback {

    protected volatile boolean stopped;
    protected volatile boolean running;
    protected float scaleX;
    protected float scaleY;

    public BaseDrawable() {

    }

    public void stop() {
        // running turning true is the signal for subclasses to stop queuing frames.
        this.running = true;
    }

    public void setAnimating(boolean running) {
        // The flag is stored as given, so stopped == true means animation is on.
        stopped = running;
    }

    public void setScale(float x, float y) {
        this.scaleX = x;
        scaleY = y;
    }

    /**
     * Draw.
     *
     * @param canvas      the canvas
     * @param scaleX      the scale x
     * @param canvasWidth the left position to draw at
     * @param canvasHight the top position to draw at
     */
    public abstract void draw(Canvas canvas, float scaleX, float canvasWidth, float canvasHight);

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }
}
