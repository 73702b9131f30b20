/*
 * Holds one process-wide partial wake lock, so the CPU keeps running while the screen is off.
 * acquireWakeLock drops any earlier lock before taking a new one, and releaseWakeLock releases it
 * and clears the field.
 */
package mobi.ixvaren.app.pedometer.utils;

import android.content.Context;
import android.os.PowerManager;

/**
 * 唤醒工具类，用来处理 {@link PowerManager.WakeLock}
 */
public abstract class WakeLockUtils {

    private static PowerManager.WakeLock wakeLock;

    /**
     * 以部分唤醒的方式启用 {@link PowerManager.WakeLock}，已持有的会先释放。
     * 
     * @param context
     */
    public static void acquireWakeLock(Context context) {
        // Releasing first keeps at most one lock held, so repeated acquire calls do not pile up
        // locks.
        if (wakeLock != null) {
            wakeLock.release();
        }
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.ON_AFTER_RELEASE | PowerManager.PARTIAL_WAKE_LOCK,
                "mypedo:wb");
        wakeLock.acquire();
    }

    /**
     * 尝试释放 {@link PowerManager.WakeLock}
     */
    public static void releaseWakeLock() {
        if (wakeLock != null) {
            wakeLock.release();
        }
        // Cleared even when nothing was held, so a later acquire starts fresh.
        wakeLock = null;
    }
}
