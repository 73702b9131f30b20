package mobi.ixvaren.app.pedometer.algorithm;

/**
 * Low-pass filter made of second-order sections (the audio cookbook's biquad), applied to one
 * value at a time: order 2 is one section, 4 two, and so on.
 */
public class LowPassFilter {
    private double b0, b1, b2, a1, a2;
    private double[][] state;

    /**
     * @param order        filter order
     * @param samplingRate samples per second
     * @param cutoff       cut-off frequency, in the same unit as samplingRate
     * @param q            quality of each section; below 0.707 the response has no peak
     */
    public void init(int order, double samplingRate, double cutoff, double q) {
        double w0 = 2 * Math.PI * cutoff / samplingRate;
        double alpha = Math.sin(w0) / (2 * q);
        double cos = Math.cos(w0);
        double a0 = 1 + alpha;
        b0 = (1 - cos) / 2 / a0;
        b1 = (1 - cos) / a0;
        b2 = b0;
        a1 = -2 * cos / a0;
        a2 = (1 - alpha) / a0;
        state = new double[Math.max(1, (order + 1) / 2)][4];
    }

    public double apply(double value) {
        double x = value;
        for (double[] s : state) {
            // s holds the last two inputs and outputs of the section.
            double y = b0 * x + b1 * s[0] + b2 * s[1] - a1 * s[2] - a2 * s[3];
            s[1] = s[0];
            s[0] = x;
            s[3] = s[2];
            s[2] = y;
            x = y;
        }
        return x;
    }
}
