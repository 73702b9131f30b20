/*
 * Immutable message holding four final reply fields; its constructor takes index first, then
 * toNickName, replyTo and replyCount, which is not the order the fields are declared in.
 */
package mobi.ixvaren.app.pedometer.events;

public class CommentFireReplyEvent {
    public final String toNickName;
    public final long replyTo;
    public final int replyCount;
    public final int index;

    public CommentFireReplyEvent(int index,String toNickName, long replyTo, int replyCount) {
        this.toNickName = toNickName;
        this.replyTo = replyTo;
        this.replyCount = replyCount;
        this.index = index;
    }
}
