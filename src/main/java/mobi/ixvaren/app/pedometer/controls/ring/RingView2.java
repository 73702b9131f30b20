/*
 * Declares the contract for a ring view with four color setters, separate step and run counts,
 * pause and resume control, font zoom, motion capture, and photo input from a bitmap, a path or a
 * stream.
 */
package mobi.ixvaren.app.pedometer.controls.ring;

import android.graphics.Bitmap;

import java.io.InputStream;

public interface RingView2 {
    void setCanvasColor(int color);

    void setRingBackgroundColor(int color);

    void setRingStepColor(int color);

    void setRingRunColor(int color);

    void setCurrentStep(int step);

    void setRunStep(int step);

    void pause();

    void resume();

    void setFontZoomFactor(float factor);

    void setMotionCaptureEnabled(boolean enabled);

    void setPhoto(Bitmap bitmap);

    /**
     * This overload and the stream one both take a bounding box and margin in ints and report
     * their outcome as a boolean.
     */
    boolean loadPhoto(String path, int boundingBox, int margin);

    boolean loadPhoto(InputStream gif, int boundingBox, int margin);

    boolean loadPhotoPath(String imagePath);
}
