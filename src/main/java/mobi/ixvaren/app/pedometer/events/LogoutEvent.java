/*
 * Empty marker class that carries no state beyond its type.
 */
package mobi.ixvaren.app.pedometer.events;

public class LogoutEvent {
}
