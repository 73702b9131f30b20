/*
 * Counts steps each time the sample signal falls through a threshold, as a StepAlgorithm. onSample
 * passes each sample to isCrossing, which compares it with the sample before it. A crossing is
 * then timed by classifyInterval and either counted, ignored or used to restart the count. Steps
 * reach the listener in a batch of five, then one at a time. The threshold is the value given to
 * setStepRate; until then it is NaN and nothing is detected.
 */
package mobi.ixvaren.app.pedometer.core.extrema;

import mobi.ixvaren.app.pedometer.core.StepAlgorithm;
import mobi.ixvaren.app.pedometer.core.StepListener;

public class ZeroCrossingDetector implements StepAlgorithm {

    private StepListener listener;
    private int stepCount = 0;
    private float previousValue = Float.NaN;
    private float threshold = Float.NaN;
    private long lastStepTime = 0L;
    private long stepInterval = 0L;

    private void notifyListener(int steps, long stepInterval) {
        if (null != this.listener) {
            this.listener.onStep(steps,  stepInterval, 0);
        }
    }

    private boolean isCrossing(float sample) {
        boolean crossing = false;
        // While either the previous value or the threshold is NaN the sample is only stored, so
        // the first sample after stop or before setStepRate never counts as a crossing.
        if (Float.isNaN(this.previousValue) || Float.isNaN(this.threshold)) {
            this.previousValue = sample;
        } else {
            // Both comparisons are strict: a sample exactly equal to the threshold ends no
            // crossing and, as the next previous value, starts none.
            if (sample < this.threshold && this.previousValue > this.threshold) {
                //Downward crossing
                crossing = true;
            }
            previousValue = sample;
        }
        return crossing;
    }

    /**
     * Returns 1 for a normal step interval, 0 for one that is too short and
     * 2 for one that is too long.
     */
    private int classifyInterval() {
        long now = System.currentTimeMillis();
        int status = 1;
        // A crossing under 200 ms after the last counted one is dropped without moving
        // lastStepTime. A gap over 2000 ms restarts timing and returns 2, so onSample clears the
        // count. Only gaps in between are added to stepInterval.
        if (0 != lastStepTime) {
            long time = now - lastStepTime;

            if(time < 200){
                status = 0;
                //too short
            }else if (time > 2000) {
                lastStepTime = now;
                status = 2;
            } else {
                stepInterval += time;
                lastStepTime = now;
            }
        } else {
            lastStepTime = now;
        }
        return status;
    }

    @Override
    public void stop() {
        // Clearing the threshold means setStepRate must be called again before detection resumes;
        // lastStepTime and stepInterval keep their values.
        this.previousValue = Float.NaN;
        this.threshold = Float.NaN;
        this.stepCount = 0;
    }

    @Override
    public void setListener(StepListener stepListener) {
        this.listener = stepListener;
    }

    @Override
    public void setStepRate(float stepRate) {
        this.threshold = stepRate;
    }

    @Override
    public void onSample(float sample) {
        if (isCrossing(sample)) {
            int result = classifyInterval();

            if (result == 1) {
                countStep();
            } else if (result == 2) {
                this.stepCount = 0;
                stepInterval = 0;
            }
        }
    }

    public void countStep() {
        ++this.stepCount;
        // The first four steps are held back and the fifth reports all five with their summed
        // gaps, e.g. crossings 500 ms apart give onStep(5, 2000, 0); each later step is reported
        // alone with its own gap.
        if (this.stepCount == 5) {//send 5 steps
            notifyListener(5, stepInterval);
            stepInterval = 0;
        } else if(stepCount > 5){
            notifyListener(1, stepInterval);
            stepInterval = 0;
        }
    }

    @Override
    public void setAlgorithm(ExtremaTracker algorithm) {

    }

}
