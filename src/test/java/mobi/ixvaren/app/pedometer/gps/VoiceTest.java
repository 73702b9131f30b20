/*
 * Starts the pedometer, opens the GPS screen with its sound pool captured, then feeds three legs
 * of 520 steps, each followed by a fix further north. It waits up to 10 seconds for the three
 * announcement clips.
 */
package mobi.ixvaren.app.pedometer.gps;



import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.testing.TestSupport;
import mobi.ixvaren.app.pedometer.ui.GpsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSoundPool;

/** With voice on, passing a kilometre is announced: "您已经走了" "一" "公里". */
@RunWith(RobolectricTestRunner.class)
public class VoiceTest {

    @Test
    public void passingAKilometreIsAnnounced() throws Exception {
        Outdoor.startPedometer();
        GpsActivity gps = Outdoor.open(0);
        ShadowSoundPool sounds = Outdoor.voice(gps);

        Outdoor.fix(30.0, 120.0);
        for (int i = 1; i <= 3; i++) {
            Outdoor.walk(520);
            // A degree of latitude is about 111 km, so each 0.004 step is about 445 m and the
            // third fix, about 1.33 km out, passes the first kilometre.
            Outdoor.fix(30.0 + 0.004 * i, 120.0);
            Outdoor.tracked(520 * i);
        }
        TestSupport.waitUntil(() -> Outdoor.played(sounds, R.raw.ninyijingzoule, R.raw.one, R.raw.gongli), 10000);
    }
}
