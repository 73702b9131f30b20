/*
 * Parses a ratio string such as "16:9" into width 16 and height 9. Null input leaves both at 0, a
 * missing second part leaves height 0, and a non-numeric part throws NumberFormatException.
 */
package mobi.ixvaren.app.pedometer.utils;

public class AspectRatio {
    private int widthRatio;
    private int heightRatio;

    public AspectRatio(String sr) {
        if (sr != null) {
            String[] ar = sr.split(":");
            if (ar.length > 0) {
                widthRatio = Integer.parseInt(ar[0]);
            }
            if (ar.length > 1) {
                heightRatio = Integer.parseInt(ar[1]);
            }
        }
    }

    public int getWidthRatio() {
        return widthRatio;
    }

    public int getHeightRatio() {
        return heightRatio;
    }
}
