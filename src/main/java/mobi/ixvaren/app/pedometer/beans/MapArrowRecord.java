/*
 * Pairs a Baidu map coordinate with an angle; both are set once in the constructor and only read
 * afterwards.
 */
package mobi.ixvaren.app.pedometer.beans;

import com.baidu.mapapi.model.LatLng;

public class MapArrowRecord {
    LatLng latLng;
    double angle = 0;

    public MapArrowRecord(LatLng latLng, double angle) {
        this.latLng = latLng;
        this.angle = angle;
    }

    public double getAngle() {
        return angle;
    }

    public LatLng getLatLng() {
        return latLng;
    }
}
