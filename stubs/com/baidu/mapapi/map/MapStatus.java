package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/**
 * Stand-in for the Baidu Map SDK's MapStatus (the SDK is not served here): the map's centre
 * (target) and zoom level. A status built with no target or no zoom leaves that part of the
 * map's current status unchanged when applied through MapStatusUpdateFactory.newMapStatus.
 */
public final class MapStatus {
    /** Zoom level (Baidu's scale: about 4 = country, 21 = building). NaN when not set. */
    public final float zoom;
    final LatLng target;

    MapStatus(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    public static final class Builder {
        private LatLng target;
        private float zoom = Float.NaN;

        public Builder() {
        }

        public Builder target(LatLng target) {
            this.target = target;
            return this;
        }

        public Builder zoom(float zoom) {
            this.zoom = zoom;
            return this;
        }

        public MapStatus build() {
            return new MapStatus(target, zoom);
        }
    }
}
