package mobi.ixvaren.app.pedometer.algorithm;

import org.apache.commons.math3.geometry.euclidean.twod.Vector2D;

public class VectorMath {

    /**
     * Natural logarithm of 10, the value of Math.log(10).
     */
    public static double LN10 = 2.302585092994046;

    public static Vector2D addScaled(Vector2D v1, double v, Vector2D v2) {
        // Builds a new Vector2D from v1.getX() + v * v2.getX() and v1.getY() + v * v2.getY().
        return new Vector2D(v1.getX() + v * v2.getX(), v1.getY() + v *v2.getY());
    }

}
