/*
 * Callbacks a HeartMonitor uses to report scan results, connection changes, numeric status codes
 * and heart-rate readings as text.
 */
package mobi.ixvaren.app.pedometer.accessories.heart;

public interface HeartMonitorListener {

    void onDeviceFound(String name, String address);

    void onScanFinished();

    void onConnected(String address);

    void onDisconnected(String previousAddress);

    void onStatusChanged(int status, String message);

    void onHeartRateChanged(String heartRate);
}
