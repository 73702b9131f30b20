package mobi.ixvaren.app.pedometer.ui.controllers;

/**
 * Status listener, which listens the status changes
 */
public interface StatusListener {

    void showStatus(String status, int operation, int state);
}
