package com.baidu.mapapi.model;

/**
 * Stand-in for the Baidu Map SDK's LatLngBounds (the SDK is not served here): the smallest
 * latitude/longitude box around the points given to its Builder (no wrap across the 180th
 * meridian).
 */
public class LatLngBounds {
    public final LatLng northeast;
    public final LatLng southwest;

    LatLngBounds(LatLng northeast, LatLng southwest) {
        this.northeast = northeast;
        this.southwest = southwest;
    }

    /** The middle of the box: the average of its edges. */
    public LatLng getCenter() {
        return new LatLng((northeast.latitude + southwest.latitude) / 2.0,
                (northeast.longitude + southwest.longitude) / 2.0);
    }

    public static final class Builder {
        private boolean empty = true;
        private double north, south, east, west;

        public Builder() {
        }

        public Builder include(LatLng point) {
            if (point == null) {
                return this;
            }
            if (empty) {
                north = south = point.latitude;
                east = west = point.longitude;
                empty = false;
            } else {
                north = Math.max(north, point.latitude);
                south = Math.min(south, point.latitude);
                east = Math.max(east, point.longitude);
                west = Math.min(west, point.longitude);
            }
            return this;
        }

        /** Throws IllegalStateException when no point was included. */
        public LatLngBounds build() {
            if (empty) {
                throw new IllegalStateException("LatLngBounds.Builder: no point included");
            }
            return new LatLngBounds(new LatLng(north, east), new LatLng(south, west));
        }
    }
}
