package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu Map SDK's MapPoi (the SDK is not served here). The stand-in map has no
 * points of interest, so OnMapClickListener.onMapPoiClick is never called.
 */
public final class MapPoi {
    private MapPoi() {
    }
}
