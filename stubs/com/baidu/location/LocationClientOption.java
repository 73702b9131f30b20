package com.baidu.location;

/**
 * Stand-in for the Baidu Location SDK's LocationClientOption (the SDK is not served here): the
 * settings a {@link LocationClient} stand-in reads. The coordinate type is kept but not applied
 * (fixes are not converted to Baidu's datums).
 */
public class LocationClientOption {

    /** Location modes; high accuracy uses the GPS (when opened) and the network provider. */
    public enum LocationMode {
        Hight_Accuracy
    }

    LocationMode mode = LocationMode.Hight_Accuracy;
    boolean openGps = false;
    String coorType = "gcj02";
    /** Milliseconds between fixes; below 1000 means a single fix. */
    int scanSpan = 0;
    boolean needAddress = false;
    boolean needAltitude = false;

    public LocationClientOption() {
    }

    public void setLocationMode(LocationMode mode) {
        this.mode = mode;
    }

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setIsNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }

    /** "all" asks for the address, like {@link #setIsNeedAddress(boolean)} with true. */
    public void setAddrType(String addrType) {
        this.needAddress = "all".equals(addrType);
    }

    public void setIsNeedAltitude(boolean needAltitude) {
        this.needAltitude = needAltitude;
    }
}
