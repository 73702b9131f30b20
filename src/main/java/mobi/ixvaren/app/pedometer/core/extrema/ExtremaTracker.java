package mobi.ixvaren.app.pedometer.core.extrema;

import mobi.ixvaren.app.pedometer.core.StepListener;

/**
 * Keeps track of the minimum and maximum values of a signal.
 */
public class ExtremaTracker {
    /**
     * Maximum and minimum values seen since the last reset
     */
    protected float max = -1000.0f, min = 1000.0f;

    /**
     * Before any sample this gives 0 and getRange gives 2000, from the starting values.
     */
    public float getMidpoint() {
        return (max + min) / 2.0f;
    }

    public float getRange() {
        return Math.abs(max - min);
    }

    /**
     * With max at -1000 and min at 1000, the first sample within that range replaces both.
     */
    public void addSample(float sample) {
        max = Math.max(max, sample);
        min = Math.min(min, sample);
    }

    public void resetRange() {
        max = -1000.0f;
        min = 1000.0f;
    }

    /**
     * These do nothing here; subclasses override them.
     */
    public void setThreshold(float stepRate) {
    }

    public void setListener(StepListener stepListener) {
    }

    public void resetCounts() {
    }
}
