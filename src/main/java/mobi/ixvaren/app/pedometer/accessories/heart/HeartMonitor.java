/*
 * Abstract base for a heart-rate monitor connection: subclasses implement scanning, connecting,
 * reconnecting and releasing the device, while the base keeps the Android context, the chosen
 * device's name and address, the listener and the last reading for callers to query.
 */
package mobi.ixvaren.app.pedometer.accessories.heart;

import android.content.Context;

public abstract class HeartMonitor {

    protected Context context;
    protected String name, address;
    protected HeartMonitorListener listener;
    /**
     * The last heart rate reported to the listener, as text; null before the first one.
     */
    protected String lastData;

    public HeartMonitor(Context context) {
        this.context = context;
    }

    public void setListener(HeartMonitorListener listener) {
        this.listener = listener;
    }

    public abstract void startScan();

    public abstract void connect(String address, String name);

    public abstract void stopScan();

    public abstract void reconnect();

    public abstract void release();

    public abstract boolean isConnected();

    public abstract void pauseScan();

    /**
     * Returns null until a subclass assigns address, since nothing in this base class sets it.
     */
    public String getAddress() {
        return address;
    }

    public String getLastData() {
        return lastData;
    }

    /**
     * Forgets the last reading.
     */
    public void reset() {
        lastData = null;
    }

}
