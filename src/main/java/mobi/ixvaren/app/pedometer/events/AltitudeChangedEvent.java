/*
 * Immutable message object carrying one double altitude, assigned once in the constructor.
 */
package mobi.ixvaren.app.pedometer.events;

public class AltitudeChangedEvent {
    public final double altitude;

    public AltitudeChangedEvent(double altitude) {
        this.altitude = altitude;
    }
}
