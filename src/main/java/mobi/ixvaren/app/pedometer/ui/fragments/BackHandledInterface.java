/*
 * Callback that hosting activities implement so BackHandledFragment can register itself on start.
 */
package mobi.ixvaren.app.pedometer.ui.fragments;

public interface BackHandledInterface {
    public abstract void setSelectedFragment(BackHandledFragment selectedFragment);
}
