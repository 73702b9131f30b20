/*
 * Abstract base for ring drawers that doubles as a SurfaceHolder callback with empty surface
 * hooks; subclasses implement draw and read the pivot, stopped and animating fields that the
 * public setters write.
 */
package mobi.ixvaren.app.pedometer.controls.ring.drawing;

import android.graphics.Canvas;
import android.view.SurfaceHolder;

public abstract class BaseRingDrawer implements SurfaceHolder.Callback {
    /**
     * Pivot coordinates are only stored here; subclasses decide how to use them.
     */
    protected float pivotX, pivotY;
    protected boolean stopped;
    protected boolean animating;

    public void setAnimating(boolean a) {
        animating = a;
    }

    public void stop() {
        stopped = true;
    }

    public void setPivot(float x, float y) {
        pivotX = x;
        pivotY = y;
    }

    public abstract void draw(Canvas canvas, float a, float l, float t);

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {

    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {

    }
}
