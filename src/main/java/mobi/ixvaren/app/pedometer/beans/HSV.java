/*
 * Places a hue, saturation and value color as a point in a cone and measures how far apart two
 * such points are. Hue in degrees gives the angle round the axis, saturation times value gives the
 * radius, and one minus value gives the height.
 */
package mobi.ixvaren.app.pedometer.beans;

/**
 * @apiNote 用来衡量色差的类
 */
public class HSV {

    private static final double angle = 30.0;
    private static final double cosThirtyScale = 100.0 * Math.cos(angle * Math.PI / 180.0);
    private static final double sinThirtyScale = 100.0 * Math.sin(angle * Math.PI / 180.0);
    private static final double R = 100.0;
    public float H;
    public float S;
    public float V;

    /**
     * Expects at least three entries in the order hue, saturation, value. A shorter array throws
     * ArrayIndexOutOfBoundsException.
     */
    public HSV(float[] data) {
        this.H = data[0];
        this.S = data[1];
        this.V = data[2];
    }

    /**
     * Black against white (both with saturation 0) differ only in height, giving about 86.6. Full
     * red (hue 0) against full cyan (hue 180) sit at x 50 and -50, giving 100. Every black
     * collapses to the tip, whatever its hue.
     */
    public static double distanceOf(HSV hsv1, HSV hsv2) {
        double x1 = sinThirtyScale * hsv1.V * hsv1.S * Math.cos(hsv1.H / 180.0f * Math.PI);
        double y1 = sinThirtyScale * hsv1.V * hsv1.S * Math.sin(hsv1.H / 180.0f * Math.PI);
        double z1 = cosThirtyScale * (1.0f - hsv1.V);
        double x2 = sinThirtyScale * hsv2.V * hsv2.S * Math.cos(hsv2.H / 180.0f * Math.PI);
        double y2 = sinThirtyScale * hsv2.V * hsv2.S * Math.sin(hsv2.H / 180.0f * Math.PI);
        double z2 = cosThirtyScale * (1.0f - hsv2.V);
        return Math.sqrt((x1 - x2) * (x1 - x2)
                + (y1 - y2) * (y1 - y2)
                + (z1 - z2) * (z1 - z2));
    }
}
