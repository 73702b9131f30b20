/*
 * Stores either a color int or a button flag; each constructor sets one and leaves the other at 0
 * or false.
 */
package mobi.ixvaren.app.pedometer.beans;

public class ColorBean {
    private int color;
    private boolean btn;
    public ColorBean(int color) {
        this.color = color;
    }

    public ColorBean(boolean btn) {
        this.btn = btn;
    }

    public int getColor() {
        return color;
    }

    public boolean isBtn() {
        return btn;
    }
}
