/*
 * Finds a dominant frequency by zero-padding num samples to twice their length, transforming them
 * with RealFft and picking the largest magnitude from bin 35 up to num - 1, returned in hertz. A
 * separate recursive radix-2 FFT over Complex arrays is also provided.
 */
package mobi.ixvaren.app.pedometer.algorithm;

import mobi.ixvaren.app.pedometer.math.Complex;

public class FrequencyEstimator {

    private static final Complex ZERO = new Complex(0, 0);

    public static double estimateFrequency(Double[] data, int num, double samplingRate) {
        int length = num * 2;
        double [] real = new double[length];
        for(int i = 0; i < real.length; i++) {
            real[i] = 0;
        }
        for(int i = 0; i < num; i++) {
            real[i] = data[i];
        }

        RealFft fft = new RealFft(num);
        fft.transform(real);

        for(int i = 0; i < length; i++) {
            real[i] = Math.abs(real[i]);
        }

        // -1 means no bin rose above 0.0, and the check below turns that into 0, so all-zero input
        // yields 0 Hz.
        int maxIndex = -1;
        double max = 0.0;
        for(int i = 35; i < num; i++) {
            if(max < real[i]) {
                max = real[i];
                maxIndex = i;
            }
        }

        // no peak found at index 35 or above
        if(maxIndex < 35) {
            maxIndex = 0;
        }

        // For example, num 128 (length 256) at 50 Hz with peak bin 40 gives 40 * 50 / 256 = 7.8125
        // Hz.
        double freq = (double)maxIndex * samplingRate / (double)length;
        return freq;
    }

    /**
     * Returns a new array and does not write to x. Each level needs an even length, so a length of
     * 6 splits into halves of 3, which then fail with IllegalArgumentException.
     */
    public static Complex[] fft(Complex[] x) {
        int N = x.length;

        // base case
        if (N == 1) return new Complex[] { x[0] };

        // radix 2 Cooley-Tukey FFT
        if (N % 2 != 0) { throw new IllegalArgumentException("n is not a power of 2"); }

        // fft of even terms
        Complex[] q = new Complex[N/2];
        for (int k = 0; k < N/2; k++) {
            q[k] = x[2*k];
        }
        Complex[] q0 = fft(q);

        // fft of odd terms
        for (int k = 0; k < N/2; k++) {
            // q can be refilled here because q0 is a separate array built by the recursive call.
            q[k] = x[2*k + 1];
        }
        Complex[] q1 = fft(q);

        // combine
        Complex[] y = new Complex[N];
        for (int k = 0; k < N/2; k++) {
            // Twiddle angle -2πk/N: for N = 4 and k = 1 it is -π/2, giving wk ≈ (0, -1).
            double kth = -2 * k * Math.PI / N;
            Complex wk = new Complex(Math.cos(kth), Math.sin(kth));
            y[k]       = q0[k].add(wk.multiply(q1[k]));
            y[k + N/2] = q0[k].subtract(wk.multiply(q1[k]));
        }
        return y;
    }

}
