/*
 * Immutable message bundling a progress value proc, a text msg, an int error code and an untyped
 * Object payload; the constructor takes msg before proc.
 */
package mobi.ixvaren.app.pedometer.events;

public class UploadEvent {
    public final int proc;
    public final String msg;
    public final int error;
    public final Object data;

    public UploadEvent(String msg, int proc, int error, Object data) {
        this.proc = proc;
        this.msg = msg;
        this.error = error;
        this.data = data;
    }
}
