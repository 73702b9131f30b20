/*
 * Counts steps at peaks of the sample signal that rise far enough above a threshold. addSample
 * keeps a sliding window of three samples and, when the middle one is a peak, times it with
 * classifyInterval. Normal gaps are counted, gaps that are too short are dropped and gaps that are
 * too long restart the count. Counted steps reach the listener in a batch of five, then one at a
 * time, together with how many lay close to the threshold. The base class's min and max are
 * updated for every sample.
 */
package mobi.ixvaren.app.pedometer.core.peak;

import mobi.ixvaren.app.pedometer.core.StepListener;
import mobi.ixvaren.app.pedometer.core.extrema.ExtremaTracker;
import mobi.ixvaren.app.pedometer.utils.PedoUtils;

/**
 * Step detector
 */
public class PeakStepDetector extends ExtremaTracker {
    /**
     * Used until setThreshold replaces it; a NaN threshold disables detection.
     */
    private float threshold = 9.78f;

    private long lastStepTime = 0L;
    private long stepInterval = 0L;
    private float previousSample;
    private float currentSample;
    private float latestSample;
    private int stepCount = 0;
    private int validStepCount = 0;
    private StepListener listener;
    /**
     * Samples added since the last trough was found; a peak needs at least three.
     */
    private int sampleCount = 0;

    private void notifyListener(int steps, long stepInterval, int validSteps) {
        if (null != this.listener) {
            this.listener.onStep(steps,  stepInterval, validSteps);
        }
    }

    /**
     * Returns 1 for a normal step interval, 0 for one that is too short and
     * 2 for one that is too long.
     */
    private int classifyInterval() {
        long now = System.currentTimeMillis();
        int status = 1;
        if (0 != lastStepTime) {
            long since = now - lastStepTime;
            // A gap under 200 ms is dropped without moving lastStepTime; a gap over 2000 ms
            // restarts timing and makes addSample clear the counts.
            if(since < 200){
                status = 0;
            }else if (since > 2000) {
                lastStepTime = now;
                status = 2;
            } else {
                lastStepTime = now;
                stepInterval += since;
            }
        } else{
            lastStepTime = now;
        }

        return status;
    }

    /**
     * set the step threshold
     */
    @Override
    public void setThreshold(float threshold) {
        this.threshold = threshold;
    }

    /**
     * Adds a sample and counts a step at each peak above the threshold.
     *
     * @param sample Sample value
     */
    @Override
    public synchronized void addSample(float sample) {
        super.addSample(sample);
        sampleCount++;
        this.latestSample = sample;

        // currentSample is the middle of the window, between previousSample and the new sample;
        // both start at 0.
        if (currentSample > previousSample && currentSample > sample) {
            //peak
            if (sampleCount >= 3) {
                // The peak must exceed the threshold by more than the sensor factor, and is
                // accurate when it also lies within 5 of it, e.g. threshold 9.78 and peak 13
                // differ by 3.22.
                if (!Float.isNaN(this.threshold) && currentSample - this.threshold > PedoUtils.getSensorFactor()) {
                    //step detected!

                   boolean accurate = Math.abs(currentSample - this.threshold)< 5;

                    int result = classifyInterval();

                    if (result == 1) {
                        countStep(accurate);
                    } else if (result == 2) {
                        stepCount = 0;
                        validStepCount = 0;
                        stepInterval = 0;
                    }
                }
            }
        }
        // A trough restarts sampleCount, so a peak found fewer than three samples later is
        // ignored.
        if (currentSample < previousSample && currentSample < latestSample) {
            //bottom
            sampleCount = 0;
        }

        // The window shifts so the new sample becomes the middle one on the next call.
        previousSample = currentSample;
        currentSample = latestSample;
    }

    @Override
    public void resetRange() {
        super.resetRange();
    }

    @Override
    public void setListener(StepListener stepListener) {
        this.listener = stepListener;
    }

    @Override
    public void resetCounts() {
        // stepInterval and lastStepTime keep their values.
        stepCount = 0;
        validStepCount = 0;
    }

    /**
     * validStepCount counts the accurate steps among the first five and is sent with them; after
     * that each step reports one step with 1 or 0 valid.
     */
    public void countStep(boolean accurate) {
        stepCount++;
        if (accurate) {
            validStepCount++;
        }

        if (stepCount == 5) {//send latest 5 steps
            notifyListener(stepCount,  stepInterval, validStepCount);
            stepInterval = 0;
            validStepCount = 0;
        } else if (stepCount > 5) {
            notifyListener(1, stepInterval, accurate?1:0);
            stepInterval = 0;
            validStepCount = 0;
        }

    }
}
