/*
 * Wraps one heart-rate monitor obtained from HeartMonitorFactory and fans each of its callbacks
 * out to a list of registered HeartMonitorListeners. The monitor is created in the constructor and
 * released by release. startScan, connect or reconnect create it again lazily, and the query
 * methods return null or false while no monitor exists. Scanning, pausing and connecting are
 * forwarded straight to the monitor.
 */
package mobi.ixvaren.app.pedometer.ui.controllers;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import mobi.ixvaren.app.pedometer.accessories.heart.HeartMonitor;
import mobi.ixvaren.app.pedometer.accessories.heart.HeartMonitorFactory;
import mobi.ixvaren.app.pedometer.accessories.heart.HeartMonitorListener;

public class HeartController {
    /**
     * Iterated inside every monitor callback, so a listener must not add or remove listeners from
     * within a callback, or the for-each would throw ConcurrentModificationException.
     */
    private List<HeartMonitorListener> listeners = new ArrayList<>();
    private HeartMonitor monitor;
    private Context context;

    public HeartController(Context context) {
        this.context = context;
        initMonitor();
    }

    private void initMonitor() {
        // Returns early so an existing monitor and its relaying listener are kept rather than
        // replaced.
        if (monitor != null)
            return;

        this.monitor = HeartMonitorFactory.create(context, 1);
        // Only this one listener is set on the monitor; it relays to the list, so registrations
        // can change without touching the monitor.
        monitor.setListener(new HeartMonitorListener() {
            @Override
            public void onStatusChanged(int status, String msg) {
                for (HeartMonitorListener listener : listeners)
                    if (listener != null)
                        listener.onStatusChanged(status, msg);
            }

            @Override
            public void onScanFinished() {
                for (HeartMonitorListener listener : listeners)
                    listener.onScanFinished();
            }

            @Override
            public void onDeviceFound(String address, String name) {
                for (HeartMonitorListener listener : listeners)
                    listener.onDeviceFound(address, name);
            }

            @Override
            public void onDisconnected(String address) {
                for (HeartMonitorListener listener : listeners)
                    listener.onDisconnected(address);
            }

            @Override
            public void onHeartRateChanged(String heartRate) {
                for (HeartMonitorListener listener : listeners)
                    listener.onHeartRateChanged(heartRate);
            }

            @Override
            public void onConnected(String deviceName) {
                for (HeartMonitorListener listener : listeners)
                    listener.onConnected(deviceName);
            }
        });
    }

    public void addListener(HeartMonitorListener listener) {
        // Nulls and duplicates are ignored, so each registered listener receives a given event
        // once.
        if (listeners.contains(listener) || listener == null)
            return;
        listeners.add(listener);
    }

    public void removeListener(HeartMonitorListener listener) {
        listeners.remove(listener);
    }

    /**
     * Pauses rather than stops the scan; stopScan is the separate call that ends it.
     */
    public void suspend() {
        if (monitor != null) {
            monitor.pauseScan();
        }
    }

    public void startScan() {
        if (monitor == null)
            initMonitor();

        monitor.startScan();
    }

    public void stopScan() {
        if (monitor != null)
            monitor.stopScan();
    }

    /**
     * Connects to the given device, stopping a running scan first.
     */
    public void connect(String address, String name) {
        // A released controller gets a fresh monitor here; the null check below covers the case
        // where the factory returned none.
        if (monitor == null)
            initMonitor();

        if (monitor != null) {
            monitor.stopScan();

            monitor.connect(address, name);
        }
    }

    public String getLastData() {
        if (monitor != null)
            return monitor.getLastData();

        return null;
    }

    public boolean isConnected() {
        if (monitor != null)
            return monitor.isConnected();

        return false;
    }

    public String getConnectedAddress() {
        if (monitor != null)
            return monitor.getAddress();

        return null;
    }

    public void reset() {
        if (monitor == null)
            return;

        monitor.reset();
    }

    /**
     * Connects again to the last device, if the link is down.
     */
    public void reconnect() {
        if (monitor == null)
            initMonitor();

        monitor.reconnect();
    }

    public void release() {
        if (monitor != null) {
            monitor.release();
            // Clearing the field makes later calls rebuild the monitor and makes the getters
            // report null or false until then.
            monitor = null;
        }
    }
}
