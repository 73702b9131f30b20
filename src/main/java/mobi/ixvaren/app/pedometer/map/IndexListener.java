/*
 * Callback invoked with an integer index when one is selected.
 */
package mobi.ixvaren.app.pedometer.map;

public interface IndexListener {
    void onIndexSelected(int index);
}
