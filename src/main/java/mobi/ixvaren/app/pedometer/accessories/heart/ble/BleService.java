/*
 * Bound Android service that owns one BluetoothGatt connection to a heart-rate device. Callers
 * bind it, call initialize to obtain the adapter, then connect; methods that touch the link return
 * early while the adapter or GATT client is missing. GATT callbacks arrive on gattCallback, a
 * GattOperationQueue that serializes profile reads and notification setup, and outcomes are
 * republished as app-local broadcasts carrying service and characteristic UUIDs and a text form of
 * the value. connectionState tracks disconnected, connecting and connected so connect can reuse an
 * existing client.
 */
package mobi.ixvaren.app.pedometer.accessories.heart.ble;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.util.List;

import mobi.ixvaren.app.pedometer.accessories.heart.ble.profile.BleProfile;
import mobi.ixvaren.app.pedometer.accessories.heart.ble.profile.ProfileRegistry;

public class BleService extends Service {

    /**
     * Lets a client in the same process get this instance directly from the binder returned by
     * onBind.
     */
    public class LocalBinder extends Binder {
        public BleService getService() {
            return BleService.this;
        }
    }

    private final IBinder binder = new LocalBinder();

    private static final String TAG = BleService.class.getSimpleName();
    private static final String packageName = BleService.class.getPackage().getName();
    private BluetoothManager bluetoothManager;
    private BluetoothAdapter bluetoothAdapter;

    /**
     * Broadcast actions and extras are built from this package's name; BleHeartMonitor filters on
     * the four actions.
     */
    public final static String ACTION_GATT_CONNECTED = packageName + ".ACTION_GATT_CONNECTED";
    public final static String ACTION_GATT_DISCONNECTED =
            packageName + ".ACTION_GATT_DISCONNECTED";
    public final static String ACTION_GATT_SERVICES_DISCOVERED =
            packageName + ".ACTION_GATT_SERVICES_DISCOVERED";
    public final static String ACTION_DATA_AVAILABLE =
            packageName + ".ACTION_DATA_AVAILABLE";
    public final static String EXTRA_DATA = packageName + ".EXTRA_DATA";
    public final static String EXTRA_TEXT = packageName + ".EXTRA_TEXT";
    public final static String EXTRA_SERVICE_UUID = packageName + ".EXTRA_SERVICE_UUID";
    public final static String EXTRA_CHARACTERISTIC_UUID = packageName + ".EXTRA_CHARACTERISTIC_UUI";


