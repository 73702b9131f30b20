/*
 * Callback that receives an int value through onValueChanged.
 */
package mobi.ixvaren.app.pedometer.map;

public interface ValueListener {
    void onValueChanged(int v);
}
