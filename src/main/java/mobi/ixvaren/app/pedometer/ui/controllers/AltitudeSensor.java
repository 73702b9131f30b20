/*
 * Turns barometric-pressure readings into a smoothed altitude. The constructor registers a nested
 * listener for the default pressure sensor, but only if the device has one. Each reading is
 * converted to an altitude and stored in a two-slot ring. Once both slots are filled, their mean
 * becomes the current altitude and, if requested, is posted on the default EventBus. getAltitude
 * reads that value, and stop must be called to unregister the listener and end updates.
 */
package mobi.ixvaren.app.pedometer.ui.controllers;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import org.greenrobot.eventbus.EventBus;

import java.lang.ref.WeakReference;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import mobi.ixvaren.app.pedometer.events.AltitudeChangedEvent;

public class AltitudeSensor {
    private SensorManager sensorManager;
    private Sensor sensor;
    private SensorEventListener listener;

    /**
     * -100 marks "no value yet", so getAltitude returns -100.0 until two readings have arrived.
     */
    private double altitude = -100;
    private boolean postEvents = false;
    /**
     * Holds the last two computed altitudes, not pressures; -100 marks a slot that has not been
     * filled.
     */
    private double pressureHistory[] = new double[]{-100, -100};
    private int historyIndex = 0;

    public AltitudeSensor(Context context, int updateSeconds, boolean postEvents) {
        this.postEvents = postEvents;
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE);
        if (sensor != null) {
            listener = new AltitudeListener(this);
            // updateSeconds is passed unchanged as the sampling-period argument, which
            // SensorManager reads as a delay constant or as a period in microseconds.
            sensorManager.registerListener(listener, sensor, updateSeconds);
        }
    }

    public void stop() {
        if (sensor != null) {
            sensorManager.unregisterListener(listener, sensor);
        }
    }

    public double getAltitude() {
        // Rounds to one decimal through a Locale.US string so that the '.' separator parses back,
        // e.g. 12.36 becomes "12.4" and then 12.4.
        return Double.valueOf(String.format(Locale.US, "%.1f", altitude));
    }

    public boolean isAvailable() {
        return sensor != null;
    }

    private static class AltitudeListener implements SensorEventListener {
        /**
         * Weak, so the registered listener does not keep its owner alive; once the owner is
         * collected, readings are ignored.
         */
        private WeakReference<AltitudeSensor> owner;

        public AltitudeListener(AltitudeSensor sensor) {
            owner = new WeakReference<>(sensor);
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            AltitudeSensor sensor = owner.get();
            if (sensor != null) {
                // Any exception while handling a reading drops that reading silently.
                try {
                    //气压值
                    float value = event.values[0];

                    DecimalFormat df = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
                    RoundingMode rm = df.getRoundingMode();
                    double seaLevelPressure = 1013.25;
                    // Rounds the pressure to two decimals by formatting and parsing it back;
                    // Locale.US keeps '.' as the separator so parseDouble succeeds.
                    double pressure = Double.parseDouble(df.format(value));
                    double altitude = 44330000 * (1 - Math.pow(pressure / seaLevelPressure, 0.00019029495718363463));//海拔计算公式
                    altitude = Double.parseDouble(df.format(altitude));

                    // historyIndex alternates 0, 1, 0, ..., so each new value overwrites the older
                    // slot.
                    sensor.pressureHistory[sensor.historyIndex++] = altitude;
                    if (sensor.historyIndex > 1) {
                        sensor.historyIndex = 0;
                    }

                    if (sensor.pressureHistory[0] != -100 && sensor.pressureHistory[1] != -100) {
                        // Example: slots holding 10.00 and 12.00 give 11.0; after only the first
                        // reading nothing is published.
                        sensor.altitude = (sensor.pressureHistory[0] + sensor.pressureHistory[1]) / 2;

                        if (sensor.postEvents) {
                            EventBus.getDefault().post(new AltitudeChangedEvent(sensor.altitude));
                        }
                    }
                } catch (Exception e) {
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    }
}
