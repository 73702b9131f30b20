/*
 * Empty marker class that holds no data; only its type carries meaning.
 */
package mobi.ixvaren.app.pedometer.events;

public class DateUpdateEvent {
}
