/*
 * Turns rotation-vector sensor readings into tilt values measured against the orientation captured
 * at the first reading. After construction or stop(), the next event only stores a base rotation
 * matrix and returns null. Later events build a rotation matrix, remap it to the current display
 * rotation, and take the angle change against the base. Each angle is divided by PI, multiplied by
 * the sensitivity and clamped to [-1, 1]. The same output array is reused and returned on every
 * call.
 */
package mobi.ixvaren.app.pedometer.controls.ring;

import android.content.Context;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

class OrientationTracker {

    /**
     * Reused result buffer: callers get this same instance each time, so the next event overwrites
     * values they still hold.
     */
    private float[] angleChange = new float[3];
    private float[] cachedValues;
    private boolean started = false;
    private float[] baseMatrix = new float[16];
    private float[] rotationMatrix = new float[16];
    private float[] remappedMatrix = new float[16];
    /**
     * With 2.0 a change of PI/2 maps to exactly 1.0, so any angle beyond about 90 degrees clamps.
     */
    private float sensitivity = 2.0f;

    /**
     * Returns the sensor values, truncated to the first four components when there are more
     */
    float[] copyValues(SensorEvent event) {
        float[] eventValues = event.values;
        // Only the first four rotation-vector components are passed on, so
        // getRotationMatrixFromVector always sees at most four values.
        if (eventValues.length > 4) {
            if (this.cachedValues == null) {
                this.cachedValues = new float[4];
            }
            System.arraycopy(event.values, 0, this.cachedValues, 0, 4);
            // When truncation happens the shared cache is returned, so its contents change with
            // the next event.
            eventValues = this.cachedValues;
        }
        return eventValues;
    }

    /**
     * Calculates a rotation difference (or tilt) from a base rotation matrix
     */
    public float[] computeAngleChange(Context context, SensorEvent event) {
        if (event == null) {
            return null;
        }
        float[] eventValues = copyValues(event);
        // base on/with the rotationVector to initialize the base matrix
        if (!started) {
            initBaseRotation(eventValues);
            return null;
        }
        // get the rotation matrix
        SensorManager.getRotationMatrixFromVector(rotationMatrix, eventValues);
        // re-map the coordinate system according to the display rotation
        Display display = ((WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int rotation = display.getRotation();
        // Remapping makes the angle axes follow the screen as displayed rather than the device's
        // natural orientation.
        switch (rotation) {
            case Surface.ROTATION_0:
                SensorManager.getAngleChange(angleChange, rotationMatrix, baseMatrix);
                break;
            case Surface.ROTATION_90:
                SensorManager.remapCoordinateSystem(rotationMatrix,
                        SensorManager.AXIS_Y, SensorManager.AXIS_MINUS_X, remappedMatrix);
                SensorManager.getAngleChange(angleChange, remappedMatrix, baseMatrix);
                break;
            case Surface.ROTATION_180:
                SensorManager.remapCoordinateSystem(rotationMatrix,
                        SensorManager.AXIS_MINUS_X, SensorManager.AXIS_MINUS_Y, remappedMatrix);
                SensorManager.getAngleChange(angleChange, remappedMatrix, baseMatrix);
                break;
            case Surface.ROTATION_270:
                SensorManager.remapCoordinateSystem(rotationMatrix,
                        SensorManager.AXIS_MINUS_Y, SensorManager.AXIS_X, remappedMatrix);
                SensorManager.getAngleChange(angleChange, remappedMatrix, baseMatrix);
                break;
            default:
                SensorManager.getAngleChange(angleChange, remappedMatrix, baseMatrix);
                break;
        }
        // normalize by PI, apply the sensitivity and clamp to [-1, 1]
        for (int i = 0; i < angleChange.length; i++) {
            // Example: a change of PI/4 becomes 0.25, then 0.5 after sensitivity; 3PI/4 becomes
            // 1.5 and clamps to 1.0.
            angleChange[i] = (float) (angleChange[i] / Math.PI);
            angleChange[i] = angleChange[i] * sensitivity;
            if (angleChange[i] > 1.0f) {
                angleChange[i] = 1.0f;
            } else if (angleChange[i] < -1.0f) {
                angleChange[i] = -1.0f;
            }
        }
        return angleChange;
    }

    /**
     * The next computeAngleChange call captures a new base, so tilt restarts from zero at the
     * orientation the device has then.
     */
    public void stop() {
        this.started = false;
    }

    /**
     * Sets a base rotation matrix, against which changes to the device rotation will be compared
     */
    protected void initBaseRotation(float[] vector) {
        // Converts the rotation vector into the 4x4 matrix that later readings are compared
        // against.
        SensorManager.getRotationMatrixFromVector(this.baseMatrix, vector);
        this.started = true;
    }
}
