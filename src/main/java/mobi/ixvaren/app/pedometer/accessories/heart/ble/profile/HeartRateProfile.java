package mobi.ixvaren.app.pedometer.accessories.heart.ble.profile;

import android.bluetooth.BluetoothGattCharacteristic;

/**
 * The standard Bluetooth heart-rate service (0x180D). Its measurement characteristic (0x2A37)
 * starts with a flags byte: bit 0 clear means the rate follows as one unsigned byte, set means it
 * follows as an unsigned 16-bit little-endian value. The value is the rate in beats per minute.
 */
public class HeartRateProfile extends BleProfile<Integer> {

  public HeartRateProfile() {
  }

  @Override
  protected Integer parseCharacteristic(BluetoothGattCharacteristic characteristic) {
    return parseBpm(characteristic.getValue());
  }

  /**
   * @return the rate, or null when the value is too short for its format
   */
  private static Integer parseBpm(byte[] value) {
    if (value == null || value.length < 2) {
      return null;
    }
    int flags = value[0] & 0xff;
    if ((flags & 0x01) == 0) {
      return value[1] & 0xff;
    }
    if (value.length < 3) {
      return null;
    }
    return (value[1] & 0xff) | ((value[2] & 0xff) << 8);
  }

  public static String serviceUuid() {
    return "0000180d-0000-1000-8000-00805f9b34fb";
  }

  public static String characteristicUuid() {
    return "00002a37-0000-1000-8000-00805f9b34fb";
  }

  @Override
  public String getServiceUuid() {
    return serviceUuid();
  }

  @Override
  public String getCharacteristicUuid() {
    return characteristicUuid();
  }

  /**
   * No separate configuration characteristic: notifications are switched on through the
   * measurement's descriptor (setNotification).
   */
  @Override
  public String getConfigUuid() {
    return null;
  }

  @Override
  public String getOptionalUuid() {
    return null;
  }
}
