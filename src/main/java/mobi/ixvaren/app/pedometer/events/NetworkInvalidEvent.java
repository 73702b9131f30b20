/*
 * Marker class with no fields, whose type alone is the signal.
 */
package mobi.ixvaren.app.pedometer.events;

public class NetworkInvalidEvent {
}
