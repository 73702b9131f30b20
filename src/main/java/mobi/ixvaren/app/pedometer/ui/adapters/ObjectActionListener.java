/*
 * Callback that receives an object together with an integer action code.
 */
package mobi.ixvaren.app.pedometer.ui.adapters;

public interface ObjectActionListener {
    void onObjectAction(Object obj, int action);
}
