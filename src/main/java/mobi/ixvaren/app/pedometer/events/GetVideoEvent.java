/*
 * Immutable message carrying one String url, assigned once in the constructor.
 */
package mobi.ixvaren.app.pedometer.events;

public class GetVideoEvent {
    public final String url;

    public GetVideoEvent(String url) {
        this.url = url;
    }
}
