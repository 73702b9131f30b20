/*
 * Wraps a Baidu MKOfflineMap whose constructor registers this object as its listener. Callers
 * start and pause city downloads by id. Progress callbacks are cached per city and forwarded to
 * one optional DownloadProgressListener. Lookups either walk the downloadable city tree or rebuild
 * OfflineCityInfo objects from the SDK's update records, and release destroys the SDK object.
 */
package mobi.ixvaren.app.pedometer.map;

import android.util.SparseArray;

import com.baidu.mapapi.map.offline.MKOLSearchRecord;
import com.baidu.mapapi.map.offline.MKOLUpdateElement;
import com.baidu.mapapi.map.offline.MKOfflineMap;
import com.baidu.mapapi.map.offline.MKOfflineMapListener;

import java.util.ArrayList;
import java.util.List;

public class OfflineMapManager implements MKOfflineMapListener {
    private MKOfflineMap offlineMap;

    /**
     * Holds the last reported ratio for each city id, keyed by the state value of progress
     * callbacks.
     */
    private SparseArray<Integer> ratios = new SparseArray<>();

    private DownloadProgressListener progressListener;

    public OfflineMapManager() {
        offlineMap = new MKOfflineMap();
        offlineMap.init(this);
    }


    public void release() {
        offlineMap.destroy();
    }

    public List<MKOLSearchRecord> getOfflineCities() {
        return offlineMap.getOfflineCityList();
    }

    /**
     * Builds a new list on each call and returns an empty list when the SDK reports no update
     * records.
     */
    public List<OfflineCityInfo> listCityInfos() {
        List<OfflineCityInfo> infos = new ArrayList<>();
        List<MKOLUpdateElement> records = offlineMap.getAllUpdateInfo();
        OfflineCityInfo info;
        if (records != null) {
            for (MKOLUpdateElement r : records) {
                info = new OfflineCityInfo();
                info.setCityId(r.cityID);
                info.setCityName(r.cityName);
                info.setRatio(r.ratio);
                info.setServerSize(r.serversize);
                if (r.ratio < 100) {
                    info.setDone(0);
                } else {
                    info.setDone(1);
                }
                infos.add(info);
            }
        }
        return infos;
    }

    /**
     * Rebuilds the full info list on every call and returns the first entry with the given id, or
     * null.
     */
    public OfflineCityInfo findCityInfo(int cityId) {
        OfflineCityInfo info = null;
        List<OfflineCityInfo> infos = listCityInfos();
        for (OfflineCityInfo oci : infos) {
            if (oci.getCityId() == cityId) {
                info = oci;
                break;
            }
        }
        return info;
    }

    /**
     * Searches the top-level records, then each record's direct childCities, and returns the first
     * match or null; deeper levels are not searched.
     */
    public MKOLSearchRecord findCity(int cityId) {
        MKOLSearchRecord ret = null;
        boolean found = false;
        List<MKOLSearchRecord> cities = getOfflineCities();
        for (MKOLSearchRecord r : cities) {
            if (r.cityID == cityId) {
                found = true;
                ret = r;
                break;
            } else {
                if (r.childCities != null) {
                    for (MKOLSearchRecord c : r.childCities) {
                        if (c.cityID == cityId) {
                            found = true;
                            ret = c;
                            break;
                        }
                    }
                }
            }
            // The inner break only leaves the child loop, so found is needed to stop the outer
            // loop as well.
            if (found) {
                break;
            }
        }
        return ret;
    }

    public void pauseDownload(int cityId) {
        offlineMap.pause(cityId);
    }

    public void setProgressListener(DownloadProgressListener listener) {
        this.progressListener = listener;
    }

    public void startDownload(int cityId) {
        offlineMap.start(cityId);
    }

    @Override
    public void onGetOfflineMapState(int type, int state) {
        switch (type) {
            // For this event type, state carries the city id, which is used both to fetch the
            // update info and as the cache key.
            case 0: {// 下载进度更新
                MKOLUpdateElement update = offlineMap.getUpdateInfo(state);
                ratios.put(state, update.ratio);

                if (progressListener != null) {
                    progressListener.onDownloadProgress(state, update.ratio);
                }
            }
            break;
        }
    }
}
