package com.baidu.mapapi.map.offline;

/**
 * Stand-in for the Baidu Map SDK's MKOLUpdateElement (the SDK is not served here): the download
 * state of one city's offline map; ratio is the percentage done. The stand-in holds no map data,
 * so serversize is 0.
 */
public class MKOLUpdateElement {
    public int cityID;
    public String cityName;
    public int ratio;
    public int serversize;

    MKOLUpdateElement() {
    }
}
