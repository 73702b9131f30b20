/*
 * Contract for a step ring widget: loading a still or animated image, setting walk and run step
 * counts, colours, font zoom and motion tilt, plus pause and release hooks.
 */
package mobi.ixvaren.app.pedometer.controls.ring;

import android.graphics.Bitmap;

import java.io.InputStream;

public interface RingControl {
    void onPause();

    void release();

    boolean loadPhoto(InputStream imgFile, int duration, int durationLoop);

    boolean loadPhoto(String imgFileName, int duration, int durationLoop);

    void setPhoto(Bitmap frame);

    boolean setPhotoPath(String filePath);

    void setCurrentStep(int stepCount);
    void setRunStep(int stepCount);

    void setMotionCaptureEnabled(boolean newState);

    void setCanvasColor(int newColor);

    void setRingBackgroundColor(int newColor);

    void setRingStepColor(int newColor);

    void setRingRunColor(int newColor);

    void setFontZoomFactor(float scaleFactor);
}
