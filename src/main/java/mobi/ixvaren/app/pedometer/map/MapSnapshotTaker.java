/*
 * Contract for capturing a map image through the Baidu snapshot callback.
 */
package mobi.ixvaren.app.pedometer.map;

import com.baidu.mapapi.map.BaiduMap;

public interface MapSnapshotTaker {
    void takeSnapshot(BaiduMap.SnapshotReadyCallback callback);
}
