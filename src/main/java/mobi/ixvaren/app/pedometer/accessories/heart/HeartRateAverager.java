/*
 * Keeps a synchronized running mean of heart-rate samples that takeAverage truncates to an int and
 * resets; samples 70 then 80 give 75.
 */
package mobi.ixvaren.app.pedometer.accessories.heart;

public class HeartRateAverager {

    private float average;
    private int sampleCount;


    public synchronized void addSample(int heartRate) {
        average = (average * sampleCount + heartRate) / ++sampleCount;
    }

    public synchronized int takeAverage() {
        int result = (int) average;
        this.sampleCount = 0;
        this.average = 0;
        return result;
    }


}
