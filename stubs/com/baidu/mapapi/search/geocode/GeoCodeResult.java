package com.baidu.mapapi.search.geocode;

/**
 * Stand-in for the Baidu Map SDK's GeoCodeResult (the SDK is not served here). The app only
 * reverse-geocodes, so the stand-in GeoCoder never produces one.
 */
public class GeoCodeResult {
    private GeoCodeResult() {
    }
}
