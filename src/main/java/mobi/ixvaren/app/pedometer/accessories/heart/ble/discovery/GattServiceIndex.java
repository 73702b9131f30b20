/*
 * Indexes a list of discovered GATT services once, in the constructor. It keeps the services in
 * their given order and maps each service to a copy of its characteristic list. It also picks out
 * the characteristics whose service and characteristic UUIDs match those that HeartRateProfile and
 * AuthProfile return. The getters only hand back what the constructor found, and nothing is
 * recomputed later.
 */
package mobi.ixvaren.app.pedometer.accessories.heart.ble.discovery;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.view.LayoutInflater;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import mobi.ixvaren.app.pedometer.accessories.heart.ble.profile.AuthProfile;
import mobi.ixvaren.app.pedometer.accessories.heart.ble.profile.HeartRateProfile;

public class GattServiceIndex {
  private static final String TAG = "a";

  private final LayoutInflater inflater;

  /**
   * Each value is a new ArrayList built from the service's own list, so changing these lists
   * leaves the service's list as it was.
   */
  private final HashMap<BluetoothGattService, ArrayList<BluetoothGattCharacteristic>> characteristicsByService;
  private final ArrayList<BluetoothGattService> services;

  private GattServiceListener listener;
  private BluetoothGattService heartRateService;
  private BluetoothGattService authService;
  private BluetoothGattCharacteristic authCharacteristic;
  private BluetoothGattCharacteristic heartRateCharacteristic;

  public GattServiceIndex(Context context, List<BluetoothGattService> services) {
    inflater = LayoutInflater.from(context);

    this.services = new ArrayList<>(services.size());
    characteristicsByService = new HashMap<>(services.size());

    for (BluetoothGattService service : services) {
      final List<BluetoothGattCharacteristic> characteristics = service.getCharacteristics();
      characteristicsByService.put(service, new ArrayList<>(characteristics));

      this.services.add(service);

      // Services and characteristics are matched by exact UUID equality. If several match, each
      // later match overwrites the earlier one, so the last one in list order is kept.
      if (service.getUuid().equals(UUID.fromString(HeartRateProfile.serviceUuid()))) {
        heartRateService = service;
        for (BluetoothGattCharacteristic characteristic : characteristics) {
          if (characteristic.getUuid().equals(UUID.fromString(HeartRateProfile.characteristicUuid()))) {
            heartRateCharacteristic = characteristic;
          }
        }
      }
      if (service.getUuid().equals(UUID.fromString(AuthProfile.serviceUuid()))) {
        authService = service;
        for (BluetoothGattCharacteristic characteristic : characteristics) {
          if (characteristic.getUuid().equals(UUID.fromString(AuthProfile.characteristicUuid()))) {
            authCharacteristic = characteristic;
          }
        }
      }
    }
  }

  public void setListener(GattServiceListener listener) {
    this.listener = listener;
  }

  public interface GattServiceListener {
  }

  /**
   * Null when no service with the matching UUID was listed, or when that service listed no
   * matching characteristic.
   */
  public BluetoothGattCharacteristic getHeartRateCharacteristic() {
    return this.heartRateCharacteristic;
  }

  /**
   * Follows the same rule as the heart-rate getter: null unless the auth service was found and it
   * listed the auth characteristic.
   */
  public BluetoothGattCharacteristic getAuthCharacteristic() {
    return this.authCharacteristic;
  }
}
