package mobi.ixvaren.app.pedometer.history;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.controls.WbRadioGroup;
import mobi.ixvaren.app.pedometer.sqlite.DailyLog;
import mobi.ixvaren.app.pedometer.testing.TestSupport;
import mobi.ixvaren.app.pedometer.ui.MainActivity;
import mobi.ixvaren.app.pedometer.ui.StartupActivity;
import mobi.ixvaren.app.pedometer.utils.PedoUtils;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Reaches screens as a user does (the app starts, Startup seeds the DB, then Main's drawer) and works their views. */
final class Drawer {
    private Drawer() {
    }

    /** Starts the app on a phone that has an accelerometer, as every phone this app runs on. */
    static MainActivity start() {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        if (sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) == null) {
            shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        }
        try {
            // AppUtils keeps the preferences of the first test's app in a static field; each test
            // has a new app (a device has one per process).
            java.lang.reflect.Field prefs = mobi.ixvaren.app.pedometer.utils.AppUtils.class.getDeclaredField("prefs");
            prefs.setAccessible(true);
            prefs.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        Activity startup = TestSupport.launch(StartupActivity.class, new Intent()).get();
        Intent[] next = new Intent[1];
        TestSupport.waitUntil(() -> (next[0] = TestSupport.nextStarted(startup)) != null, 10000);
        return TestSupport.launch(MainActivity.class, next[0]).get();
    }

    /** Taps a drawer row of Main and shows the page of the screen it opens. */
    static <T extends Activity> T open(MainActivity main, int panelId, Class<T> screen, int page) {
        TestSupport.openDrawer(main);
        T shown = TestSupport.launch(screen, click(main, main.findViewById(panelId)).putExtra("page", page)).get();
        idle();
        return shown;
    }

    /** The view of the screen's pager fragment of the given class. */
    static View page(FragmentActivity activity, Class<? extends Fragment> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Clicks a view (a ScaleClickListener acts when its 200 ms animation ends); returns what it started. */
    static Intent click(Activity activity, View view) {
        tap(view);
        Intent started = TestSupport.nextStarted(activity);
        assertNotNull(started);
        return started;
    }

    static void tap(View view) {
        idle(); // laid out and drawn first: the click's animation runs on drawing
        TestSupport.click(view);
        idle();
    }

    /** Touches a view at (x, y) with a down and an up. */
    static void touch(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** Touches item i of a WbRadioGroup (each item is an icon and a label). */
    static void choose(View root, int groupId, int i) {
        touch(((WbRadioGroup) root.findViewById(groupId)).getChildAt(2 * i + 1), 1, 1);
    }

    /** Sets the wheels of the open picker to the given items and presses its OK. */
    static void pick(String... items) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<View> views = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), views);
        int w = 0;
        for (View v : views) {
            if (v instanceof NumberPicker) {
                NumberPicker wheel = (NumberPicker) v;
                wheel.setValue(java.util.Arrays.asList(wheel.getDisplayedValues()).indexOf(items[w++]));
            }
        }
        for (View v : views) {
            if (v instanceof TextView && "确定".contentEquals(((TextView) v).getText())) {
                tap(v);
            }
        }
    }

    /** Presses OK on the app's open confirm dialog (AppUtils.buildDialog). */
    static void confirm() {
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.okBtn));
    }

    static void collect(View v, List<View> out) {
        out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The y of the chart's first data set at x (0 when there is no entry there). */
    static float valueAt(Chart<?> chart, float x) {
        IDataSet<? extends Entry> set = chart.getData().getDataSetByIndex(0);
        for (int i = 0; i < set.getEntryCount(); i++) {
            if (set.getEntryForIndex(i).getX() == x) {
                return set.getEntryForIndex(i).getY();
            }
        }
        return 0;
    }

    /** Saves a day's log through the app's model. */
    static DailyLog day(int yyyymmdd, int steps, double meters) {
        DailyLog log = PedoUtils.queryDailyLog("" + yyyymmdd);
        if (log == null) {
            log = new DailyLog();
            log.logDate = yyyymmdd;
            log.target = 10000;
        }
        log.steps = steps;
        log.distance = meters;
        log.save();
        return log;
    }

    /** What a calendar's MonthView draws in the given cell (6 rows of 7 days): texts, and "arc N" for arcs of N degrees. */
    static List<String> drawnInCell(View monthView, int cell) {
        int w = monthView.getWidth() / 7;
        int h = monthView.getHeight() / 6;
        List<String> out = new ArrayList<>();
        monthView.draw(new Canvas(Bitmap.createBitmap(monthView.getWidth(), monthView.getHeight(), Bitmap.Config.ARGB_8888)) {
            boolean in(float x, float y) {
                return (int) (y / h) * 7 + (int) (x / w) == cell;
            }

            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                if (in(x, y)) out.add(text);
            }

            @Override
            public void drawArc(RectF oval, float start, float sweep, boolean useCenter, Paint paint) {
                if (in(oval.centerX(), oval.centerY())) out.add("arc " + (int) sweep);
            }
        });
        return out;
    }

    /** Taps a cell of a calendar's MonthView. */
    static void tapCell(View monthView, int cell) {
        int w = monthView.getWidth() / 7;
        int h = monthView.getHeight() / 6;
        touch(monthView, (cell % 7) * w + w / 2f, (cell / 7) * h + h / 2f);
    }

    /** The MonthView of the CalendarView with the given id. */
    static View monthView(View root) {
        ViewGroup calendar = root.findViewById(R.id.calendarView);
        for (int i = 0; i < calendar.getChildCount(); i++) {
            if (calendar.getChildAt(i) instanceof com.haibin.calendarview.MonthView) {
                return calendar.getChildAt(i);
            }
        }
        throw new AssertionError("no month view");
    }

    /** The grid cell of a day of the current month (the grid starts on the Sunday before the 1st). */
    static int cellOf(int day) {
        java.util.Calendar first = java.util.Calendar.getInstance();
        first.set(java.util.Calendar.DAY_OF_MONTH, 1);
        return first.get(java.util.Calendar.DAY_OF_WEEK) - 1 + day - 1;
    }

    /** yyyyMMdd of a day of the current month. */
    static int thisMonth(int day) {
        java.util.Calendar c = java.util.Calendar.getInstance();
        return c.get(java.util.Calendar.YEAR) * 10000 + (c.get(java.util.Calendar.MONTH) + 1) * 100 + day;
    }

    /** Lets reveal animations finish. */
    static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }
}
