package com.baidu.mapapi.search.district;

import com.baidu.mapapi.model.LatLng;

/**
 * Stand-in for the Baidu Map SDK's DistrictResult (the SDK is not served here): the centre of the
 * district found, or a null centrePt when nothing was found.
 */
public class DistrictResult {
    public LatLng centerPt;

    DistrictResult() {
    }
}
