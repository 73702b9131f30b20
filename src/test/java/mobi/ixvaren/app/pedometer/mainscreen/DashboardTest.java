/*
 * Checks how Main presents stored days. Before each test it saves today, yesterday and a best day
 * three days back, with two hourly rows for today, then opens Main through MainScreen and closes
 * it afterwards. The tests read today's dashboard texts and ring, the 24-bar hourly chart and what
 * a tap does to it, and the yesterday and best labels, whose clicks open History on the daily page
 * for that date.
 */
package mobi.ixvaren.app.pedometer.mainscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.controls.ring.ComplexRingView;
import mobi.ixvaren.app.pedometer.sqlite.DailyLog;
import mobi.ixvaren.app.pedometer.sqlite.HourLog;
import mobi.ixvaren.app.pedometer.testing.TestSupport;
import mobi.ixvaren.app.pedometer.ui.HistoryActivity;
import mobi.ixvaren.app.pedometer.ui.MainActivity;
import mobi.ixvaren.app.pedometer.utils.DateUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** What Main shows of stored days. */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {
    /**
     * Dates as yyyyMMdd strings; the same strings are parsed into logDate and expected back in
     * History's date extra.
     */
    private static final String TODAY = DateUtils.format(DateUtils.now(), "yyyyMMdd");
    private static final String YESTERDAY = DateUtils.format(DateUtils.yesterday(), "yyyyMMdd");
    /**
     * Three days back with 12,345 steps, the highest stored day, so it fills the best label.
     */
    private static final String BEST = DateUtils.format(DateUtils.addDays(DateUtils.now(), -3), "yyyyMMdd");
    private MainActivity main;

    @Before
    public void storeDaysAndOpenMain() {
        // Today's 3000 steps, 2000 of them walking, give 67% walking and 33% running; 2100.5 shows
        // as 2.10 kilometres; 1,800,000 ms of active time is 00:30:00.
        DailyLog today = day(TODAY, 3000);
        today.walkSteps = 2000;
        today.distance = 2100.5;
        today.calorie = 120.5f;
        today.activedTime = 1800000;
        // Saved a second time because day() stored the row before these fields were set.
        today.save();
        // Hour rows at 8 and 17 give the only bars that are not zero.
        hour(today, "8", 1000);
        hour(today, "17", 2000);
        day(YESTERDAY, 4321);
        day(BEST, 12345);
        main = MainScreen.open();
    }

    @After
    public void closeScreens() {
        MainScreen.close();
    }

    @Test
    public void todaysTotalsFillTheDashboard() {
        assertEquals("00:30:00", text(R.id.txtTime));
        assertEquals("2.10", text(R.id.txtDistance));
        assertEquals("距离(公里)", text(R.id.txtDistanceUnit));
        assertEquals("120.5千卡", text(R.id.txtCalorie));
        assertEquals("步行 67%", text(R.id.txtWalking));
        assertEquals("跑步 33%", text(R.id.txtRunning));
        // The ring is read only after the looper has run 1.5 s.
        MainScreen.idleFor(1500);
        assertEquals(3000, ((ComplexRingView) main.findViewById(R.id.stepRingView)).getCurrentStep());
    }

    @Test
    public void theChartHasABarForEachHourAndATapShowsTheValues() {
        BarChart chart = main.findViewById(R.id.stepBarChart);
        IBarDataSet bars = chart.getData().getDataSetByIndex(0);
        // One entry for each hour from 0 to 23, with x equal to the hour; hours without a row have
        // y 0.
        assertEquals(24, bars.getEntryCount());
        for (int hour = 0; hour < 24; hour++) {
            BarEntry bar = bars.getEntryForIndex(hour);
            assertEquals(hour, bar.getX(), 0);
            assertEquals(hour == 8 ? 1000 : hour == 17 ? 2000 : 0, bar.getY(), 0);
        }
        // Axis labels show the hour in two digits followed by :00.
        assertEquals("08:00", chart.getXAxis().getValueFormatter().getFormattedValue(8, chart.getXAxis()));
        // Bar values are hidden until the chart is clicked.
        assertTrue(!bars.isDrawValuesEnabled());
        TestSupport.click(chart);
        assertTrue(chart.getData().getDataSetByIndex(0).isDrawValuesEnabled());
    }

    @Test
    public void yesterdayAndTheBestDayOpenTheirHistory() {
        // The labels show yesterday's and the best day's step counts with a grouping comma.
        assertEquals("昨日：4,321", text(R.id.txt_not_min));
        assertEquals("最高：12,345", text(R.id.txt_not_max));
        assertHistoryOf(YESTERDAY, R.id.txt_not_min);
        assertHistoryOf(BEST, R.id.txt_not_max);
    }

    /**
     * Clicks a label and expects History for that date on page 1, the daily calendar page in
     * HistoryScreenTest.
     */
    private void assertHistoryOf(String date, int label) {
        MainScreen.click(main.findViewById(label));
        Intent history = TestSupport.nextStarted(main);
        assertEquals(HistoryActivity.class.getName(), history.getComponent().getClassName());
        assertEquals(date, history.getStringExtra("date"));
        assertEquals(1, history.getIntExtra("page", 0));
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /**
     * Saves a day whose logDate is the eight-digit yyyyMMdd string parsed to an int.
     */
    private static DailyLog day(String date, int steps) {
        DailyLog log = new DailyLog();
        log.logDate = Integer.parseInt(date);
        log.steps = steps;
        log.save();
        return log;
    }

    /**
     * These hour rows carry only the DailyLog link, not a logDate.
     */
    private static void hour(DailyLog day, String hour, long steps) {
        HourLog log = new HourLog();
        log.dailyLog = day;
        log.hour = hour;
        log.steps = steps;
        log.save();
    }
}
