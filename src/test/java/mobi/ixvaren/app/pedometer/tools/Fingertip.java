package mobi.ixvaren.app.pedometer.tools;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.Arrays;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The back camera with its flash, stood in by Robolectric's camera shadow, and a fingertip on it:
 * the preview frames (NV21) are uniformly lit and their brightness pulses with the heart beat.
 * Tests using it need {@code @Config(shadows = Fingertip.Lens.class)}.
 */
final class Fingertip {
    static final int FRAME_MILLIS = 33;

    private Fingertip() {
    }

    /** The camera as Robolectric's shadow opens it, with a torch as phones' flashes have. */
    @Implements(Camera.class)
    public static class Lens extends ShadowCamera {
        static Camera opened;

        @Implementation
        protected static Camera open() {
            opened = ShadowCamera.open();
            ShadowCamera.ShadowParameters parameters = Shadow.extract(opened.getParameters());
            parameters.setSupportedFlashModes(Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_TORCH);
            return opened;
        }
    }

    /** Whether the app has the camera previewing with the torch on. */
    static boolean lit() {
        Camera camera = Lens.opened;
        return camera != null && shadowOf(camera).isPreviewing() && !shadowOf(camera).isReleased()
                && Camera.Parameters.FLASH_MODE_TORCH.equals(camera.getParameters().getFlashMode());
    }

    /**
     * Delivers frames, one every FRAME_MILLIS, while the preview runs lit, up to the given number.
     * The fingertip shows red (about 229) with some blue (about 100); its brightness pulses at the
     * given rate, which moves both by about 6.
     */
    static void pulse(int bpm, int frames) {
        Camera camera = Lens.opened;
        Camera.Size size = camera.getParameters().getPreviewSize();
        int pixels = size.width * size.height;
        byte[] frame = new byte[pixels * 3 / 2];
        for (int i = pixels; i < frame.length; i += 2) {
            frame[i] = (byte) 152; // V
            frame[i + 1] = (byte) 83; // U
        }
        for (int i = 0; i < frames && lit(); i++) {
            double t = i * FRAME_MILLIS / 1000.0;
            Arrays.fill(frame, 0, pixels, (byte) Math.round(180 + 5 * Math.sin(2 * Math.PI * bpm / 60.0 * t)));
            shadowOf(camera).invokePreviewCallback(frame);
            ToolScreens.idleFor(FRAME_MILLIS);
        }
    }

    /** The display system creates the preview's surface (320 by 240) and tells its callbacks. */
    static void surfaceUp(SurfaceView preview) {
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, PixelFormat.RGBX_8888, 320, 240);
        }
        ToolScreens.idleFor(0);
    }
}
