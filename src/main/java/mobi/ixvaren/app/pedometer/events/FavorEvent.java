/*
 * Immutable message holding one String result, stored exactly as given to the constructor.
 */
package mobi.ixvaren.app.pedometer.events;

public class FavorEvent {
    public final String result;

    public FavorEvent(String result) {
        this.result = result;
    }
}
