/*
 * Immutable message carrying one long locId, fixed at construction.
 */
package mobi.ixvaren.app.pedometer.events;

public class LocationEvent {
    public final long locId;

    public LocationEvent(long locId) {
        this.locId = locId;
    }
}
