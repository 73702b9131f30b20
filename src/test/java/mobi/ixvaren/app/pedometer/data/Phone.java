package mobi.ixvaren.app.pedometer.data;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;

import mobi.ixvaren.app.pedometer.services.PedoService;
import mobi.ixvaren.app.pedometer.sqlite.DailyLog;
import mobi.ixvaren.app.pedometer.utils.PedoUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/** The device side of the counting tests: sensors, the counting service, the clock. */
final class Phone {
    private Phone() {
    }

    private static ShadowSensorManager sensors() {
        return shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE));
    }

    static Sensor addSensor(int type) {
        Sensor sensor = ShadowSensor.newInstance(type);
        sensors().addSensor(sensor);
        return sensor;
    }

    static void send(Sensor sensor, float... values) {
        sensors().sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, values)
                .setTimestamp(SystemClock.elapsedRealtimeNanos()).build(), sensor);
    }

    /** Walks (or jumps) for the given seconds: a magnitude swinging by 3 twice a second, every 40 ms. */
    static void walk(Sensor accelerometer, int seconds) {
        for (int i = 0; i < seconds * 25; i++) {
            send(accelerometer, 0f, 0f, (float) (9.81 + 3 * Math.sin(2 * Math.PI * 2 * i * 0.04)));
            ShadowSystemClock.advanceBy(Duration.ofMillis(40));
        }
    }

    /**
     * The instrumented core package reads System.currentTimeMillis from Robolectric's clock, which
     * starts near 0; this sets it to the wall clock that the rest of the app reads.
     */
    static void setClockToNow() {
        ShadowSystemClock.advanceBy(Duration.ofMillis(System.currentTimeMillis() - SystemClock.uptimeMillis()));
    }

    /** Starts PedoService as BaseModeActivity does (the intent holds any extras given). */
    static ServiceController<PedoService> startService(Intent intent) {
        intent.setClass(RuntimeEnvironment.getApplication(), PedoService.class);
        return Robolectric.buildService(PedoService.class, intent).create().startCommand(0, 1);
    }

    static DailyLog today() {
        return PedoUtils.getTodayLog();
    }
}
