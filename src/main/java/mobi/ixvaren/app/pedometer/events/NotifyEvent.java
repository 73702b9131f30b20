/*
 * Immutable count plus a from code meant to be FROM_NOTIFY (0) or FROM_ARTICLE (1); note the
 * constructor takes from before count.
 */
package mobi.ixvaren.app.pedometer.events;

public class NotifyEvent {
    public static final int FROM_NOTIFY = 0;
    public static final int FROM_ARTICLE = 1;
    public final int count;
    public final int from;
    public NotifyEvent(int from, int count) {
        this.count = count;
        this.from = from;
    }
}
