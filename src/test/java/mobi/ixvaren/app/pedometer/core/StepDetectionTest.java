package mobi.ixvaren.app.pedometer.core;

import static org.junit.Assert.assertEquals;

import mobi.ixvaren.app.pedometer.core.extrema.ExtremaTracker;
import mobi.ixvaren.app.pedometer.core.extrema.ZeroCrossingDetector;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/**
 * Step detection on an accelerometer magnitude sampled every 40 ms, with the detector pair that
 * StepCounter wires for the "useSlope" setting: the tracker's midpoint over each 50 samples is the
 * threshold whose downward crossings are steps.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, instrumentedPackages = "mobi.ixvaren.app.pedometer.core")
public class StepDetectionTest {
    private int steps;

    private int feed(double amplitude, double stepsPerSecond, int samples) {
        ExtremaTracker tracker = new ExtremaTracker();
        ZeroCrossingDetector detector = new ZeroCrossingDetector();
        detector.setAlgorithm(tracker);
        detector.setListener((stepsInc, timeInc, valid) -> steps += stepsInc);
        steps = 0;
        for (int i = 0; i < samples; i++) {
            float magnitude = (float) (9.81 + amplitude * Math.sin(2 * Math.PI * stepsPerSecond * i * 0.04));
            tracker.addSample(magnitude);
            if ((i + 1) % 50 == 0) {
                detector.setStepRate(tracker.getRange() > 0.5f ? tracker.getMidpoint() : Float.NaN);
                tracker.resetRange();
            }
            detector.onSample(magnitude);
            ShadowSystemClock.advanceBy(Duration.ofMillis(40));
        }
        return steps;
    }

    @Test
    public void walkingCountsEachStepOnceTheFirstFiveAreConfirmed() {
        // 20 s at two steps a second; the first 2 s only set the threshold.
        assertEquals(36, feed(3.0, 2.0, 500));
    }

    @Test
    public void stillPhoneCountsNothing() {
        assertEquals(0, feed(0.05, 2.0, 500));
    }
}
