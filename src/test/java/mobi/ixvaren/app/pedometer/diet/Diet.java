package mobi.ixvaren.app.pedometer.diet;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;

import org.robolectric.shadows.ShadowDialog;

import mobi.ixvaren.app.pedometer.testing.TestSupport;

/** Steps the diet tests share: taps, the pickers' wheels, rows of lists, the server's answers. */
final class Diet {
    private Diet() {
    }

    /** A tap (TestSupport.click); the app's ScaleClickListener calls back when its 200 ms animation ends. */
    static void tap(View v) {
        TestSupport.click(v);
        idle(300);
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Turns the wheel of the picker dialog on top to the given item and confirms it. */
    static void pick(String item) {
        Dialog picker = ShadowDialog.getLatestDialog();
        View root = picker.getWindow().getDecorView();
        NumberPicker wheel = find(root, NumberPicker.class, null);
        wheel.setValue(Arrays.asList(wheel.getDisplayedValues()).indexOf(item));
        TestSupport.click(find(root, TextView.class, "确定"));
        idle(100);
    }

    /** The first view of the type (and text, when given) under root. */
    static <T extends View> T find(View root, Class<T> type, String text) {
        if (type.isInstance(root) && (text == null || text.equals(((TextView) root).getText().toString()))) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The laid-out row at an adapter position. */
    static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** What the server stand-in answers to a GET ("" when it cannot be asked). */
    static String server(String path) {
        try {
            return TestSupport.http(path, null);
        } catch (IOException e) {
            return "";
        }
    }
}
