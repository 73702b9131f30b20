package com.baidu.location;

/**
 * Stand-in for the Baidu Location SDK's BDLocation (the SDK is not served here): one fix as
 * delivered by the {@link LocationClient} stand-in, built from an android.location.Location.
 * Coordinates are the provider's WGS-84 values; no datum conversion (bd09ll/gcj02) is done.
 * locType uses Baidu's documented result codes: 61 = GPS fix, 161 = network fix.
 * The address fields come from android.location.Geocoder and are null when the option did not
 * ask for an address or the geocoder had no answer. cityCode is not Baidu's city numbering but a
 * stable number derived from the city name (see {@link CityCodes}).
 */
public class BDLocation {
    /** Baidu's result code for a fix from the GPS. */
    static final int TYPE_GPS = 61;
    /** Baidu's result code for a fix from the network. */
    static final int TYPE_NETWORK = 161;

    double latitude;
    double longitude;
    float radius;
    int locType;

    String country;
    String province;
    String city;
    String cityCode;
    String district;
    String street;

    BDLocation() {
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** Accuracy radius in metres. */
    public float getRadius() {
        return radius;
    }

    public int getLocType() {
        return locType;
    }

    public String getCountry() {
        return country;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getCityCode() {
        return cityCode;
    }

    public String getDistrict() {
        return district;
    }

    public String getStreet() {
        return street;
    }
}
