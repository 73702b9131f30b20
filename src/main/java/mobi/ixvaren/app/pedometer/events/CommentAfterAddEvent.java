/*
 * Immutable message that holds a CommentBean reference, kept exactly as given to the constructor.
 */
package mobi.ixvaren.app.pedometer.events;

import mobi.ixvaren.app.pedometer.beans.CommentBean;

public class CommentAfterAddEvent {
    public final CommentBean bean;

    public CommentAfterAddEvent(CommentBean bean) {
        this.bean = bean;
    }
}
