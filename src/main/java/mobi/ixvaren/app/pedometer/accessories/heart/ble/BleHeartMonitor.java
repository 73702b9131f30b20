/*
 * Drives a Bluetooth LE heart-rate monitor through a bound BleService. Scans run on a ScanThread
 * for at most 35 seconds and report each new device address once; connect either binds the service
 * or points the bound service at a new address. BleService answers with local broadcasts that
 * gattReceiver handles: after service discovery it either runs an authentication read loop for
 * device names containing "MI" or subscribes to heart-rate notifications, and parsed readings go
 * to the inherited listener. scanState is -1 when idle or paused, 0 while scanning and 1 once a
 * connection is requested or made.
 */
package mobi.ixvaren.app.pedometer.accessories.heart.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArrayMap;
import android.util.Log;

import java.lang.ref.SoftReference;
import java.util.List;
import java.util.Map;

import mobi.ixvaren.app.pedometer.accessories.heart.HeartMonitor;
import mobi.ixvaren.app.pedometer.accessories.heart.ble.discovery.GattServiceIndex;
import mobi.ixvaren.app.pedometer.accessories.heart.ble.profile.AuthProfile;
import mobi.ixvaren.app.pedometer.accessories.heart.ble.profile.BleProfile;
import mobi.ixvaren.app.pedometer.accessories.heart.ble.profile.HeartRateProfile;
import mobi.ixvaren.app.pedometer.accessories.heart.ble.profile.ProfileRegistry;

public class BleHeartMonitor extends HeartMonitor {

    /**
     * Null when the device lacks the Bluetooth LE feature, since the constructor returns before
     * fetching it.
     */
    private BluetoothAdapter bluetoothAdapter;
    private ScanThread scanThread;
    private int scanState = -1;
    private BleService service;
    /**
     * Profile currently subscribed for heart-rate notifications; compared by identity with the
     * registry's result to avoid subscribing twice.
     */
    private BleProfile<?> heartRateHandler;
    /**
     * Profile used for the authentication read loop; set only by subscribeMi and read back when an
     * auth-service broadcast arrives.
     */
    private BleProfile<?> miHandler;
    /**
     * Each parsed reading is reported only when it differs from this value.
     */
    private int lastHeartRate = 0;
    /**
     * Device address to display name, filled by scanCallback and cleared at the start of every
     * scan; the keys stop a device from being reported twice in one scan.
     */
    private Map<String, String> foundDevices = new ArrayMap<>();
    /**
     * True from bindService in connect until unbindService in release, so release unbinds only
     * once.
     */
    private boolean bound = false;
    /**
     * Set and cleared by the GATT connected and disconnected broadcasts, not by connect itself.
     */
    private boolean connected;

    public BleHeartMonitor(Context context) {
        super(context);
        // Without the Bluetooth LE feature the constructor stops here, leaving bluetoothAdapter
        // null and gattReceiver unregistered.
        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            return;
        }
        final BluetoothManager bluetoothManager =
                (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();
        // The receiver listens on the app-local broadcast bus, which is where BleService publishes
        // its GATT events.
        LocalBroadcastManager.getInstance(context).registerReceiver(gattReceiver, createIntentFilter());
    }

    /**
     * Rebuilds the characteristic index from the services of the current connection; a null list,
     * as returned while the service has no GATT client, keeps the previous index.
     */
    private void initServiceFinder(List<BluetoothGattService> gattServices) {
        if (gattServices == null) return;
        gattServiceFinder = new GattServiceIndex(context, gattServices);
        gattServiceFinder.setListener(null);
    }

    private GattServiceIndex gattServiceFinder;

    /**
     * Returns false when there is no index or no heart-rate characteristic, and true once a read
     * or subscription has been requested. When ProfileRegistry has no profile for the
     * characteristic's service, a single direct read is issued instead of notifications. On a
     * first call heartRateHandler is null, so a found profile is stored and its notifications
     * enabled; a later call finding the same profile re-enables it and returns at the identity
     * check.
     */
    private boolean subscribeHeartRate() {
        if (gattServiceFinder == null) return false;
        // Blocks the calling thread for 500 ms before looking up the characteristic.
        SystemClock.sleep(500);
        BluetoothGattCharacteristic heartRateCharacteristic = gattServiceFinder.getHeartRateCharacteristic();
        if (heartRateCharacteristic == null) return false;
        BleProfile<?> handler = ProfileRegistry
                .findProfile(heartRateCharacteristic.getService().getUuid().toString());
        // Notifications on the previously chosen handler are enabled again if it is kept, else disabled.
        if (heartRateHandler != null) {
            service.enableNotifications(heartRateHandler, heartRateHandler == handler);
        }
        if (handler == null) {
            service.readCharacteristic(heartRateCharacteristic);
            return true;
        }
        if (handler == heartRateHandler) return true;
        heartRateHandler = handler;
        service.enableNotifications(heartRateHandler, true);
        return true;
    }

