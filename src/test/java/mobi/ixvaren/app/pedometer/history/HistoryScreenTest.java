/*
 * Drives the History screen reached from Main's drawer through its four pages, using rows stored
 * in the test database. It checks the step chart's week, month and year sums, the daily calendar
 * with goal arcs and hourly bars, the track calendar whose rows open a replay, the achievements
 * list, and the share menu that writes the shown page to an image. Each test that needs DailyLog,
 * HourLog, TrackLog or Achievement rows stores them before it opens History on a page index from 0
 * to 3, so the page can read them when it loads.
 */
package mobi.ixvaren.app.pedometer.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.activeandroid.query.Select;
import com.github.mikephil.charting.charts.BarChart;

import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.sqlite.Achievement;
import mobi.ixvaren.app.pedometer.sqlite.DailyLog;
import mobi.ixvaren.app.pedometer.sqlite.HourLog;
import mobi.ixvaren.app.pedometer.sqlite.TrackLog;
import mobi.ixvaren.app.pedometer.testing.TestSupport;
import mobi.ixvaren.app.pedometer.ui.GpsHistoryActivity;
import mobi.ixvaren.app.pedometer.ui.HistoryActivity;
import mobi.ixvaren.app.pedometer.ui.MainActivity;
import mobi.ixvaren.app.pedometer.ui.QQActivity;
import mobi.ixvaren.app.pedometer.ui.chart.stats.AchievementFragment;
import mobi.ixvaren.app.pedometer.ui.chart.stats.CalendarHistoryFragment;
import mobi.ixvaren.app.pedometer.ui.chart.stats.HistoryFragment;
import mobi.ixvaren.app.pedometer.ui.chart.stats.StepChartFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.imageio.ImageIO;

