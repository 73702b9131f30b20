package mobi.ixvaren.app.pedometer.math;

public class FFT {
    /**
     * 傅立叶变换
     */
    public static Complex[] fft(Complex[] x){
        int n = x.length;
        if(n == 1)
            return new Complex[]{x[0]};
        // Checked at each level, so length 6 passes here and then fails on its halves of 3.
        if(n%2 != 0)
            throw new IllegalArgumentException("n is not a power of 2");
        //compute FFT of even terms
        Complex[] q = new Complex[n/2];
        for(int k=0;k<n/2;k++)
            q[k] = x[2*k];
        // Taken before q is refilled with the odd terms below.
        Complex[] q0 = fft(q);
        // compute FFT of odd terms
        for(int k=0;k<n/2;k++)
            q[k] = x[2*k + 1];
        Complex[] q1 = fft(q);

        // combine
        Complex[] y = new Complex[n];
        for(int k=0;k<n/2;k++){
            // For n=4, k=1 the angle is -π/2, so wk is about -i.
            double kth = -2 * k * Math.PI / n;
            Complex wk = new Complex(Math.cos(kth),Math.sin(kth));
            y[k] = q0[k].add(wk.multiply(q1[k])); //the first N/2
            y[k + n/2] = q0[k].subtract(wk.multiply(q1[k])); //the second N/2
        }
        return y;
    }
}
