/*
 * Callback that LapCounter invokes with the new total after each detected lap.
 */
package mobi.ixvaren.app.pedometer.map;

public interface CountChangeListener {
    void onCountChanged(int count);
}
