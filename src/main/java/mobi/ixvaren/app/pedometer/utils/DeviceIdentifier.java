/*
 * Provides one UUID for the device, cached in a static field and persisted in a private shared
 * preferences file so later launches read back the same value. On first creation it builds the
 * UUID from hash codes of the Android ID, the telephony device ID and the SIM serial. If reading
 * those throws, it falls back to a UUID derived from the current time. getInstance and the
 * constructor both lock on the class, so concurrent first calls create a single instance.
 */
package mobi.ixvaren.app.pedometer.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class DeviceIdentifier {
    private static UUID deviceUuid;
    private static DeviceIdentifier instance;

    private DeviceIdentifier(Context context) {
        synchronized (DeviceIdentifier.class){
            if (deviceUuid == null) {
                final SharedPreferences prefs = context.getSharedPreferences("device_id.xml", Context.MODE_PRIVATE);
                final String id = prefs.getString("device_id", null);

                if (id != null) {
                    deviceUuid = UUID.fromString(id);
                } else {
                    try {
                        final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                        // The "" + prefix turns a null result into the string "null", so the
                        // hashing below never sees null.
                        final String tmDevice = ""+tm.getDeviceId();
                        final String tmSerial = ""+tm.getSimSerialNumber();
                        final String androidId = "" + android.provider.Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);

                        // The Android ID hash fills the upper 64 bits of the UUID.
                        long upper = androidId.hashCode();
                        // The lower 64 bits take the device ID hash shifted into the high half,
                        // ORed with the SIM serial hash.
                        long lower = (((long) tmDevice.hashCode()) << 32) | tmSerial.hashCode();
                        deviceUuid = new UUID(upper, lower);
                    } catch (Exception e) {
                        deviceUuid = generateFallbackUuid();
                    }
                    // commit writes synchronously, so the stored id exists before the constructor
                    // returns.
                    prefs.edit().putString("device_id", deviceUuid.toString()).commit();
                }
            }
        }
    }

    public static DeviceIdentifier getInstance(Context context) {
        synchronized (DeviceIdentifier.class){
            if (instance == null) {
                instance = new DeviceIdentifier(context);
            }
        }
        return instance;
    }


    private static UUID generateFallbackUuid(){
        UUID id = UUID.randomUUID();
        try {
            // Replaces the random UUID with a name-based one built from the current millisecond
            // time. The random value remains only if this step throws.
            id = UUID.nameUUIDFromBytes(String.valueOf(System.currentTimeMillis()).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e2) {
            //pass
        }
        return id;
    }

    public UUID getId() {
        return deviceUuid;
    }
}
