package mobi.ixvaren.app.pedometer.content;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** What the content tests share: taps and the texts a list shows. */
final class Content {
    private Content() {
    }

    static void tap(View view) {
        settle();
        view.performClick();
        settle();
    }

    static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    /** The texts of the views with this id, row by row. */
    static List<String> texts(ViewGroup list, int id) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i).findViewById(id);
            if (v instanceof TextView) {
                out.add(((TextView) v).getText().toString());
            }
        }
        return out;
    }

    /** The row of the list whose view with this id shows the text. */
    static View row(ViewGroup list, int id, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i).findViewById(id);
            if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }
}
