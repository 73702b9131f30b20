package com.baidu.mapapi.search.district;

/**
 * Stand-in for the Baidu Map SDK's OnGetDistricSearchResultListener (the SDK is not served
 * here): hears DistrictSearch answers on the main thread.
 */
public interface OnGetDistricSearchResultListener {
    void onGetDistrictResult(DistrictResult result);
}
