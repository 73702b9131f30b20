/*
 * Immutable message holding two int counts, comment and zan, set together at construction.
 */
package mobi.ixvaren.app.pedometer.events;

public class CmZanCountEvent {
    public final int comment;
    public final int zan;

    public CmZanCountEvent(int comment, int zan) {
        this.comment = comment;
        this.zan = zan;
    }
}
