package mobi.ixvaren.app.pedometer.algorithm;

import org.apache.a.a.a.a_2;

public class VectorMath {

    /**
     * Natural logarithm of 10, the value of Math.log(10).
     */
    public static double LN10 = 2.302585092994046;

    public static a_2 addScaled(a_2 v1, double v, a_2 v2) {
        // Builds a new a_2 from v1.d() + v * v2.d() and v1.c() + v * v2.c().
        return new a_2(v1.d() + v * v2.d(), v1.c() + v *v2.c());
    }

}