/** Main's drawer → History: its four pages and the share button. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class HistoryScreenTest {
    /**
     * Captured once per test instance; the day of the month picks a second day in the same month,
     * and the calendar fields give the week and year bar positions checked below.
     */
    private final Calendar now = Calendar.getInstance();
    private final int today = now.get(Calendar.DAY_OF_MONTH);

    @Test
    public void stepChartsSumTheDailyLogsByWeekMonthAndYearForEachMetric() {
        MainActivity main = Drawer.start();
        // A second day of this month that is not today: day 1, or day 2 when today is the 1st.
        // This gives the month view two separate bars and the year bar a sum of both.
        int other = today == 1 ? 2 : 1;
        // The second argument is the step total and the third is what the distance chart sums, as
        // the 6500 below shows: 4500 + 2000.
        Drawer.day(Drawer.thisMonth(today), 6000, 4500);
        Drawer.day(Drawer.thisMonth(other), 3000, 2000);
        // Page index 0 is the step chart.
        View page = Drawer.page(Drawer.open(main, R.id.panel_history, HistoryActivity.class, 0), StepChartFragment.class);
        BarChart chart = page.findViewById(R.id.chart1);
        // The week chart starts on Monday: Calendar's Monday (2) maps to bar 1, Saturday (7) to
        // bar 6 and Sunday (1) to bar 7.
        int weekday = now.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY ? 7 : now.get(Calendar.DAY_OF_WEEK) - 1;
        assertEquals(6000, Drawer.valueAt(chart, weekday), 0);

        Drawer.choose(page, R.id.stepGroup, 1); // month: a bar per day
        assertEquals(6000, Drawer.valueAt(chart, today), 0);
        assertEquals(3000, Drawer.valueAt(chart, other), 0);
        Drawer.choose(page, R.id.stepGroup, 2); // year: a bar per month
        // Calendar months start at 0, while the year chart's bars start at 1 for January.
        int month = now.get(Calendar.MONTH) + 1;
        // This month's bar adds both stored days: 6000 + 3000.
        assertEquals(9000, Drawer.valueAt(chart, month), 0);
        Drawer.choose(page, R.id.chartTypeGroup, 1); // distance
        // Switching the metric keeps the year view: 4500 + 2000 = 6500.
        assertEquals(6500, Drawer.valueAt(chart, month), 0);
        // The summary is read after settling; it still shows the year's step total, with a
        // grouping comma, after the switch to distance.
        Drawer.settle();
        assertEquals("9,000", Drawer.text(page, R.id.summaryStep));
    }

    @Test
    public void dailyCalendarShowsGoalPercentAndATappedDayShowsItsTotalAndHours() {
        MainActivity main = Drawer.start();
        int day = today == 1 ? 2 : 1;
        DailyLog log = Drawer.day(Drawer.thisMonth(day), 3000, 2100);
        // One hour row that holds all 3000 of the day's steps at hour 9; it carries both the
        // DailyLog link and the date.
        HourLog hour = new HourLog();
        hour.dailyLog = log;
        hour.logDate = log.logDate;
        hour.hour = "9";
        hour.steps = 3000;
        hour.save();
        // Page index 1 is the daily calendar.
        View page = Drawer.page(Drawer.open(main, R.id.panel_history, HistoryActivity.class, 1), HistoryFragment.class);
        View month = Drawer.monthView(page);
        // 3000 steps of a 10,000 goal is 0.3, and 0.3 × 360 degrees gives the 108-degree arc drawn
        // in the cell.
        assertTrue(Drawer.drawnInCell(month, Drawer.cellOf(day)).contains("arc 108")); // 30% of the goal

        // Tapping the day fills in the detail under the calendar: the day's total and its hourly
        // chart, where only hour 9 has steps.
        Drawer.tapCell(month, Drawer.cellOf(day));
        Drawer.settle();
        assertEquals("3,000", Drawer.text(page, R.id.text_steps));
        BarChart hours = page.findViewById(R.id.chart);
        assertEquals(3000, Drawer.valueAt(hours, 9), 0);
        assertEquals(0, Drawer.valueAt(hours, 10), 0);
    }

    @Test
    public void daysWithTracksAreMarkedAndATrackOpensItsReplay() {
        MainActivity main = Drawer.start();
        int day = today == 1 ? 3 : 1;
        DailyLog log = Drawer.day(Drawer.thisMonth(day), 4000, 3000);
        List<TrackLog> tracks = new ArrayList<>();
        // Two tracks of 2000 steps each, together the day's 4000, both linked to the same
        // DailyLog.
        for (int i = 0; i < 2; i++) {
            TrackLog track = new TrackLog();
            track.dailyLog = log;
            track.steps = 2000;
            track.save();
            tracks.add(track);
        }
        // Page index 2 is the track calendar; the activity is kept because the row click below
        // starts the replay from it.
        HistoryActivity history = Drawer.open(main, R.id.panel_history, HistoryActivity.class, 2);
        View page = Drawer.page(history, CalendarHistoryFragment.class);
        View month = Drawer.monthView(page);
        assertTrue(Drawer.drawnInCell(month, Drawer.cellOf(day)).contains("2")); // two tracks

        Drawer.tapCell(month, Drawer.cellOf(day));
        // Gathers every view under the recycler; a row is a direct child of it that contains a
        // tvSteps view without being that view.
        List<View> views = new ArrayList<>();
        Drawer.collect(page.findViewById(R.id.recycler_logs), views);
        View row = views.stream().filter(v -> v.findViewById(R.id.tvSteps) != null && v.getId() != R.id.tvSteps)
                .filter(v -> v.getParent() == page.findViewById(R.id.recycler_logs)).findFirst().get();
        Intent replay = Drawer.click(history, row);
        assertEquals(GpsHistoryActivity.class.getName(), replay.getComponent().getClassName());
        // The replay gets the day's logDate as a string and the first saved track's id, so the
        // first row is the first track.
        assertEquals("" + log.logDate, replay.getStringExtra("log_date"));
        assertEquals((long) tracks.get(0).getId(), replay.getLongExtra("track_id", -1));
    }

    @Test
    public void achievementsPageListsTheUnlockedOnes() {
        MainActivity main = Drawer.start();
        // Achievement rows must already exist, since each is looked up by its steps column and
        // then changed; setting achievedAt unlocks the ones with values 1 and 5.
        for (int steps : new int[]{1, 5}) {
            Achievement a = new Select().from(Achievement.class).where("steps=?", steps).executeSingle();
            a.achievedAt = System.currentTimeMillis();
            a.save();
        }
        // Page index 3 lists achievements.
        View page = Drawer.page(Drawer.open(main, R.id.panel_history, HistoryActivity.class, 3), AchievementFragment.class);
        ListView list = page.findViewById(R.id.list_records);
        // Only the two unlocked rows are listed.
        assertEquals(2, list.getAdapter().getCount());
        // The second listed row's title ends with the 50,000-step text.
        assertTrue(Drawer.text(list.getAdapter().getView(1, null, list), R.id.titleView).endsWith("第50,000步"));
        // The empty-list message stays hidden while there are rows.
        assertEquals(View.GONE, page.findViewById(R.id.text_empty).getVisibility());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp") // a phone's screen: the page must fit the view drawing cache
    public void theShownPageIsSharedAsAnImage() throws Exception {
        TestSupport.startServer();
        HistoryActivity history = Drawer.open(Drawer.start(), R.id.panel_history, HistoryActivity.class, 0);
        // The share icon opens a dialog whose decor view holds the boom menu.
        Drawer.tap(history.findViewById(R.id.share_icon));
        List<View> buttons = new ArrayList<>();
        Drawer.collect(ShadowDialog.getLatestDialog().getWindow().getDecorView(), buttons);
        // Only BoomButton views are kept, so index 3 is the menu's fourth button.
        buttons.removeIf(v -> !(v instanceof com.nightonke.boommenu.BoomButtons.BoomButton));
        Drawer.tap(buttons.get(3)); // QQ
        // The share starts QQActivity from the application, with the target name and the path of
        // the written image as extras.
        Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(QQActivity.class.getName(), share.getComponent().getClassName());
        assertEquals("qq", share.getStringExtra("to"));
        File image = new File(share.getStringExtra("image"));
        View pageShown = history.findViewById(R.id.view_pager_container);
        BufferedImage png = ImageIO.read(image); // the page, with the store link's QR code under it
        // The image has the page's width; its height is more than the page's because of what is
        // drawn below the page.
        assertEquals(pageShown.getWidth(), png.getWidth());
        assertTrue(png.getHeight() > pageShown.getHeight());
    }
}
