/*
 * Immutable message holding an untyped Object context, stored as passed to the constructor.
 */
package mobi.ixvaren.app.pedometer.events;

public class DownloadCompletedEvent {
    public final Object downloadContext;

    public DownloadCompletedEvent(Object context) {
        this.downloadContext = context;
    }
}
