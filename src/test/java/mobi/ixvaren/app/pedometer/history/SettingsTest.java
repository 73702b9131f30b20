/*
 * Drives the two Settings pages opened from Main's drawer and checks that each choice reaches the
 * stored Setting and the records derived from it. The profile test sets gender, birth year, height
 * and weight through pickers. It then reads them back from Setting, the WeightLog table, the
 * weight list, the trend chart and today's DailyExtra. The counting test starts PedoService from
 * the request the screens made, changes sensitivity and the goal, and feeds one step-detector
 * event to check that the new goal survives counting. It then switches the sensor mode and looks
 * for an accelerometer listener.
 */
package mobi.ixvaren.app.pedometer.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.activeandroid.query.Select;
import com.github.mikephil.charting.charts.LineChart;

import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.controls.WbRadioGroup;
import mobi.ixvaren.app.pedometer.controls.WbSpiner;
import mobi.ixvaren.app.pedometer.services.PedoService;
import mobi.ixvaren.app.pedometer.sqlite.DailyExtra;
import mobi.ixvaren.app.pedometer.sqlite.DailyLog;
import mobi.ixvaren.app.pedometer.sqlite.Setting;
import mobi.ixvaren.app.pedometer.sqlite.WeightLog;
import mobi.ixvaren.app.pedometer.testing.TestSupport;
import mobi.ixvaren.app.pedometer.ui.MainActivity;
import mobi.ixvaren.app.pedometer.ui.SettingActivity;
import mobi.ixvaren.app.pedometer.ui.about.SettingsFragment;
import mobi.ixvaren.app.pedometer.ui.about.WeightFragment;
import mobi.ixvaren.app.pedometer.utils.PedoUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.util.List;

/** Main's drawer → Settings: the body profile page and the counting page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class SettingsTest {

    @Test
    public void profileIsSavedEachWeightIsLoggedListedAndChartedAndCalorieNeedsReachTodaysExtra() {
        // Page index 0 is the body profile.
        SettingActivity settings = Drawer.open(Drawer.start(), R.id.panel_setting, SettingActivity.class, 0);
        View page = Drawer.page(settings, WeightFragment.class);
        // Radio index 1 stores gender 1.
        Drawer.choose(page, R.id.genderRadios, 1);
        Drawer.tap(page.findViewById(R.id.ageArea));
        Drawer.pick("1990");
        Drawer.tap(page.findViewById(R.id.heightArea));
        Drawer.pick("175");
        Drawer.tap(page.findViewById(R.id.weightArea));
        // The weight picker takes a whole part and a decimal part: 72 and 5 give 72.5.
        Drawer.pick("72", "5");

        Setting setting = Setting.getInstance(true);
        assertEquals(1, setting.gender);
        assertEquals(1990, setting.age_year);
        assertEquals(175, setting.height);
        assertEquals(72.5f, setting.weight, 0);
        // The single weight entry yields exactly one WeightLog row, one list row and a chart point
        // at index 0.
        List<WeightLog> logs = new Select().from(WeightLog.class).execute();
        assertEquals(1, logs.size());
        assertEquals(72.5f, logs.get(0).weight, 0);
        assertEquals(1, ((ListView) page.findViewById(R.id.weightList)).getAdapter().getCount());
        assertEquals(72.5f, Drawer.valueAt((LineChart) page.findViewById(R.id.trendChart), 0), 0);
        // Once the profile is saved, today's DailyExtra has a positive bm, and the page shows that
        // same value followed by its unit.
        DailyExtra extra = PedoUtils.getOrCreateTodayLog().dailyExtra();
        assertTrue(extra.bm > 0);
        assertEquals(extra.bm + "大卡", Drawer.text(page, R.id.metaTv));
    }

    @Test
    public void sensitivityModeAndGoalAreSavedAndCountingKeepsTheNewGoal() {
        // The step detector is added before Main opens, so counting can find it when it registers.
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadowSensors = shadowOf(sensors);
        Sensor detector = ShadowSensor.newInstance(Sensor.TYPE_STEP_DETECTOR);
        shadowSensors.addSensor(detector);
        MainActivity main = Drawer.start();
        // Kept so the check at the end can test listeners against this sensor.
        Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // The step service that the screens start, run as the device would.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(PedoService.class, service).create().startCommand(0, 1);
        // Page index 1 is the counting page.
        View page = Drawer.page(Drawer.open(main, R.id.panel_setting, SettingActivity.class, 1), SettingsFragment.class);
        assertEquals(1, ((WbRadioGroup) page.findViewById(R.id.sensorGroup)).getValue()); // the default, 80

        // Index 0 stores sensitivity 50, next to the default 80 at index 1.
        Drawer.choose(page, R.id.sensorGroup, 0);
        assertEquals(50, Setting.getInstance(true).sensor);

        WbSpiner goal = page.findViewById(R.id.target);
        // Holding this control down raises the goal step by step; the test holds it until the
        // value passes 10,000 and then releases it.
        View up = goal.findViewById(R.id.text_decrease);
        long t = SystemClock.uptimeMillis();
        up.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        TestSupport.waitUntil(() -> goal.getValue() > 10000, 3000);
        up.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        // Waits up to 3 s for the stored target to match the shown value, which today's log must
        // then carry too.
        TestSupport.waitUntil(() -> Setting.getInstance(true).target == goal.getValue(), 3000);
        int target = goal.getValue();
        assertEquals(target, PedoUtils.getOrCreateTodayLog().target);

        // One detector event with value 1 adds exactly one step and leaves today's target at the
        // new goal, so counting does not overwrite it.
        int steps = PedoUtils.getOrCreateTodayLog().steps;
        shadowSensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(detector, new float[]{1}).build());
        DailyLog today = PedoUtils.getOrCreateTodayLog();
        assertEquals(steps + 1, today.steps);
        assertEquals(target, today.target);

        Drawer.choose(page, R.id.sensorModeGroup, 1); // accelerometer mode: counting re-registers
        assertEquals(1, Setting.getInstance(true).getExtraData2().getSensorMode());
        // Passes if any registered listener is on the accelerometer.
        assertTrue(shadowSensors.getListeners().stream().anyMatch(l -> shadowSensors.hasListener(l, accelerometer)));
    }
}
