/*
 * Turns heart-rate text into zone codes and running statistics. setAge derives a 10 bpm target
 * band from the age, and the constructor seeds it from the stored age. process filters and parses
 * a reading, and processValue updates the count, total, last value and peak, then reports whether
 * the value is below, inside or above the band.
 */
package mobi.ixvaren.app.pedometer.ui.controllers.monitor;

import mobi.ixvaren.app.pedometer.utils.PedometerUtils;

public class HeartRateTracker {
    private int upperLimit = 0;
    private int lowerLimit = 0;

    private int sampleCount = 0;
    private int inRangeCount = 0;
    private int lastValue = 0;

    private long total = 0;
    private int peak = 0;

    public HeartRateTracker() {
        setAge(PedometerUtils.getAge());
    }

    public void setAge(int age) {
        if (age > 100) {
            age = 100;
        }
        if (age < 3) {
            age = 3;
        }
        // The age is clamped to 3..100 first. For example, age 30 gives 180 - 30 - 5 = 145 as the
        // upper limit and 135 as the lower, age 100 gives 65..75, and age 3 gives 162..172.
        int burnHeart = 180 - age - 5;
        upperLimit = burnHeart;
        lowerLimit = burnHeart - 10;
    }

    public int processValue(int v) {
        sampleCount++;
        total += v;
        lastValue = v;
        peak = Math.max(peak, v);
        // The band includes both limits; the code is 0 inside it, -1 below it and 1 above it.
        int resultCode = 0;
        if (v >= lowerLimit && v <= upperLimit) {
            inRangeCount++;
        } else if (v < lowerLimit) {
            resultCode = -1;
        } else if (v > upperLimit) {
            resultCode = 1;
        }
        return resultCode;
    }

    /**
     * Returns 100 for readings that are not counted: text with a "*" anywhere, which also clears
     * the last value, or text that fails parsing.
     */
    public int process(String s) {
        if (s.indexOf("*") >= 0) {
            lastValue = 0;
            return 100;
        }
        try {
            int v = Integer.parseInt(s);
            return processValue(v);
        } catch (Exception ignored) {
        }
        return 100;
    }

    public int getLastValue() {
        return lastValue;
    }

    public int getLowerLimit() {
        return lowerLimit;
    }

    public int getUpperLimit() {
        return upperLimit;
    }

    public int getAverage() {
        // With no samples the total is 0 and this returns 0 instead of dividing by zero. Integer
        // division truncates, so a total of 401 over 3 samples gives 133.
        if (total == 0) {
            return 0;
        }
        return (int) (total / sampleCount);
    }

    public int getPeak() {
        return peak;
    }
}
