package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu Map SDK's MyLocationData (the SDK is not served here): the position the
 * map's my-location layer shows (direction in degrees clockwise from north).
 */
public class MyLocationData {
    final double latitude;
    final double longitude;
    final float direction;

    MyLocationData(double latitude, double longitude, float direction) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.direction = direction;
    }

    public static class Builder {
        private double latitude;
        private double longitude;
        private float direction;

        public Builder() {
        }

        public Builder latitude(double latitude) {
            this.latitude = latitude;
            return this;
        }

        public Builder longitude(double longitude) {
            this.longitude = longitude;
            return this;
        }

        public Builder direction(float direction) {
            this.direction = direction;
            return this;
        }

        public MyLocationData build() {
            return new MyLocationData(latitude, longitude, direction);
        }
    }
}
