/*
 * Opens a run in mode 2 and checks that the shown beats per minute start at 120 and that the
 * accented and unaccented clips both play. It then opens the pace dialog and drags its thumb
 * right, then left. The two fixes at one place come before the first assert, and the checks after
 * each drag compare with the value read after the first drag, not with fixed numbers.
 */
package mobi.ixvaren.app.pedometer.gps;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;

import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.testing.TestSupport;
import mobi.ixvaren.app.pedometer.ui.GpsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSoundPool;

/** On a steady-cadence run (run menu button 2) the metronome ticks, and its pace is set. */
@RunWith(RobolectricTestRunner.class)
public class MetronomeRunTest {

    @Test
    public void metronomeTicksAndItsBeatsPerMinuteGoUpAndDown() throws Exception {
        Outdoor.startPedometer();
        GpsActivity gps = Outdoor.open(2);
        TextView bpm = gps.findViewById(R.id.textview_bpm_value);
        ShadowSoundPool sounds = Outdoor.voice(gps);
        Outdoor.fix(30.0, 120.0);
        Outdoor.fix(30.0, 120.0);
        assertEquals("120", bpm.getText().toString());
        // Two seconds of main-looper time let the metronome schedule beats; the clips play off the
        // main thread, so the wait polls for up to 5 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        TestSupport.waitUntil(() -> Outdoor.played(sounds, R.raw.accented, R.raw.unaccented), 5000);

        Outdoor.tap(gps.findViewById(R.id.button_hit));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); // the dialog lays out its seek bar
        Dialog dialog = ShadowDialog.getLatestDialog();
        View thumb = dialog.findViewById(R.id.wbseekbar_thumb);
        drag(thumb, 60);
        int faster = Integer.parseInt(bpm.getText().toString());
        assertEquals(true, faster > 120);
        drag(thumb, -120);
        assertEquals(true, Integer.parseInt(bpm.getText().toString()) < faster);
    }

    /**
     * Down, move and up 50 ms apart on one horizontal line; dx 60 moves the thumb right, and -120
     * takes it back past its start to the left.
     */
    private static void drag(View thumb, float dx) {
        long t = SystemClock.uptimeMillis();
        thumb.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        thumb.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100 + dx, 10, 0));
        thumb.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100 + dx, 10, 0));
    }
}
