package mobi.ixvaren.app.pedometer.gps;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import java.time.Duration;

import mobi.ixvaren.app.pedometer.PedoApp;
import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.accessories.heart.HeartMonitorListener;
import mobi.ixvaren.app.pedometer.testing.TestSupport;
import mobi.ixvaren.app.pedometer.ui.GpsActivity;
import mobi.ixvaren.app.pedometer.ui.HeartSetupActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

/**
 * The heart-rate run (run menu button 3) sends a runner without a belt to the belt setup;
 * readings from the belt are shown, and a minute out of the fat-burning zone is announced. The
 * exercise controllers are instrumented so that their clock is the test's.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "mobi.ixvaren.app.pedometer.ui.controllers.exercise")
public class HeartRateRunTest {

    @Test
    public void beltSetupOpensAndTheZoneFollowsTheReadings() throws Exception {
        Outdoor.startPedometer();
        GpsActivity gps = Outdoor.open(3);
        assertEquals(HeartSetupActivity.class.getName(), TestSupport.nextStarted(gps).getComponent().getClassName());
        ShadowSoundPool sounds = Outdoor.voice(gps);
        Outdoor.fix(30.0, 120.0);
        Outdoor.fix(30.0, 120.0);

        // The belt, as the heart controller passes it on.
        HeartMonitorListener belt = ReflectionHelpers.getField(
                ReflectionHelpers.getField(PedoApp.getInstance().getHeartController(), "monitor"), "listener");
        belt.onConnected("C0:FF:EE:00:00:01");
        readings(belt, "60");
        TestSupport.waitUntil(() -> Outdoor.played(sounds, R.raw.low, R.raw.jiakuaibufa), 10000);
        readings(belt, "90");
        TestSupport.waitUntil(() -> Outdoor.played(sounds, R.raw.upper, R.raw.jianmanbufa), 10000);
        assertEquals("当前:90bpm", ((TextView) gps.findViewById(R.id.bpm_current_value)).getText().toString());
        assertEquals("平均:75bpm", ((TextView) gps.findViewById(R.id.bpm_avg_value)).getText().toString());
        assertEquals("最高:90bpm", ((TextView) gps.findViewById(R.id.bpm_max_value)).getText().toString());
    }

    /** Ten readings over a minute. */
    private static void readings(HeartMonitorListener belt, String bpm) {
        for (int i = 0; i < 10; i++) {
            ShadowSystemClock.advanceBy(Duration.ofSeconds(i < 9 ? 2 : 45));
            belt.onHeartRateChanged(bpm);
        }
    }
}
