/*
 * Mutable holder that pairs a SkinInfo with four int values. s stays null until setS is called, so
 * getS can return null, and the ints default to 0.
 */
package mobi.ixvaren.app.pedometer.beans;

public class ThemeInfo {
    private int c;
    private int d;
    private int r;
    private SkinInfo s;
    private int z;

    public int getC() {
        return c;
    }

    public int getD() {
        return d;
    }

    public int getR() {
        return r;
    }

    public SkinInfo getS() {
        return s;
    }

    public int getZ() {
        return z;
    }

    public void setC(int c) {
        this.c = c;
    }

    public void setD(int d) {
        this.d = d;
    }

    public void setR(int r) {
        this.r = r;
    }

    public void setS(SkinInfo s) {
        this.s = s;
    }

    public void setZ(int z) {
        this.z = z;
    }
}
