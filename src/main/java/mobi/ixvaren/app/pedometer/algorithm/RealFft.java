package mobi.ixvaren.app.pedometer.algorithm;

/**
 * Discrete Fourier transform of n real samples. transform takes an array of 2n values whose first
 * n are the samples and overwrites it with the n complex bins interleaved (re, im), so index i
 * holds a part of bin i / 2, which is samplingRate * i / (2n) away from zero.
 */
public class RealFft {
    private final int n;

    public RealFft(int n) {
        this.n = n;
    }

    public void transform(double[] data) {
        double[] samples = new double[n];
        System.arraycopy(data, 0, samples, 0, n);
        for (int k = 0; k < n; k++) {
            double re = 0, im = 0;
            for (int t = 0; t < n; t++) {
                double angle = -2 * Math.PI * k * t / n;
                re += samples[t] * Math.cos(angle);
                im += samples[t] * Math.sin(angle);
            }
            data[2 * k] = re;
            data[2 * k + 1] = im;
        }
    }
}
