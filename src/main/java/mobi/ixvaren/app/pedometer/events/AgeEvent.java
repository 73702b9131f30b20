/*
 * Immutable message object that carries one int year, fixed at construction.
 */
package mobi.ixvaren.app.pedometer.events;

public class AgeEvent {
    public final int year;

    public AgeEvent(int year) {
        this.year = year;
    }
}
