package com.baidu.mapapi.map.offline;

import java.util.ArrayList;

/**
 * Stand-in for the Baidu Map SDK's MKOLSearchRecord (the SDK is not served here): one city of
 * the offline-map catalog. The stand-in's catalog is flat (childCities is null) and holds no map
 * data, so dataSize is 0.
 */
public class MKOLSearchRecord {
    public int cityID;
    public long dataSize;
    public ArrayList<MKOLSearchRecord> childCities;

    MKOLSearchRecord() {
    }
}
