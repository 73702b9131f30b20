/*
 * Marker event with no fields, so its type alone is the whole message.
 */
package mobi.ixvaren.app.pedometer.events;

public class DataChangedEvent {
}
