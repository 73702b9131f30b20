package com.baidu.mapapi.map.offline;

/**
 * Stand-in for the Baidu Map SDK's MKOfflineMapListener (the SDK is not served here): hears
 * offline-map events; type 0 is a download progress update, with the city id as state.
 */
public interface MKOfflineMapListener {
    void onGetOfflineMapState(int type, int state);
}
