package com.baidu.mapapi.search.district;

/**
 * Stand-in for the Baidu Map SDK's DistrictSearchOption (the SDK is not served here): the city
 * and (optional) district to look up.
 */
public class DistrictSearchOption {
    String cityName;
    String districtName;

    public DistrictSearchOption() {
    }

    public DistrictSearchOption cityName(String cityName) {
        this.cityName = cityName;
        return this;
    }

    public DistrictSearchOption districtName(String districtName) {
        this.districtName = districtName;
        return this;
    }
}
