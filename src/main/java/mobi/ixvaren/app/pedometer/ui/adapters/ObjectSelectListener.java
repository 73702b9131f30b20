/*
 * Callback that receives a selected object together with its integer index.
 */
package mobi.ixvaren.app.pedometer.ui.adapters;

public interface ObjectSelectListener {
    void onObjectSelect(Object obj, int index);
}
