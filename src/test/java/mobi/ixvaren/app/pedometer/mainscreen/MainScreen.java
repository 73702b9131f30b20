package mobi.ixvaren.app.pedometer.mainscreen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;

import mobi.ixvaren.app.pedometer.services.PedoService;
import mobi.ixvaren.app.pedometer.testing.TestSupport;
import mobi.ixvaren.app.pedometer.ui.MainActivity;
import mobi.ixvaren.app.pedometer.ui.StartupActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ComponentController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The main screen as the app reaches it: the launcher activity, which opens MainActivity, and the
 * step service that the screens start. What is opened here is closed by close(), so no screen or
 * service of one test stays registered on the EventBus for the next.
 */
final class MainScreen {
    private static final List<ComponentController<?, ?>> opened = new ArrayList<>();
    private static ActivityController<MainActivity> main;

    private MainScreen() {
    }

    static ActivityController<StartupActivity> launchStartup() {
        return keep(TestSupport.launch(StartupActivity.class, new Intent()));
    }

    /** Launches StartupActivity and follows it to MainActivity. */
    static MainActivity open() {
        Activity startup = launchStartup().get();
        Intent[] next = new Intent[1];
        TestSupport.waitUntil(() -> (next[0] = TestSupport.nextStarted(startup)) != null, 10000);
        main = keep(TestSupport.launch(MainActivity.class, next[0]));
        return main.get();
    }

    /** Leaves MainActivity for another screen and comes back to it. */
    static void returnToMain() {
        main.pause().stop().restart().start().resume();
    }

    /** Creates PedoService from the start request the screens made, as the system would. */
    static void startService() {
        Intent request = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        keep(Robolectric.buildService(PedoService.class, request).create().startCommand(0, 1));
    }

    static SensorManager sensors() {
        return (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
    }

    static Sensor addSensor(int type) {
        Sensor sensor = ShadowSensor.newInstance(type);
        shadowOf(sensors()).addSensor(sensor);
        return sensor;
    }

    /** Feeds the given readings to the listeners of the sensor, one per 500 ms. */
    static void feed(Sensor sensor, float... values) {
        for (int i = 0; i < values.length; i++) {
            shadowOf(sensors()).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(sensor).setValues(new float[]{values[i]}).setTimestamp(500_000_000L * (i + 1)).build(), sensor);
        }
    }

    /** Lets the main looper run for the given time, so animations and delayed messages end. */
    static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Taps the view and lets its tap animation end. The app drops a tap that comes within 100 ms
     * of the one before, by the wall clock, which Robolectric does not stand in for: a tap that
     * would come sooner waits for the rest of that time.
     */
    static void click(View view) {
        TestSupport.click(view);
        idleFor(400);
    }

    static void close() {
        for (int i = opened.size() - 1; i >= 0; i--) {
            ComponentController<?, ?> c = opened.get(i);
            if (c instanceof ActivityController) {
                ((ActivityController<?>) c).pause().stop().destroy();
            } else {
                ((ServiceController<?>) c).destroy();
            }
        }
        opened.clear();
    }

    private static <T extends ComponentController<?, ?>> T keep(T controller) {
        opened.add(controller);
        return controller;
    }
}
