/*
 * Immutable message carrying one int index, assigned in the constructor.
 */
package mobi.ixvaren.app.pedometer.events;

public class CommentAfterDelEvent {
    public final int index;

    public CommentAfterDelEvent(int index) {
        this.index = index;
    }
}
