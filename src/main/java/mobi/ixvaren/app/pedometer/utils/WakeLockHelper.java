/*
 * Keeps one static partial wake lock. Acquiring releases any lock this class already holds before
 * creating a new one, and releasing clears the reference so the next acquire starts fresh.
 */
package mobi.ixvaren.app.pedometer.utils;

import android.content.Context;
import android.os.PowerManager;

public abstract class WakeLockHelper {
    private static PowerManager.WakeLock wakeLock;

    public static void acquireWakeLock(Context context) {
        if (wakeLock != null) {
            wakeLock.release();
        }

        PowerManager pm = (PowerManager) context
                .getSystemService(Context.POWER_SERVICE);

        // ON_AFTER_RELEASE makes the release reset the user-activity timer.
        wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE,
                "mypedo:wb");
        wakeLock.acquire();
    }

    public static void releaseWakeLock() {
        if (wakeLock != null) {
            wakeLock.release();
        }
        wakeLock = null;
    }
}
