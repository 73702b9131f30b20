/*
 * Gives the app one device UUID that stays the same across launches. The first construction reads
 * it from private preferences, or, when none is stored, derives it from telephony and Android IDs,
 * falling back to a time- or random-based UUID, and then stores it. The UUID is a static field, so
 * it is worked out at most once per process.
 */
package mobi.ixvaren.app.pedometer.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.UUID;

public class DeviceIdHelper {
	private static DeviceIdHelper instance = null;
	private static UUID deviceUuid;

	/**
	 * The context is used only on the first call; later calls return the same instance and ignore
	 * their argument.
	 */
	public static DeviceIdHelper getInstance(Context aContext) {
		synchronized (DeviceIdHelper.class) {
			if (instance == null) {
				instance = new DeviceIdHelper(aContext);
			}
		}
		return instance;
	}

	private DeviceIdHelper(Context aContext) {
		synchronized (DeviceIdHelper.class) {
			// deviceUuid is static, so this check lets the lookup and the preference write run
			// only once per process.
			if (deviceUuid == null) {
				final SharedPreferences prefs = aContext.getSharedPreferences(
						"device_id.xml", Context.MODE_PRIVATE);
				final String id = prefs.getString("device_id", null);
				if (id != null) {
					// 获得持久化的上次保存的ID
					deviceUuid = UUID.fromString(id);
				}
				else {
					// 由 IMEI、SIM卡串号和 Android ID 生成，失败时使用随机ID
					try {
						TelephonyManager tm = (TelephonyManager) aContext
								.getSystemService(Context.TELEPHONY_SERVICE);
						// Concatenating with "" turns a null result into the text "null", so
						// hashCode below never gets a null.
						final String tmDevice = "" + tm.getDeviceId();
						final String tmSerial = "" + tm.getSimSerialNumber();
						final String kmsDevice = ""
								+ Settings.Secure.getString(
										aContext.getContentResolver(),
										Settings.Secure.ANDROID_ID);
						// 得到基于设备信息的唯一标识
						deviceUuid = new UUID(kmsDevice.hashCode(),
								((long) tmDevice.hashCode() << 32)
										| tmSerial.hashCode());
					}
					catch (Exception e) {
						// Reached when the telephony service is missing or a call throws, such as
						// when permission is denied.
						deviceUuid = randomOrTimeUuid();
					}
					// 持久化终端独立标识
					prefs.edit()
							.putString("device_id", deviceUuid.toString())
							.commit();
				}
			}
		}
	}

	/**
	 * 获取基于当前系统时间的ID，失败时使用随机ID。 有极小的冲突的几率，但是我们忽略。
	 * 
	 * @return
	 */
	private static UUID randomOrTimeUuid() {
		// The random UUID is made first so it is still returned if building the name-based one
		// fails.
		byte[] name = null;
		UUID randomUuid = UUID.randomUUID();
		try {
			name = String.valueOf(System.currentTimeMillis()).getBytes("utf8");
			randomUuid = UUID.nameUUIDFromBytes(name);
		}
		catch (Exception e) {
		}
		return randomUuid;

	}

	/**
	 * 获得设备的UUID
	 * 
	 * @return
	 */
	public UUID getDeviceUuid() {
		return deviceUuid;
	}
}
