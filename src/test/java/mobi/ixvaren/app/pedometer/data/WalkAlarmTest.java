/*
 * Checks that the walk start and end times in the settings become two AlarmManager alarms when
 * PedoService starts, one per receiver, each set to the next occurrence of its time. Firing an
 * alarm idles the main looper so its receiver can start the service, then hands that start intent
 * back to the running controller. The stop alarm is put off by 30 minutes after a recent step and
 * stops the service once the "mvt" preference is ten minutes old.
 */
package mobi.ixvaren.app.pedometer.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.hardware.Sensor;
import android.os.Looper;

import mobi.ixvaren.app.pedometer.beans.extra.SettingExtraData;
import mobi.ixvaren.app.pedometer.recvs.WbAlarmReceiver;
import mobi.ixvaren.app.pedometer.recvs.WbStopAlarmReceiver;
import mobi.ixvaren.app.pedometer.services.PedoService;
import mobi.ixvaren.app.pedometer.sqlite.Setting;
import mobi.ixvaren.app.pedometer.testing.TestSupport;
import mobi.ixvaren.app.pedometer.utils.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.Calendar;

/** Counting inside the daily walk window, through the two alarms PedoService sets. */
@RunWith(RobolectricTestRunner.class)
public class WalkAlarmTest {
    /**
     * Each test runs in a fresh application, so both fields read the alarms of that run's
     * AlarmManager only.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));

    /**
     * Matches by the class name of the component in each PendingIntent's saved intent and returns
     * the first match; with none, the AssertionError fails the test.
     */
    private ScheduledAlarm alarmFor(Class<?> receiver) {
        for (ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(receiver.getName())) {
                return alarm;
            }
        }
        throw new AssertionError("no alarm for " + receiver.getSimpleName());
    }

    /**
     * Next wall-clock time of hour:minute, pushed to tomorrow once it has passed: at 22:00,
     * next(7, 30) is tomorrow 7:30; at 6:00, it is today 7:30. Milliseconds are left as they are,
     * hence the 1000 ms tolerance below.
     */
    private static long next(int hour, int minute) {
        Calendar at = Calendar.getInstance();
        at.set(Calendar.HOUR_OF_DAY, hour);
        at.set(Calendar.MINUTE, minute);
        at.set(Calendar.SECOND, 0);
        if (at.before(Calendar.getInstance())) {
            at.add(Calendar.DATE, 1);
        }
        return at.getTimeInMillis();
    }

    /** Fires the receiver's alarm and hands the service the intent that the receiver started. */
    private void fire(Class<?> receiver, ServiceController<PedoService> service) {
        alarms.fireAlarm(alarmFor(receiver));
        // The receiver runs only when the main looper is idled; only then has it started the
        // service.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(PedoService.class.getName(), started.getComponent().getClassName());
        // Delivers the receiver's intent to the same service instance, with flags 0 and start id
        // 2.
        service.withIntent(started).startCommand(0, 2);
    }

    @Test
    public void walkTimesSetTheAlarmsThatStartAndStopCounting() {
        TestSupport.forgetEarlierTests();
        Setting setting = Setting.getInstance(true);
        SettingExtraData extra = setting.getExtraData2();
        extra.setStrStartWalkTime("7:30");
        extra.setStrEndWalkTime("21:15");
        setting.extraData = extra.toJson();
        Setting.save(setting);
        Sensor detector = Phone.addSensor(Sensor.TYPE_STEP_DETECTOR);
        // as the settings page starts it after a time is picked
        ServiceController<PedoService> service = Phone.startService(new Intent().putExtra("alarm", true));
        // Starting with the "alarm" extra schedules both alarms and nothing else.
        assertEquals(2, alarms.getScheduledAlarms().size());
        assertEquals(next(7, 30), alarmFor(WbAlarmReceiver.class).triggerAtTime, 1000);
        assertEquals(next(21, 15), alarmFor(WbStopAlarmReceiver.class).triggerAtTime, 1000);

        fire(WbAlarmReceiver.class, service);
        // Both alarms stay scheduled after the start alarm has fired.
        assertEquals(2, alarms.getScheduledAlarms().size());

        // A step just now: the stop alarm waits another 30 minutes.
        Phone.send(detector, 1f);
        fire(WbStopAlarmReceiver.class, service);
        assertFalse(shadowOf(service.get()).isStoppedBySelf());
        // The stop alarm moves to now plus 1 800 000 ms, within 5 s of slack, and the service
        // keeps running.
        assertEquals(System.currentTimeMillis() + 30 * 60_000, alarmFor(WbStopAlarmReceiver.class).triggerAtTime, 5000);

        // No motion for ten minutes: the stop alarm ends the service.
        AppUtils.setLongPref("mvt", System.currentTimeMillis() - 10 * 60_000);
        // With the last recorded motion ten minutes back, no step is recent, so this firing ends
        // counting.
        fire(WbStopAlarmReceiver.class, service);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        // Runs the service's onDestroy so that its listeners and alarms go before the test ends.
        service.destroy();
    }
}
