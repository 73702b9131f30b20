package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu Map SDK's Overlay (the SDK is not served here): one thing added to a
 * BaiduMap, drawn from the options it was added with until it is removed or the map is cleared.
 */
public class Overlay {
    final OverlayOptions options;
    BaiduMap map;

    Overlay(OverlayOptions options) {
        this.options = options;
    }

    /** Takes this overlay off its map. */
    public void remove() {
        if (map != null) {
            BaiduMap m = map;
            map = null;
            m.removeOverlay(this);
        }
    }
}