    private void broadcastAction(final String action) {
        final Intent intent = new Intent(action);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Sends the characteristic with its service and characteristic UUIDs. When ProfileRegistry has
     * a profile for the service, the profile parses the value and supplies the text; otherwise the
     * text is the raw bytes decoded with the platform charset, a newline and a hex dump, so bytes
     * 0x48 0x69 give "Hi" then "48 69 ". With no profile and an empty or null value, no text extra
     * is added.
     */
    private void broadcastCharacteristic(final String action, final BluetoothGattCharacteristic characteristic) {
        final Intent intent = new Intent(action);
        intent.putExtra(EXTRA_SERVICE_UUID, characteristic.getService().getUuid().toString());
        intent.putExtra(EXTRA_CHARACTERISTIC_UUID, characteristic.getUuid().toString());
        BleProfile<?> handler = ProfileRegistry
                .findProfile(characteristic.getService().getUuid().toString());
        if (handler != null) {
            handler.updateValue(characteristic);
            String text = handler.getText();
            intent.putExtra(EXTRA_TEXT, text);
        } else {
            final byte[] data = characteristic.getValue();
            if (data != null && data.length > 0) {
                final StringBuilder stringBuilder = new StringBuilder(data.length);
                for (byte byteChar : data) {
                    // %02X on a byte prints two uppercase hex digits, showing a negative byte as
                    // its unsigned value, so -1 becomes FF.
                    stringBuilder.append(String.format("%02X ", byteChar));
                }
                intent.putExtra(EXTRA_TEXT, new String(data) + "\n" +
                        stringBuilder.toString());
            }
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }


    /**
     * Each override calls super first so the queue's own handling, such as clearing the current
     * operation and starting the next, runs before results are broadcast.
     */
    private final GattOperationQueue gattCallback = new GattOperationQueue() {
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);
            broadcastCharacteristic(BleService.ACTION_DATA_AVAILABLE, characteristic);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicRead(gatt, characteristic, status);
            if (status == BluetoothGatt.GATT_SUCCESS) {
                BleProfile<?> handler = ProfileRegistry
                        .findProfile(characteristic.getService().getUuid().toString());
                // Reads that a matching profile accepts are not broadcast here; only reads without
                // a profile, or characteristics the profile rejects, are.
                if (handler == null || !handler.acceptsCharacteristic(characteristic)) {
                    broadcastCharacteristic(ACTION_DATA_AVAILABLE, characteristic);
                }
            }
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);
            String intentAction;
            // Service discovery starts only after the connected broadcast; its result arrives in
            // onServicesDiscovered.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                intentAction = ACTION_GATT_CONNECTED;
                connectionState = STATE_CONNECTED;
                broadcastAction(intentAction);
                Log.i(TAG, "Connected to GATT server.");
                Log.i(TAG, "Attempting to start service discovery:" +
                        gatt.discoverServices());

            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                intentAction = ACTION_GATT_DISCONNECTED;
                connectionState = STATE_DISCONNECTED;
                Log.i(TAG, "Disconnected from GATT server.");
                broadcastAction(intentAction);
                // After this close connectionState is disconnected, so a later connect skips the
                // reuse path and opens a new client.
                gatt.close();
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);
            // A failed discovery is only logged, so no services-discovered broadcast follows and
            // no subscription happens.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                broadcastAction(ACTION_GATT_SERVICES_DISCOVERED);
            } else {
                Log.w(TAG, "onServicesDiscovered received: " + status);
            }
        }


    };

    /**
     * Written by connect and the GATT callbacks; connect reuses the client only while this is not
     * disconnected.
     */
    private int connectionState = STATE_DISCONNECTED;
    private final static int STATE_DISCONNECTED = 0;
    private final static int STATE_CONNECTING = 1;
    private final static int STATE_CONNECTED = 2;
    private BluetoothGatt bluetoothGatt;
    private String deviceAddress;

    /**
     * Does nothing without a client; afterwards getGattServices returns null until the next
     * connect.
     */
    public void closeGatt() {
        if (bluetoothGatt == null) {
            return;
        }
        bluetoothGatt.close();
        bluetoothGatt = null;
    }


    /**
     * Returns false without an adapter, without an address, or when no device can be obtained.
     * When the address equals the last one, a client exists and the state is not disconnected, the
     * existing client reconnects; otherwise any old client is closed and connectGatt opens a
     * direct connection with autoConnect false. True means only that an attempt started; the
     * outcome arrives through gattCallback.
     */
    public boolean connect(final String address, String name) {
        if (bluetoothAdapter == null || address == null) {
            Log.w(TAG, "BluetoothAdapter not initialized or unspecified address.");
            return false;
        }

        if (deviceAddress != null && address.equals(deviceAddress)
                && bluetoothGatt != null) {
            Log.d(TAG, "Trying to use an existing BluetoothGatt for connection.");
            if (connectionState != STATE_DISCONNECTED) {
                bluetoothGatt.connect();
                connectionState = STATE_CONNECTING;
                return true;
            }
        }

        final BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
        if (device == null) {
            Log.w(TAG, "Device not found.  Unable to connect.");
            return false;
        }
        closeGatt();
        bluetoothGatt = device.connectGatt(this, false, gattCallback);
        Log.d(TAG, "Trying to create a new connection.");
        deviceAddress = address;
        connectionState = STATE_CONNECTING;
        return true;
    }


    public void disconnect() {
        if (bluetoothAdapter == null || bluetoothGatt == null) {
            Log.w(TAG, "BluetoothAdapter not initialized");
            return;
        }
        // Clearing the address here forces the next connect to build a new client instead of
        // reusing this one.
        deviceAddress = null;
        bluetoothGatt.disconnect();
    }

    /**
     * Appends the profile's enable or disable operations to the queue and starts processing;
     * nothing happens without a profile or client.
     */
    public void enableNotifications(BleProfile<?> handler, boolean enable) {
        if (handler == null) return;
        if (bluetoothAdapter == null || bluetoothGatt == null) {
            Log.d(TAG, "BluetoothAdapter not initialized");
            return;
        }
        gattCallback.enqueueNotifications(handler, enable);
        gattCallback.processNext(bluetoothGatt);
    }

    public List<BluetoothGattService> getGattServices() {
        if (bluetoothGatt == null) return null;
        return bluetoothGatt.getServices();
    }

    /**
     * The manager is fetched once and kept, while the adapter is looked up on every call; false
     * means connect cannot proceed.
     */
    public boolean initialize() {
        if (bluetoothManager == null) {
            bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            if (bluetoothManager == null) {
                Log.e(TAG, "Unable to initialize BluetoothManager.");
                return false;
            }
        }
        bluetoothAdapter = bluetoothManager.getAdapter();
        if (bluetoothAdapter == null) {
            Log.e(TAG, "Unable to obtain a BluetoothAdapter.");
            return false;
        }
        return true;
    }


    /**
     * Issues the read directly on the client, outside the operation queue.
     */
    public void readCharacteristic(BluetoothGattCharacteristic characteristic) {
        if (bluetoothAdapter == null || bluetoothGatt == null) {
            Log.w(TAG, "BluetoothAdapter not initialized");
            return;
        }
        bluetoothGatt.readCharacteristic(characteristic);
    }

    /**
     * Queues the profile's next operation and starts processing if none is in flight.
     */
    public void queueRead(BleProfile<?> handler) {
        if (handler == null) return;
        if (bluetoothAdapter == null || bluetoothGatt == null) {
            Log.w(TAG, "BluetoothAdapter not initialized");
            return;
        }
        gattCallback.enqueueRead(handler);
        gattCallback.processNext(bluetoothGatt);
    }


    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        closeGatt();
        deviceAddress = null;
        return super.onUnbind(intent);
    }
}
