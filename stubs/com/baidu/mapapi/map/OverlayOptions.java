package com.baidu.mapapi.map;

import android.graphics.Canvas;

/**
 * Stand-in for the Baidu Map SDK's OverlayOptions (the SDK is not served here): the description
 * of something BaiduMap.addOverlay puts on the map. Each kind knows how MapView draws it.
 */
public abstract class OverlayOptions {
    /** Drawing order: higher values are drawn on top. */
    int zIndex;

    OverlayOptions() {
    }

    /** The Overlay that addOverlay returns for these options. */
    Overlay newOverlay() {
        return new Overlay(this);
    }

    /** Draws the overlay plainly on the map view's canvas. */
    abstract void draw(Canvas canvas, MapView view);
}
