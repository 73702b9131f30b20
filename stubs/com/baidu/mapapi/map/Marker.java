package com.baidu.mapapi.map;

import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

/**
 * Stand-in for the Baidu Map SDK's Marker (the SDK is not served here): the overlay that
 * BaiduMap.addOverlay returns for MarkerOptions; it carries the options' position and extra info.
 */
public final class Marker extends Overlay {

    Marker(MarkerOptions options) {
        super(options);
    }

    public Bundle getExtraInfo() {
        return ((MarkerOptions) options).extraInfo;
    }

    public LatLng getPosition() {
        return ((MarkerOptions) options).position;
    }
}
