package mobi.ixvaren.app.pedometer.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.DatabaseUtils;
import android.hardware.Sensor;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.activeandroid.ActiveAndroid;

import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.services.PedoService;
import mobi.ixvaren.app.pedometer.sqlite.DailyLog;
import mobi.ixvaren.app.pedometer.sqlite.HourLog;
import mobi.ixvaren.app.pedometer.sqlite.Setting;
import mobi.ixvaren.app.pedometer.testing.TestSupport;
import mobi.ixvaren.app.pedometer.utils.AppUtils;
import mobi.ixvaren.app.pedometer.utils.DateUtils;
import mobi.ixvaren.app.pedometer.utils.PedoUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/** PedoService counting in the background. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "mobi.ixvaren.app.pedometer.core")
public class BackgroundCountingTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<PedoService> service;

    @Before
    public void setUp() {
        TestSupport.forgetEarlierTests();
        Phone.setClockToNow();
    }

    @After
    public void tearDown() {
        if (service != null) {
            service.destroy();
        }
    }

    private void stepDetected(Sensor detector, int steps) {
        for (int i = 0; i < steps; i++) {
            Phone.send(detector, 1f);
        }
    }


    private static String notified(PedoService service, int id) {
        FrameLayout parent = new FrameLayout(service);
        TextView text = shadowOf(service).getLastForegroundNotification().contentView.apply(service, parent)
                .findViewById(id);
        return text.getText().toString();
    }

    @Test
    public void ongoingNotificationShowsTodaysStepsAndCalories() {
        DailyLog day = PedoUtils.getOrCreateTodayLog();
        day.steps = 1200;
        day.calorie = 56.7f;
        day.save();
        Sensor detector = Phone.addSensor(Sensor.TYPE_STEP_DETECTOR);
        service = Phone.startService(new Intent());
        assertEquals("1200步", notified(service.get(), R.id.txtTotalSteps));
        assertEquals("56.7千卡", notified(service.get(), R.id.txtCalorie));

        stepDetected(detector, 6);
        assertEquals("1206步", notified(service.get(), R.id.txtTotalSteps));
    }

    @Test
    public void activeTimeFollowsTheStepDetectorsCadence() {
        Sensor detector = Phone.addSensor(Sensor.TYPE_STEP_DETECTOR);
        service = Phone.startService(new Intent());
        // 30 steps at 2 Hz, timed by the events' clock
        for (int i = 0; i < 30; i++) {
            Phone.send(detector, 1f);
            ShadowSystemClock.advanceBy(Duration.ofMillis(500));
        }
        // active time comes with PedoManager's 2 s flush; the row is read, not the cached log
        TestSupport.waitUntil(() -> activeMs() > 0, 6000);
        assertEquals(15_000, activeMs(), 1_000);
    }

    private static long activeMs() {
        return DatabaseUtils.longForQuery(ActiveAndroid.getDatabase(), "SELECT MAX(actived_time) FROM daily_logs", null);
    }

    @Test
    public void switchPausesAndResumesCounting() {
        Sensor detector = Phone.addSensor(Sensor.TYPE_STEP_DETECTOR);
        service = Phone.startService(new Intent());
        stepDetected(detector, 3);
        assertEquals(3, Phone.today().steps);

        PedoUtils.broadcastSwitch(app, false);
        shadowOf(Looper.getMainLooper()).idle();
        stepDetected(detector, 4);
        assertEquals(3, Phone.today().steps);
        assertFalse(AppUtils.getBooleanPref("started", true));

        PedoUtils.broadcastSwitch(app, true);
        shadowOf(Looper.getMainLooper()).idle();
        stepDetected(detector, 2);
        assertEquals(5, Phone.today().steps);
    }

    @Test
    public void stepsTakenWhileTheAppWasNotRunningAreAddedOnce() throws InterruptedException {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_SENSOR_STEP_COUNTER, true);
        Sensor stepCounter = Phone.addSensor(Sensor.TYPE_STEP_COUNTER);
        // OfflineStepCounter only estimates from a record of today, made after the 20 s that 30
        // steps take: the first minutes after midnight are waited out.
        Thread.sleep(Math.max(0, DateUtils.startOfDay(DateUtils.now()).getTime() + 340_000 - System.currentTimeMillis()));
        Phone.setClockToNow();
        // As the last run left it: the counter stood at 1000 five minutes ago, with no steps today.
        AppUtils.setLongPref("offline_step_timestamp_key", System.currentTimeMillis() - 300_000);
        AppUtils.setIntPref("offline_step_value_key", 1000);
        AppUtils.setIntPref("online_step_value_key", 0);
        service = Phone.startService(new Intent());

        Phone.send(stepCounter, 1030f);
        assertEquals(30, Phone.today().steps);
        Phone.send(stepCounter, 1030f);
        assertEquals(30, Phone.today().steps);
    }
}
