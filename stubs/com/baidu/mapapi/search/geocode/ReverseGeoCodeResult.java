package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;

/**
 * Stand-in for the Baidu Map SDK's ReverseGeoCodeResult (the SDK is not served here): the address
 * found for a point. When nothing was found, getAddressDetail() is null.
 */
public class ReverseGeoCodeResult {
    private final AddressComponent addressDetail;
    private final LatLng location;

    ReverseGeoCodeResult(AddressComponent addressDetail, LatLng location) {
        this.addressDetail = addressDetail;
        this.location = location;
    }

    /** The address parts, or null when there is no result. */
    public AddressComponent getAddressDetail() {
        return addressDetail;
    }

    /** The position of the address found (the queried point when the geocoder gives none). */
    public LatLng getLocation() {
        return location;
    }

    public static class AddressComponent {
        public String city;

        AddressComponent() {
        }
    }
}
