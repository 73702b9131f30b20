/*
 * Maps service UUID strings to one shared instance each of HeartRateProfile and AuthProfile, built
 * once in the static initializer. State such as AuthProfile's current step is therefore shared by
 * every caller.
 */
package mobi.ixvaren.app.pedometer.accessories.heart.ble.profile;

import java.util.HashMap;

public class ProfileRegistry {
  private static HashMap<String, BleProfile<?>> profiles;

  static {
    profiles = new HashMap<>();

    HeartRateProfile heartRateProfile = new HeartRateProfile();

    AuthProfile authProfile = new AuthProfile();

    profiles.put(heartRateProfile.getServiceUuid(), heartRateProfile);

    profiles.put(authProfile.getServiceUuid(), authProfile);
  }

  public static BleProfile<?> findProfile(String serviceUuid) {
    // Uses an exact, case-sensitive string match, so an uppercase form of a registered UUID
    // returns null, as does any unregistered service.
    return profiles.get(serviceUuid);
  }
}
