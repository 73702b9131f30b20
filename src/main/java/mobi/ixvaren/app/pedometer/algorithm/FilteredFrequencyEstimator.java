/*
 * Estimates a dominant frequency from the first num samples. It zero-pads them to twice their
 * length and transforms them with RealFft. Each transformed value then goes through a low-pass
 * filter and is turned into a magnitude, and the largest bin from 12 up to num - 1 is converted to
 * hertz.
 */
package mobi.ixvaren.app.pedometer.algorithm;

public class FilteredFrequencyEstimator {

    public static double estimateFilteredFrequency(Double[] data, int num, double samplingRate) {
        int length = num * 2;
        double [] real = new double[length];
        LowPassFilter lowPassFilter = new LowPassFilter();
        lowPassFilter.init(2, samplingRate, 0.2, 0.3);

        for(int i = 0; i < real.length; i++) {
            real[i] = 0;
        }
        for(int i = 0; i < num; i++) {
            // data must hold at least num elements, and a null element throws NullPointerException
            // when unboxed.
            real[i] = data[i];
        }

        RealFft fft = new RealFft(num);
        fft.transform(real);

        for(int i = 0; i < length; i++) {
            real[i] = lowPassFilter.apply(real[i]);
        }

        for(int i = 0; i < length; i++) {
            real[i] = Math.abs(real[i]);
        }

        int maxIndex = 0;
        double max = 0.0;
        for(int i = 12; i < num; i++) {
            if(max < real[i]) {
                max = real[i];
                maxIndex = i;
            }
        }

        // Bin to hertz: num 64 (length 128) at 50 Hz with peak bin 20 gives 20 * 50 / 128 =
        // 7.8125; if no value is above 0 the index stays 0 and 0 Hz is returned.
        double freq = (double)maxIndex * samplingRate / (double)length;

        return freq;
    }

}
