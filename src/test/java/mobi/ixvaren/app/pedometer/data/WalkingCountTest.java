package mobi.ixvaren.app.pedometer.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.hardware.Sensor;

import com.activeandroid.ActiveAndroid;

import mobi.ixvaren.app.pedometer.services.PedoService;
import mobi.ixvaren.app.pedometer.sqlite.DailyLog;
import mobi.ixvaren.app.pedometer.sqlite.HourLog;
import mobi.ixvaren.app.pedometer.sqlite.Setting;
import mobi.ixvaren.app.pedometer.testing.TestSupport;
import mobi.ixvaren.app.pedometer.utils.PedoUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

/** PedoService counting accelerometer steps, in a JVM of its own like every test class. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "mobi.ixvaren.app.pedometer.core")
public class WalkingCountTest {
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

    @Test
    public void walkingRaisesTodaysStepsDistanceAndCalories() {
        // a stride of 75 cm (it replaces the estimate from the height) and a weight of 80 kg
        Setting setting = Setting.getInstance(true);
        setting.stride = 75;
        setting.weight = 80;
        Setting.save(setting);
        Sensor accelerometer = Phone.addSensor(Sensor.TYPE_ACCELEROMETER);
        service = Phone.startService(new Intent());

        Phone.walk(accelerometer, 20);
        // distance and calories follow the steps at PedoManager's 2 s flush; the wait reads the
        // row's columns, as loading today's log would refill the object that the flush adds to
        TestSupport.waitUntil(() -> DatabaseUtils.longForQuery(ActiveAndroid.getDatabase(),
                "SELECT COUNT(*) FROM daily_logs WHERE steps > 0 AND ABS(distance - 0.75 * steps) < 0.001", null) > 0, 6000);
        DailyLog day = Phone.today();
        assertEquals(40, day.steps);
        // PedoManager's calories: 4.5 × weight per 3600 m
        assertEquals(day.distance * 80 * 4.5 / 3600, day.calorie, 1e-3);
        HourLog hour = PedoUtils.getOrCreateHourLog(day);
        assertEquals(40, hour.steps);
        assertEquals(day.walkDistance, hour.walkDistance, 1e-3);
        assertEquals(day.walkCalorie, hour.walkCalorie, 1e-3);
        assertTrue(hour.walkDistance > 0);
    }
}
