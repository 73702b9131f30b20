/*
 * Empty marker class that holds no data, so its type is the whole message.
 */
package mobi.ixvaren.app.pedometer.events;

public class FavoriteFoodChangeEvent {
}
