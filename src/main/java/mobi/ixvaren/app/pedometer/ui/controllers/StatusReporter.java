/*
 * Receives user-facing status text along with gravity and level integers.
 */
package mobi.ixvaren.app.pedometer.ui.controllers;

public interface StatusReporter {
    public void showMessage(String message,int gravity,int level);
}
