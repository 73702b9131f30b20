package mobi.ixvaren.app.pedometer.gps;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.testing.TestSupport;
import mobi.ixvaren.app.pedometer.ui.GpsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSoundPool;

/** On a free run (run menu button 1) laps of a loop are counted, shown and announced. */
@RunWith(RobolectricTestRunner.class)
public class LapRunTest {

    @Test
    public void lapsOfALoopAreCountedAndShown() throws Exception {
        Outdoor.startPedometer();
        GpsActivity gps = Outdoor.open(1);
        TextView laps = gps.findViewById(R.id.control_exercise_value);
        ShadowSoundPool sounds = Outdoor.voice(gps);

        Outdoor.fix(30.0001, 120.001);
        // Twice round a 100 m circle, a fix every eighth of a lap.
        for (int k = 0; k <= 16; k++) {
            double a = Math.toRadians(45 * k);
            Outdoor.walk(2);
            Outdoor.fix(30.0 + 0.001 * Math.sin(a) + (k % 8 == 0 ? 0.0001 : 0), 120.0 + 0.001 * Math.cos(a));
        }
        assertEquals("1", laps.getText().toString());
        TestSupport.waitUntil(() -> Outdoor.played(sounds, R.raw.ninyijingpaole, R.raw.lap), 10000);
    }
}
