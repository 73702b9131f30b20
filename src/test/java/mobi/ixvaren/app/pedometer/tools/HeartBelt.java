package mobi.ixvaren.app.pedometer.tools;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;
import java.util.UUID;

import mobi.ixvaren.app.pedometer.accessories.heart.ble.BleService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothAdapter;

/**
 * A Bluetooth heart-rate belt, stood in by Robolectric's Bluetooth shadows: it advertises (a scan
 * finds it), accepts a GATT connection, offers the standard heart-rate service 0x180D with its
 * measurement characteristic 0x2A37 and notifies measurements. Its callbacks come on the main
 * looper, as a device's do. Tests using it need {@code @Config(shadows = HeartBelt.Adapter.class)}.
 */
final class HeartBelt {
    static final String ADDRESS = "C8:FD:19:40:2A:37";
    private static final UUID HEART_RATE = UUID.fromString("0000180d-0000-1000-8000-00805f9b34fb");
    private static final UUID MEASUREMENT = UUID.fromString("00002a37-0000-1000-8000-00805f9b34fb");
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final Handler main = new Handler(Looper.getMainLooper());
    private final BluetoothGattCharacteristic measurement = new BluetoothGattCharacteristic(
            MEASUREMENT, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
    private BluetoothGatt gatt;

    /** The adapter: a scan finds the belt at once, as one lying nearby is found. */
    @Implements(BluetoothAdapter.class)
    public static class Adapter extends ShadowBluetoothAdapter {
        static BluetoothDevice nearby;

        @Implementation
        @Override
        protected boolean startLeScan(BluetoothAdapter.LeScanCallback callback) {
            final BluetoothDevice device = nearby;
            new Handler(Looper.getMainLooper()).post(() -> callback.onLeScan(device, -60, new byte[0]));
            return super.startLeScan(callback);
        }
    }

    private HeartBelt() {
        BluetoothGattService service = new BluetoothGattService(HEART_RATE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        measurement.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(measurement);
    }

    /**
     * Bluetooth on, the belt nearby, and the app's BleService ready to be bound as the system
     * binds it.
     */
    static HeartBelt switchOn(String name) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        BleService service = Robolectric.setupService(BleService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, BleService.class), service.onBind(new Intent(app, BleService.class)));

        HeartBelt belt = new HeartBelt();
        BluetoothDevice device = adapter.getRemoteDevice(ADDRESS);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(belt::accept);
        Adapter.nearby = device;
        return belt;
    }

    private void accept(BluetoothGatt gatt) {
        this.gatt = gatt;
        shadowOf(gatt).addDiscoverableService(measurement.getService());
        shadowOf(gatt).allowCharacteristicNotification(measurement);
        main.post(() -> shadowOf(gatt).notifyConnection(ADDRESS));
    }

    /** Notifies one measurement: flags 0 (rate as one unsigned byte), then the rate. */
    void beat(int bpm) {
        if (notifying()) {
            measurement.setValue(new byte[]{0, (byte) bpm});
            main.post(() -> shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, measurement));
        }
        ToolScreens.idleFor(0);
    }

    /** Whether the app has switched the measurement's notifications on. */
    boolean notifying() {
        return gatt != null && Arrays.equals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE,
                measurement.getDescriptor(CLIENT_CONFIG).getValue());
    }
}
