/*
 * Maps an integer client type to a HeartMonitor: 1 builds a BleHeartMonitor, 0 throws a
 * RuntimeException, and any other value returns null.
 */
package mobi.ixvaren.app.pedometer.accessories.heart;

import android.content.Context;

import mobi.ixvaren.app.pedometer.accessories.heart.ble.BleHeartMonitor;

public class HeartMonitorFactory {

    /**
     * @param context 上下文
     * @param type    客户端类型，1=BLE，0 不支持。
     * @return 返回HeartMonitor实例
     */
    public static HeartMonitor create(Context context, int type) {
        if (type == 0) {
            throw new RuntimeException("unsupport");
        } else if (type == 1) {
            return new BleHeartMonitor(context);
        }
        return null;
    }
}
