/*
 * Checks the main screen's side of step counting. Steps come from a step detector added to the
 * shadow SensorManager, and PedoService counts them after being built from the screens' own start
 * request. The ring is checked right after the steps, while the texts and the stored DailyLog are
 * polled with TestSupport.waitUntil until the service's flush arrives. The achievement test seeds
 * yesterday's log so that today's steps push the running total across 10,000.
 */
package mobi.ixvaren.app.pedometer.mainscreen;

import static org.junit.Assert.assertEquals;

import android.hardware.Sensor;
import android.widget.TextView;

import com.activeandroid.query.Select;

import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.controls.ring.ComplexRingView;
import mobi.ixvaren.app.pedometer.sqlite.Achievement;
import mobi.ixvaren.app.pedometer.sqlite.DailyLog;
import mobi.ixvaren.app.pedometer.testing.TestSupport;
import mobi.ixvaren.app.pedometer.ui.MainActivity;
import mobi.ixvaren.app.pedometer.utils.AppUtils;
import mobi.ixvaren.app.pedometer.utils.DateUtils;
import mobi.ixvaren.app.pedometer.utils.FormatUtils;
import mobi.ixvaren.app.pedometer.utils.PedoUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * Steps from the hardware step detector, counted by PedoService as the screens start it: the
 * main screen's side of counting (the ring follows each step, the texts follow the service's
 * broadcast).
 */
@RunWith(RobolectricTestRunner.class)
public class CountingTest {

    /**
     * Closes the screens and the service each test opened, newest first.
     */
    @After
    public void closeScreens() {
        MainScreen.close();
    }

    /**
     * Each reading is 1, one step per event; the feed stamps them 500 ms apart, so 20 steps span
     * 10 s of sensor time.
     */
    private static void walk(Sensor detector, int steps) {
        float[] ones = new float[steps];
        Arrays.fill(ones, 1f);
        MainScreen.feed(detector, ones);
    }

    @Test
    public void stepsShowOnTheRingAndInTheTexts() {
        // The detector must exist before Main opens, and the service can only be built after Main
        // has asked for it.
        Sensor detector = MainScreen.addSensor(Sensor.TYPE_STEP_DETECTOR);
        MainActivity main = MainScreen.open();
        MainScreen.startService();

        walk(detector, 20);

        // The ring shows all 20 steps without any wait.
        assertEquals(20, ((ComplexRingView) main.findViewById(R.id.stepRingView)).getCurrentStep());
        TextView time = main.findViewById(R.id.txtTime);
        // The other values come with the service's broadcast after its next 2 s flush.
        TestSupport.waitUntil(() -> !"00:00:00".equals(time.getText().toString()), 10000);
        // After the flush the stored day holds all 20 steps, and each text is that day's value
        // formatted as Main formats it; activedTime is in ms, hence the / 1000.
        DailyLog today = PedoUtils.getOrCreateTodayLog();
        assertEquals(20, today.steps);
        assertEquals(FormatUtils.formatTimeHms(today.activedTime / 1000), time.getText().toString());
        assertEquals(FormatUtils.formatDecimal(today.distance), ((TextView) main.findViewById(R.id.txtDistance)).getText().toString());
        assertEquals(FormatUtils.formatCalorie(main, today.calorie), ((TextView) main.findViewById(R.id.txtCalorie)).getText().toString());
    }

    @Test
    public void crossingTenThousandStepsInAllUnlocksThatAchievement() {
        Sensor detector = MainScreen.addSensor(Sensor.TYPE_STEP_DETECTOR);
        // Yesterday's 9990 steps put the total at 9995 after the first walk and at 10,000 after
        // the second.
        DailyLog yesterday = new DailyLog();
        yesterday.logDate = Integer.parseInt(DateUtils.format(DateUtils.yesterday(), "yyyyMMdd"));
        yesterday.steps = 9990;
        yesterday.save();
        MainScreen.open();
        MainScreen.startService();

        // Each flush unlocks the level the total has reached and notes it for the achievement list.
        walk(detector, 5);
        // Level 0 unlocks within 10 s of the first five steps, while level 1 stays locked at 9995.
        TestSupport.waitUntil(() -> achievement(0).achievedAt > 0, 10000);
        assertEquals(0, achievement(1).achievedAt);

        walk(detector, 5);
        // At 10,000 level 1 unlocks and the achieve_refresh pref is set to 1; level 2 stays
        // locked.
        TestSupport.waitUntil(() -> achievement(1).achievedAt > 0 && AppUtils.getIntPref("achieve_refresh", -1) == 1, 10000);
        assertEquals(0, achievement(2).achievedAt);
    }

    /**
     * Looks up the achievement row whose steps column equals the given level.
     */
    private static Achievement achievement(int steps) {
        return new Select().from(Achievement.class).where("steps=?", steps).executeSingle();
    }
}
