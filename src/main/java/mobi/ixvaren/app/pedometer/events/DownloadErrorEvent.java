/*
 * Immutable message bundling an untyped Object context with an int error code and a String
 * message, all final and set in one constructor.
 */
package mobi.ixvaren.app.pedometer.events;

public class DownloadErrorEvent {
    public final Object downloadContext;
    public final int errorCode;
    public final String errorMessage;

    public DownloadErrorEvent(Object downloadContext, int errorCode, String errorMessage) {
        this.downloadContext = downloadContext;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }
}
