/*
 * Robolectric test that launches the startup screen twice. The first launch must end on
 * MainActivity and seed the database with thirteen Achievement rows at fixed step thresholds, one
 * Setting row, and today's DailyLog holding one HourLog. The second launch must change no row
 * count. launchAndFollow waits for the startup activity to start its next screen and returns that
 * Intent, and rowCounts takes a snapshot of four tables.
 */
package mobi.ixvaren.app.pedometer.mainscreen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;

import com.activeandroid.query.Select;

import mobi.ixvaren.app.pedometer.sqlite.Achievement;
import mobi.ixvaren.app.pedometer.sqlite.DailyLog;
import mobi.ixvaren.app.pedometer.sqlite.HourLog;
import mobi.ixvaren.app.pedometer.sqlite.Setting;
import mobi.ixvaren.app.pedometer.testing.TestSupport;
import mobi.ixvaren.app.pedometer.ui.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/** The launcher's first-run set-up, done once, and the way on to MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    @After
    public void closeScreens() {
        MainScreen.close();
    }

    @Test
    public void firstLaunchSeedsTheDatabaseOnceAndOpensMain() {
        assertEquals(MainActivity.class.getName(), launchAndFollow().getComponent().getClassName());
        // Ordering by steps makes the extracted thresholds ascending, so they can be compared
        // position by position with the expected array.
        List<Achievement> achievements = new Select().from(Achievement.class).orderBy("steps").execute();
        int[] thresholds = achievements.stream().mapToInt(a -> a.steps).toArray();
        assertArrayEquals(new int[]{0, 1, 2, 5, 10, 20, 50, 100, 200, 500, 1000, 2000, 5000}, thresholds);
        assertEquals(1, new Select().from(Setting.class).count());
        // Today's log is looked up by an eight-digit year, month and day key built from the
        // current clock.
        DailyLog today = DailyLog.whereDate(new SimpleDateFormat("yyyyMMdd").format(new Date()));
        assertNotNull(today);
        assertEquals(1, today.hourLogs().size());

        // The snapshot is taken after the first launch, so any row a second seeding added would
        // make the two arrays differ.
        int[] rows = rowCounts();
        assertEquals(MainActivity.class.getName(), launchAndFollow().getComponent().getClassName());
        assertArrayEquals(rows, rowCounts());
    }

    private static Intent launchAndFollow() {
        Activity startup = MainScreen.launchStartup().get();
        Intent[] next = new Intent[1];
        // The one-element array lets the lambda hand the started Intent out; polling stops once it
        // is non-null or after 10000 ms.
        TestSupport.waitUntil(() -> (next[0] = TestSupport.nextStarted(startup)) != null, 10000);
        return next[0];
    }

    private static int[] rowCounts() {
        // Order is Achievement, Setting, DailyLog, HourLog; both snapshots use this same order, so
        // the array comparison matches table to table.
        return new int[]{new Select().from(Achievement.class).count(), new Select().from(Setting.class).count(),
                new Select().from(DailyLog.class).count(), new Select().from(HourLog.class).count()};
    }
}
