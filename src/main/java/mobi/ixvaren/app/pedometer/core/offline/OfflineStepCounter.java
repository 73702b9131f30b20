/*
 * Estimates steps taken while the app's own detector was not counting, using the platform's
 * cumulative step counter sensor. Each counter reading goes to guessAndReport, which compares it
 * with the counter value, wall-clock time and detector step total saved at the previous reading.
 * The new values are then saved in preferences for the next reading. Steps the detector logged in
 * the meantime are subtracted, and the estimate is posted on the EventBus and passed to
 * PedoUtils.reportOffline only when it could plausibly have been walked in the time available.
 */
package mobi.ixvaren.app.pedometer.core.offline;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

import java.util.Date;

import mobi.ixvaren.app.pedometer.PedoApp;
import mobi.ixvaren.app.pedometer.events.OfflineEvent;
import mobi.ixvaren.app.pedometer.utils.AppUtils;
import mobi.ixvaren.app.pedometer.utils.DateUtils;
import mobi.ixvaren.app.pedometer.utils.PedoUtils;

import org.greenrobot.eventbus.EventBus;

public class OfflineStepCounter implements SensorEventListener {

    public OfflineStepCounter() {
        SensorManager sensorManager =
                (SensorManager) PedoApp
                    .getInstance().getSystemService(Context.SENSOR_SERVICE);

        Sensor stepCounter =
                sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
        if (null != stepCounter) {
            // Without a step counter sensor nothing is registered and no estimate is ever made.
            sensorManager.registerListener(this, stepCounter, SensorManager.SENSOR_DELAY_FASTEST);
        }
    }

    private void guessAndReport(int totalSteps) {
        // We need time stamps to determine time between steps
        long lastReboot =
                AppUtils.getLongPref("offline_step_timestamp_key");

        int lastTotalStepCache =
                AppUtils.getIntPref("offline_step_value_key");

        int lastDetectorCache =
                AppUtils.getIntPref("online_step_value_key");

        // prevDetector minus lastDetectorCache is the number of steps the detector logged today
        // since the last record; subtracting it keeps those steps from being counted twice.
        int prevDetector = PedoUtils.getOrCreateTodayLog().steps;

        int guessedSteps = 0;
        long guessedInterval = 0;

        // A zero timestamp means no reading has been saved yet, so the first reading only seeds
        // the preferences.
        if (lastReboot > 0) {
            // A counter value below the cached one means the sensor restarted from zero, so its
            // whole value is taken as the steps since then.
            int stepInterval = totalSteps >= lastTotalStepCache
                    ? totalSteps - lastTotalStepCache : totalSteps;

            // Estimates are made only when more than 20 new steps arrive and more than 200 seconds
            // have passed since the last record.
            if (stepInterval > 20
                    && (System.currentTimeMillis() - lastReboot > 200 * 1000)) {
                Date todayStart =
                        DateUtils.startOfDay(DateUtils.now());

                // systemStart is the wall-clock time of the last boot: now minus the time elapsed
                // since boot.
                Date systemStart =
                        DateUtils.toDate(System.currentTimeMillis()
                                - SystemClock.elapsedRealtime());

                // The last record was made today; whether it came before or after boot decides
                // which span the steps are spread over.
                if (lastReboot >= todayStart.getTime()) {
                    if (lastReboot < systemStart.getTime()) {
                        // the last record was made before the device booted
                        guessedSteps =
                                totalSteps - (prevDetector - lastDetectorCache);
                        // all these steps are spread over the time since boot
                        guessedInterval =
                                SystemClock.elapsedRealtime();
                    } else {
                        if (totalSteps > lastTotalStepCache) {
                            guessedSteps =
                                    stepInterval
                                            - (prevDetector - lastDetectorCache);
                        } else {
                            // the counter has been reset since the last record
                            guessedSteps =
                                    totalSteps
                                            - (prevDetector - lastDetectorCache);
                        }
                        // from the last record to now
                        guessedInterval =
                                System.currentTimeMillis()
                                        - lastReboot;
                    }
                } else {
                    // For a record from before today, the steps are split by time. Example: record
                    // at 20:00 yesterday, now 12:00, counter up 1000: ratio = 6 h / 16 h = 0.375,
                    // giving 375 steps over the 12 h since midnight. Before 6:00 the ratio is
                    // negative and nothing is reported.
                    if (System.currentTimeMillis() - lastReboot < 86400000) {//within 24 hours?
                        // share of the steps taken since 6:00 today, assuming
                        // few steps are taken at night
                        float ratio =
                                (float) (System.currentTimeMillis()
                                        - todayStart.getTime()
                                        - 6 * 3600 * 1000L)
                                        / (System.currentTimeMillis() - lastReboot);

                        if (ratio < 1.0f && ratio > 0.0f) {
                            guessedSteps = (int) (ratio * stepInterval);
                            guessedInterval =
                                    System.currentTimeMillis()
                                            - todayStart.getTime();// from
                                                                   // today
                                                                   // begin to
                                                                   // now
                        }
                    }
                }
                if (guessedSteps > 0) {
                    // estimated walking time at 3 steps per 2 seconds
                    long actualInterval =
                            (long) ((guessedSteps * 1.0f / 3) * 2000.0f);
                    if (actualInterval < guessedInterval) {
                        // The event carries the estimated walking time, while reportOffline gets
                        // the whole span the steps are spread over.
                        EventBus.getDefault()
                                .post(new OfflineEvent(guessedSteps,
                                        actualInterval));
                        PedoUtils.reportOffline(guessedSteps, guessedInterval);
                    }
                }
            }

        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        Sensor sensor = event.sensor;
        if (sensor.getType() == Sensor.TYPE_STEP_COUNTER) {
            // The sensor reports the total since boot as a float, which is truncated to an int
            // here.
            int totalSteps = (int) event.values[0];
            // guessAndReport must run before the preferences are overwritten, because it reads the
            // values saved at the previous reading.
            guessAndReport(totalSteps);
            AppUtils.setLongPref("offline_step_timestamp_key",
                    System.currentTimeMillis());
            AppUtils
                    .setIntPref("offline_step_value_key", totalSteps);
            AppUtils.setIntPref("online_step_value_key",
                    PedoUtils.getOrCreateTodayLog().steps);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }
}
