/*
 * Drives a three-step write exchange over one characteristic. Each update stores the raw bytes and
 * takes byte 1 as the state, and getNextOperation turns that state into the next write. State 0
 * writes an 18-byte message that begins 0x01, 8; state 1 writes 0x02, 8; state 2 encrypts 16 bytes
 * of the latest value with AES and writes them behind 0x03, 8. Any other state, or a failure while
 * encrypting, yields NO_OP.
 */
package mobi.ixvaren.app.pedometer.accessories.heart.ble.profile;

import android.bluetooth.BluetoothGattCharacteristic;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import mobi.ixvaren.app.pedometer.accessories.heart.ble.GattOperationQueue.GattOperation;
import mobi.ixvaren.app.pedometer.utils.ByteUtils;

public class AuthProfile extends BleProfile<byte[]> {
  /**
   * Starts at 0, so before any update arrives the next operation is the initial 18-byte write.
   */
  private byte state = 0;

  @Override
  protected byte[] parseCharacteristic(BluetoothGattCharacteristic characteristic) {
    return readValue(characteristic);
  }

  @Override
  public byte[] getValue() {
    return getRawValue();
  }

  @Override
  public boolean acceptsCharacteristic(BluetoothGattCharacteristic characteristic) {
    // The base result is discarded, so every characteristic passed in is accepted.
    super.acceptsCharacteristic(characteristic);
    return true;
  }

  protected byte[] readValue(BluetoothGattCharacteristic characteristic) {
    final byte[] value = characteristic.getValue();

    // This is the only place the state changes, and it reads index 1, so the value needs at least
    // two bytes.
    state = value[1];

    return value;
  }

  @Override
  public GattOperation[] enableOperations(boolean on) {
    return new GattOperation[]{
            setNotification(on),
    };
  }

  /**
   * The status bytes are not text: null sends the data broadcast down the status branch.
   */
  @Override
  public String getText() {
    return null;
  }

  public byte[] getRawValue() {
    return super.getValue();
  }

  @Override
  public GattOperation getNextOperation() {
    switch (state) {
      case 0:
        // sends the pairing key (placeholder) to the device
        return writeCharacteristic(
                characteristicUuid(), new byte[]{0x01, 8, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00}
        );
      case 1:
        return writeCharacteristic(characteristicUuid(), new byte[]{0x02, 8});
      case 2:
        byte[] value = getRawValue();
        try {
          // Copies bytes 3 through 18. A 19-byte value yields exactly 16 bytes, one AES block,
          // which the NoPadding cipher accepts. A shorter value is zero-filled by copyOfRange up
          // to 16 bytes. A value under 3 bytes, or a null one, throws and ends in NO_OP.
          byte[] data = Arrays.copyOfRange(value, 3, 19);
          // placeholder pairing key
          byte[] aeskey = {0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
          Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
          SecretKeySpec keySpec = new SecretKeySpec(aeskey, "AES");
          cipher.init(Cipher.ENCRYPT_MODE, keySpec);
          byte[] encrypted = cipher.doFinal(data);
          // The message written is 18 bytes: the two-byte prefix followed by the 16-byte
          // ciphertext.
          byte[] auth = ByteUtils.concat(new byte[]{0x03, 8}, encrypted);
          return writeCharacteristic(characteristicUuid(), auth);
        } catch (Exception e) {
          // fall back to a no-op operation
        }
    }
    return GattOperation.NO_OP;
  }

  public static String serviceUuid() {
    return "0000fee1-0000-1000-8000-00805f9b34fb";
  }

  public static String characteristicUuid() {
    return "00000009-0000-3512-2118-0009af100700";
  }

  @Override
  public String getServiceUuid() {
    return serviceUuid();
  }

  @Override
  public String getCharacteristicUuid() {
    return characteristicUuid();
  }

  @Override
  public String getConfigUuid() {
    // If this null were passed to writeCharacteristic, the write would be skipped; this profile's
    // own enableOperations never asks for it.
    return null;
  }

  @Override
  public String getOptionalUuid() {
    return null;
  }
}
