/*
 * Empty marker class with no fields, so receivers act on its type alone.
 */
package mobi.ixvaren.app.pedometer.events;

public class HeartConnecttedEvent {
}
