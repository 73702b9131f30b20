/*
 * Keeps an age-based target zone for heart rate and running statistics of the readings it
 * classifies: count, sum, latest value and maximum. HeartRateController passes each reading as
 * text and uses the -1/0/1 result for alerts.
 */
package mobi.ixvaren.app.pedometer.ui.controllers.exercise;

import mobi.ixvaren.app.pedometer.utils.PedoUtils;

public class HeartRateZones {
    private int upperLimit = 0;
    private int lowerLimit = 0;
    private int sampleCount = 0;
    private int inRangeCount = 0;
    private int lastValue = 0;

    private long sum = 0;
    private int maxValue = 0;

    public HeartRateZones() {
        setAge(PedoUtils.getUserAge());
    }

    /**
     * Age is clamped to 3..100; upper = 175 − age and lower = upper − 10. At age 30 the zone is
     * 135 to 145 bpm; at 100 it is 65 to 75.
     */
    public void setAge(int age) {
        if (age>100){
            age=100;
        }
        int m=age<3?3:age;
        upperLimit = 180 - m - 5;
        lowerLimit = upperLimit - 10;
    }


    public int getAverage() {
        // Avoids dividing by zero before anything has been classified.
        if (sum == 0) return 0;
        return (int) (sum / sampleCount);
    }

    public int getLastValue() {
        return lastValue;
    }

    public int getLowerLimit() {
        return lowerLimit;
    }

    public int getMax() {
        return maxValue;
    }

    public int getUpperLimit() {
        return upperLimit;
    }

    /**
     * 返回-1:低于下限。返回0，在下上限。返回1,在上限之上。
     */
    public int classify(int value) {
        sampleCount++;
        sum += value;
        lastValue = value;
        maxValue = Math.max(maxValue, value);

        if (value >= lowerLimit && value <= upperLimit) {
            //在此区间
            inRangeCount++;
            return 0;
        } else if (value < lowerLimit) {
            return -1;
        } else if (value > upperLimit) {
            return 1;
        }
        return 0;
    }

    /**
     * 100表示不做任何处理。
     */
    public int recordText(String text) {
        // A "*" reading clears lastValue without touching the statistics, and unparsable text
        // leaves everything unchanged; both return 100.
        int pos = text.indexOf("*");
        if (pos >= 0) {
            this.lastValue = 0;
            return 100;
        }
        int result = 100;
        try {
            result = classify(Integer.parseInt(text));
        } catch (Exception ignored) {
        }
        return result;
    }
}
