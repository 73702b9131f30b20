/*
 * Holds a list of notifications and a long array named unreads. Both are stored and returned as
 * the same references, not copies.
 */
package mobi.ixvaren.app.pedometer.beans;

import java.util.List;

public class NotifyResult {
    private List<NotifyBean> msgs;
    private long[] unreads;

    public List<NotifyBean> getMsgs() {
        return msgs;
    }

    public long[] getUnreads() {
        return unreads;
    }

    public void setMsgs(List<NotifyBean> msgs) {
        this.msgs = msgs;
    }

    public void setUnreads(long[] unreads) {
        this.unreads = unreads;
    }
}
