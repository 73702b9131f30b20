/*
 * Base for a profile bound to one GATT service. Subclasses name the service, characteristic,
 * config and optional UUIDs and parse the characteristic into a typed value. This class stores the
 * last parsed value and builds GattOperationQueue operations that write characteristics, toggle
 * notifications and write the control point. Each operation looks up its target at execute time
 * through findCharacteristic, within the profile's own service. It reports false when it issued a
 * write and true when there was nothing to write.
 */
package mobi.ixvaren.app.pedometer.accessories.heart.ble.profile;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.util.Log;

import java.util.UUID;

import mobi.ixvaren.app.pedometer.accessories.heart.ble.GattOperationQueue;

public abstract class BleProfile<T> {

  /**
   * The descriptor that setNotification looks up on the profile's characteristic and writes the
   * enable or disable value into.
   */
  protected static String descriptorUuid = "00002902-0000-1000-8000-00805f9b34fb";

  /**
   * Target of writeControlPoint, looked up in this profile's own service like any other
   * characteristic. A service without it turns that write into a skipped operation that returns
   * true.
   */
  protected static String controlPointUuid = "00002a39-0000-1000-8000-00805f9b34fb";

  private static final String TAG = "b";

  /**
   * Null until the first updateValue, then replaced whole on each later update.
   */
  private T value;

  protected BleProfile() {
  }

  public T getValue() {
    return value;
  }

  public boolean acceptsCharacteristic(BluetoothGattCharacteristic characteristic) {
    return false;
  }

  public void updateValue(BluetoothGattCharacteristic characteristic) {
    value = parseCharacteristic(characteristic);
  }

  /**
   * The parsed value as text for the data broadcast, or null while there is none.
   */
  public String getText() {
    T current = getValue();
    return current == null ? null : String.valueOf(current);
  }

  protected abstract T parseCharacteristic(BluetoothGattCharacteristic characteristic);

  public abstract String getServiceUuid();

  public abstract String getCharacteristicUuid();

  public abstract String getConfigUuid();

  public abstract String getOptionalUuid();

  protected byte[] encodeFlag(boolean on) {
    // Takes only the first byte of the platform constant, so the result is a single byte: {0x01}
    // when on and {0x00} when off.
    return new byte[]{(on ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE[0]
            : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE[0])};
  }

  public GattOperationQueue.GattOperation[] enableOperations(boolean on) {
    // Listed in this order: the config write, then the notification toggle, then the control-point
    // bytes. Each one skips on its own when its characteristic or descriptor is missing.
    return new GattOperationQueue.GattOperation[]{
            writeCharacteristic(getConfigUuid(), encodeFlag(on)),
            setNotification(on),
            writeControlPoint(new byte[]{0x15, 0x01, 0x01})
    };
  }

  public GattOperationQueue.GattOperation getNextOperation() {
    // The default has no follow-up step; AuthProfile overrides this to answer each status with its
    // next write.
    return GattOperationQueue.GattOperation.NO_OP;
  }

  public GattOperationQueue.GattOperation writeControlPoint(byte[] data) {
    return writeCharacteristic(controlPointUuid, data);
  }

  public GattOperationQueue.GattOperation writeCharacteristic(final String uuid, final byte[] data) {
    return new GattOperationQueue.GattOperation() {
      @Override
      public boolean execute(BluetoothGatt gatt) {
        // A profile without such a characteristic (null uuid) skips the write.
        BluetoothGattCharacteristic characteristic = uuid == null ? null : findCharacteristic(gatt, uuid);

        if (characteristic != null) {
          characteristic.setValue(data);
          gatt.writeCharacteristic(characteristic);
          // False means a write was started; on Android that write finishes later and reports back
          // through the GATT callback.
          return false;
        }

        Log.i(TAG, "Characteristc not found with uuid: " + uuid);

        return true;
      }
    };
  }

  public GattOperationQueue.GattOperation setNotification(final boolean on) {
    return new GattOperationQueue.GattOperation() {
      @Override
      public boolean execute(BluetoothGatt gatt) {
        UUID descriptor = UUID.fromString(descriptorUuid);

        BluetoothGattCharacteristic characteristic = findCharacteristic(gatt, getCharacteristicUuid());
        BluetoothGattDescriptor config = characteristic == null ? null : characteristic.getDescriptor(descriptor);

        if (config == null) {
          return true;
        }

        // Both steps are needed: setCharacteristicNotification only enables delivery on this side,
        // while the descriptor write asks the remote device to start or stop sending.
        gatt.setCharacteristicNotification(characteristic, on);

        config.setValue(on ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
        gatt.writeDescriptor(config);

        return false;
      }
    };
  }

  /**
   * Returns null when the service is absent or lacks the characteristic. A malformed UUID string
   * makes UUID.fromString throw instead.
   */
  protected BluetoothGattCharacteristic findCharacteristic(BluetoothGatt gatt, String characteristicUuid) {
    UUID serviceUuid = UUID.fromString(getServiceUuid());
    UUID characteristicId = UUID.fromString(characteristicUuid);

    BluetoothGattService service = gatt.getService(serviceUuid);
    return service == null ? null : service.getCharacteristic(characteristicId);
  }
}
