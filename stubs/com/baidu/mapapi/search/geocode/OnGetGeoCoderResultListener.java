package com.baidu.mapapi.search.geocode;

/**
 * Stand-in for the Baidu Map SDK's OnGetGeoCoderResultListener (the SDK is not served here):
 * hears GeoCoder answers on the main thread.
 */
public interface OnGetGeoCoderResultListener {
    void onGetGeoCodeResult(GeoCodeResult result);

    void onGetReverseGeoCodeResult(ReverseGeoCodeResult result);
}
