package mobi.ixvaren.app.pedometer.ui.fragments.tool.camera;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;
import java.util.List;

/**
 * Preview surface for fingertip measurements. It owns the camera: startPreview opens it with the
 * torch on and hands every preview frame to the callback set with setPreviewCallback;
 * stopPreview switches the torch off and releases the camera.
 */
public class CameraPreviewView extends SurfaceView implements SurfaceHolder.Callback {

    private static final String TAG = "CameraPreviewView";

    private Camera camera;
    private Camera.PreviewCallback previewCallback;
    private boolean surfaceReady;
    private boolean previewing;

    public CameraPreviewView(Context context) {
        this(context, null);
    }

    public CameraPreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    /**
     * The receiver of the preview frames; may be set before or during a preview.
     */
    public void setPreviewCallback(Camera.PreviewCallback callback) {
        previewCallback = callback;
        if (camera != null) {
            camera.setPreviewCallback(callback);
        }
    }

    /**
     * Opens the camera if needed, turns the torch on and starts delivering frames.
     */
    public void startPreview() {
        if (previewing) {
            return;
        }
        try {
            if (camera == null) {
                camera = Camera.open();
                if (camera == null) {
                    Log.w(TAG, "no camera");
                    return;
                }
                camera.setDisplayOrientation(90);
            }
            configure(true);
            if (surfaceReady) {
                camera.setPreviewDisplay(getHolder());
            }
            camera.setPreviewCallback(previewCallback);
            camera.startPreview();
            previewing = true;
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "cannot start the camera preview", e);
            releaseCamera();
        }
    }

    /**
     * Stops the frames, turns the torch off and releases the camera. Safe to call at any time.
     */
    public void stopPreview() {
        if (camera == null) {
            return;
        }
        try {
            camera.setPreviewCallback(null);
            configure(false);
            camera.stopPreview();
        } catch (RuntimeException e) {
            Log.w(TAG, "cannot stop the camera preview", e);
        }
        releaseCamera();
    }

    private void releaseCamera() {
        previewing = false;
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    /**
     * Torch on or off, and the smallest preview size: the measurement only needs the average colour
     * of the frame.
     */
    private void configure(boolean torch) {
        Camera.Parameters params = camera.getParameters();
        List<String> flashModes = params.getSupportedFlashModes();
        String flashMode = torch ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF;
        if (flashModes == null || flashModes.contains(flashMode)) {
            params.setFlashMode(flashMode);
        }
        if (torch) {
            Camera.Size smallest = null;
            List<Camera.Size> sizes = params.getSupportedPreviewSizes();
            if (sizes != null) {
                for (Camera.Size size : sizes) {
                    if (smallest == null || size.width * size.height < smallest.width * smallest.height) {
                        smallest = size;
                    }
                }
            }
            if (smallest != null) {
                params.setPreviewSize(smallest.width, smallest.height);
            }
        }
        try {
            camera.setParameters(params);
        } catch (RuntimeException e) {
            Log.w(TAG, "camera parameters refused", e);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        if (camera != null) {
            try {
                camera.setPreviewDisplay(holder);
            } catch (IOException e) {
                Log.w(TAG, "cannot show the preview", e);
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        stopPreview();
    }
}
