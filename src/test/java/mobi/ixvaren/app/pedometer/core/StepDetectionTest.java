package mobi.ixvaren.app.pedometer.core;

import static org.junit.Assert.assertEquals;

import mobi.ixvaren.app.pedometer.testing.TestSupport;
import mobi.ixvaren.app.pedometer.utils.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/**
 * StepCounter, as PedoManager and SportsManager feed it: the accelerometer magnitude every 40 ms.
 * Its detectors time steps with System.currentTimeMillis, which the instrumented core package
 * reads from Robolectric's clock.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "mobi.ixvaren.app.pedometer.core")
public class StepDetectionTest {

    /** Steps counted in 20 s of a signal swinging by the amplitude twice a second. */
    private static int stepsIn20s(double amplitude) {
        StepCounter counter = new StepCounter();
        int[] steps = {0};
        counter.setListener((stepsInc, timeInc, valid) -> steps[0] += stepsInc);
        for (int i = 0; i < 500; i++) {
            counter.onSample((float) (9.81 + amplitude * Math.sin(2 * Math.PI * 2.0 * i * 0.04)));
            ShadowSystemClock.advanceBy(Duration.ofMillis(40));
        }
        return steps[0];
    }

    @Test
    public void walkingCountsStepsAndAStillPhoneNoneWithEitherAlgorithm() {
        TestSupport.forgetEarlierTests();
        assertEquals(40, stepsIn20s(3.0));
        assertEquals(0, stepsIn20s(0.05));

        AppUtils.setBooleanPref("useSlope", true);
        assertEquals(36, stepsIn20s(3.0));
        assertEquals(0, stepsIn20s(0.05));
    }
}