    /**
     * Starts the authentication exchange by enabling notifications on the auth profile and
     * queueing its first read; later auth-service broadcasts without text keep queueing reads
     * until the reply permits heart-rate subscription. Falls back to one direct read when no
     * profile matches.
     */
    private boolean subscribeMi() {
        if (gattServiceFinder == null) return false;
        SystemClock.sleep(500);
        BluetoothGattCharacteristic miCharacteristic = gattServiceFinder.getAuthCharacteristic();
        if (miCharacteristic == null) return false;
        BleProfile<?> handler = ProfileRegistry
                .findProfile(miCharacteristic.getService().getUuid().toString());
        if (handler == null) {
            service.readCharacteristic(miCharacteristic);
            return true;
        }
        miHandler = handler;
        service.enableNotifications(miHandler, true);
        service.queueRead(miHandler);
        return true;
    }

    /**
     * Broadcasts that arrive before the service is bound are dropped, because service is still
     * null.
     */
    private final BroadcastReceiver gattReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (service == null) return;
            final String action = intent.getAction();
            if (BleService.ACTION_GATT_CONNECTED.equals(action)) {
                connected = true;
                scanState = 1;

                // address is the inherited field set by connect, not a value taken from the
                // broadcast.
                listener.onConnected(address);
            } else if (BleService.ACTION_GATT_DISCONNECTED.equals(action)) {
                connected = false;
                listener.onDisconnected(address);
            } else if (BleService.ACTION_GATT_SERVICES_DISCOVERED.equals(action)) {
                initServiceFinder(service.getGattServices());
                // A device name containing "MI" goes through the auth exchange before heart-rate
                // data; any other name, or a null name, is subscribed directly.
                if (name != null && name.indexOf("MI") >= 0) {
                    subscribeMi();
                } else {
                    subscribeHeartRate();
                }
            } else if (BleService.ACTION_DATA_AVAILABLE.equals(action)) {
                final String text = intent.getStringExtra(BleService.EXTRA_TEXT);
                final String serviceUuid = intent.getStringExtra(BleService.EXTRA_SERVICE_UUID);
                String heartRate = null;
                // Heart-rate text is parsed as a float and truncated, so "72.6" becomes 72; only
                // readings from the heart-rate service are handled in this branch.
                if (text != null && serviceUuid != null) {
                    if (serviceUuid.equals(HeartRateProfile.serviceUuid())) {
                        int heartRateValue = (int) Float.valueOf(text).floatValue();
                        if (heartRateValue != lastHeartRate) {
                            heartRate = String.valueOf(heartRateValue);
                            // lastData is inherited and holds the latest reported reading as text.
                            lastData = heartRate;

                            listener.onHeartRateChanged(heartRate);
                        }
                    }
                } else if (serviceUuid != null && serviceUuid.equals(AuthProfile.serviceUuid())) {
                    byte[] value = (byte[]) miHandler.getValue();
                    // While the second reply byte is below 3 another read is queued, so 0, 1 and 2
                    // loop; 3 or more moves on to heart-rate subscription.
                    if (value[1] < 3) {
                        service.queueRead(miHandler);
                    } else {
                        subscribeHeartRate();
                    }
                }
            }
        }
    };

    /**
     * Matches exactly the four actions BleService broadcasts that gattReceiver handles.
     */
    private static IntentFilter createIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BleService.ACTION_GATT_CONNECTED);
        intentFilter.addAction(BleService.ACTION_GATT_DISCONNECTED);
        intentFilter.addAction(BleService.ACTION_GATT_SERVICES_DISCOVERED);
        intentFilter.addAction(BleService.ACTION_DATA_AVAILABLE);
        return intentFilter;
    }

    /**
     * Returns at once when already connected to the same address, and stops any running scan
     * first. With no bound service the address and name are stored before binding, because
     * onServiceConnected connects with those fields; with a service, the current link is dropped
     * and the new address connected directly.
     */
    @Override
    public void connect(String deviceAddress, String deviceName) {
        if (connected && deviceAddress.equals(this.address)) return;
        if (scanThread != null && scanThread.isScanning()) {
            scanThread.stopScanning();
            scanThread = null;
        }
        if (service == null) {
            scanState = 1;
            this.address = deviceAddress;
            this.name = deviceName;
            Intent intent = new Intent(context, BleService.class);
            context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            bound = true;
        } else {
            // disconnect clears the service's remembered address, so the following connect opens a
            // fresh GATT client rather than reusing the old one.
            service.disconnect();
            service.connect(deviceAddress, deviceName);
            this.address = deviceAddress;
            this.name = deviceName;
            scanState = 1;
        }

    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    /**
     * Stops a scan only while scanState is 0, unbinds the service if bound and unregisters the
     * receiver; any exception thrown along the way is discarded.
     */
    @Override
    public void release() {
        try {
            if (scanState == 0) {
                if (scanThread != null) {
                    scanThread.stopScanning();
                    scanThread = null;
                }
            }
            if (bound) {
                context.unbindService(serviceConnection);
                bound = false;
            }
            LocalBroadcastManager.getInstance(context).unregisterReceiver(gattReceiver);
        } catch (Throwable e) {
        }
    }

    @Override
    public void reconnect() {
        // Acts only when no connection is up and connect was called earlier with an address.
        if (!connected && address != null) {
            this.connect(address, name);
        }
    }

    @Override
    public synchronized void startScan() {
        // A second startScan while already scanning is ignored; a scan that has timed out is
        // started anew.
        if (scanState == 0 && scanThread != null && scanThread.isScanning()) return;
        scanState = 0;
        // A new thread is made for each scan, since a Java Thread can be started only once.
        scanThread = new ScanThread(this);
        scanThread.startScanning();
    }

    /**
     * Acts only while scanState is 0 and leaves it at 0, unlike pauseScan, which stops any thread
     * regardless of state and resets scanState to -1.
     */
    @Override
    public void stopScan() {
        if (scanState == 0) {
            if (scanThread != null) {
                scanThread.stopScanning();
                scanThread = null;
            }
        }
    }

    @Override
    public synchronized void pauseScan() {
        if (this.scanThread != null) {
            this.scanThread.stopScanning();
            scanThread = null;
        }
        scanState = -1;
    }


    /**
     * Bridges service binding: once bound, it initializes Bluetooth in the service and connects to
     * the address and name stored by connect.
     */
    private final ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            service = ((BleService.LocalBinder) iBinder).getService();
            if (!service.initialize()) {
                // status 2: Bluetooth could not be initialized
                listener.onStatusChanged(2, "");

                return;
            }
            service.connect(address, name);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {

            service = null;
            connected = false;

            // status 4: service connection lost
            listener.onStatusChanged(4, address);
        }
    };

    /**
     * Reports each device address once per scan; a device without a name is reported with its
     * address in both arguments of onDeviceFound.
     */
    private BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {

        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
            Log.d("xxx", "onLeScan:" + device.getAddress() + "," + device.getName());
            if (!foundDevices.containsKey(device.getAddress())) {
                String value = device.getName();
                String key = device.getAddress();
                if (value == null) {
                    value = device.getAddress();
                }
                foundDevices.put(key, value);
                listener.onDeviceFound(value, key);

            }
        }
    };


    /**
     * Runs one LE scan and ends it after 35 seconds or when stopScanning clears the flag. It
     * reaches the monitor through a SoftReference and checks it for null before starting or
     * stopping the adapter scan.
     */
    private static class ScanThread extends Thread {

        /**
         * Volatile because it is written from the caller's thread and polled by run on the scan
         * thread.
         */
        private volatile boolean scanning = false;
        private SoftReference<BleHeartMonitor> monitorRef;

        ScanThread(BleHeartMonitor monitor) {
            this.monitorRef = new SoftReference<>(monitor);
        }

        public boolean isScanning() {
            return scanning;
        }

        /**
         * Clears the monitor's found devices before the thread starts, so every scan reports each
         * device afresh.
         */
        public void startScanning() {
            synchronized (this) {
                scanning = true;
                monitorRef.get().foundDevices.clear();
                this.start();
            }
        }

        /**
         * Also called from the finally block in run, so both an external stop and the timeout end
         * the adapter scan and report onScanFinished.
         */
        public void stopScanning() {
            synchronized (this) {
                scanning = false;
                if (monitorRef.get() != null) {
                    monitorRef.get().bluetoothAdapter.stopLeScan(monitorRef.get().scanCallback);
                    monitorRef.get().listener.onScanFinished();
                }
            }
        }

        @Override
        public void run() {
            try {
                long now = System.currentTimeMillis();
                if (monitorRef.get() != null) {
                    monitorRef.get().bluetoothAdapter.startLeScan(monitorRef.get().scanCallback);
                }
                // Polls every 500 ms; a scan stopped 10 seconds in leaves this loop within about
                // 500 ms, otherwise it runs until 35000 ms have passed.
                while (System.currentTimeMillis() - now < 35000 && scanning) {
                    SystemClock.sleep(500);
                }
            } finally {
                stopScanning();
            }
        }
    }
}
