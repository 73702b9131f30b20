package mobi.ixvaren.app.pedometer.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.testing.TestSupport;
import mobi.ixvaren.app.pedometer.ui.CommonToolActivity;
import mobi.ixvaren.app.pedometer.ui.MainActivity;

import org.robolectric.shadows.ShadowDialog;

/** Reaches a tool screen as the user does (Main's drawer, then a tile of the tool grid) and works its views. */
final class ToolScreens {
    private ToolScreens() {
    }

    /** Runs the main looper on for the given time: click animations, the 100 ms debounce, count-ups. */
    static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static void click(View view) {
        idleFor(300);
        TestSupport.click(view);
        idleFor(300);
    }

    static void click(Activity activity, int id) {
        click(activity.findViewById(id));
    }

    /** The intent that the tool grid's tile named by the given string starts. */
    static Intent openTool(int name) {
        MainActivity main = TestSupport.launch(MainActivity.class, null).get();
        TestSupport.openDrawer(main);
        click(main, R.id.panel_tool);
        Intent toGrid = TestSupport.nextStarted(main);
        assertEquals(CommonToolActivity.class.getName(), toGrid.getComponent().getClassName());
        CommonToolActivity grid = TestSupport.launch(CommonToolActivity.class, toGrid).get();
        RecyclerView list = grid.findViewById(R.id.recycler_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            View tile = list.getChildAt(i);
            if (grid.getString(name).contentEquals(((TextView) tile.findViewById(R.id.icon_tool)).getText())) {
                click(tile);
                Intent next = TestSupport.nextStarted(grid);
                assertNotNull(next);
                return next;
            }
        }
        throw new AssertionError("no tile " + grid.getString(name));
    }

    /** Opens a picker with the given view, turns its wheels to the given items and confirms. */
    static void pick(Activity activity, int opener, String... items) {
        click(activity, opener);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        int wheel = 0;
        for (View v : all(dialog)) {
            if (v instanceof NumberPicker) {
                NumberPicker picker = (NumberPicker) v;
                picker.setValue(Arrays.asList(picker.getDisplayedValues()).indexOf(items[wheel++]));
            }
        }
        assertEquals(items.length, wheel);
        click(withText(dialog, "确定"));
    }

    /** Touches the view, as a finger does on WbRadioGroup's items. */
    static void touch(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        idleFor(100);
    }

    static TextView withText(View root, String text) {
        for (View v : all(root)) {
            if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
                return (TextView) v;
            }
        }
        throw new AssertionError("no view shows " + text);
    }

    static List<View> all(View root) {
        List<View> views = new ArrayList<>();
        views.add(root);
        for (int i = 0; i < views.size(); i++) {
            if (views.get(i) instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) views.get(i);
                for (int c = 0; c < group.getChildCount(); c++) {
                    views.add(group.getChildAt(c));
                }
            }
        }
        return views;
    }
}
