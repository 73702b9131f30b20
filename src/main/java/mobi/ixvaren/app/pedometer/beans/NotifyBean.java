/*
 * Holds one notification: the sending user, a target, the content text, a creation time, a newed
 * flag, a zanMore count and an lb string, all set and read through plain accessors.
 */
package mobi.ixvaren.app.pedometer.beans;

public class NotifyBean {

    /**
     * fromUser and targetBean keep the references passed to their setters; nothing is copied, so
     * later changes to those objects show through here.
     */
    private AppUserBean fromUser;
    private TargetBean targetBean;
    private String content;
    private long createAt;
    /**
     * Starts false, so a new notification reads as not newed until setNewed(true) is called.
     */
    private boolean newed = false;
    private int zanMore;
    private String lb;

    public String getContent() {
        return content;
    }

    public long getCreateAt() {
        return createAt;
    }

    public AppUserBean getFromUser() {
        return fromUser;
    }

    public String getLb() {
        return lb;
    }

    public TargetBean getTargetBean() {
        return targetBean;
    }

    public int getZanMore() {
        return zanMore;
    }

    public boolean isNewed() {
        return newed;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreateAt(long createAt) {
        this.createAt = createAt;
    }

    public void setFromUser(AppUserBean fromUser) {
        this.fromUser = fromUser;
    }

    public void setLb(String lb) {
        this.lb = lb;
    }

    public void setNewed(boolean newed) {
        this.newed = newed;
    }

    public void setTargetBean(TargetBean targetBean) {
        this.targetBean = targetBean;
    }

    public void setZanMore(int zanMore) {
        this.zanMore = zanMore;
    }
}
