/*
 * Carries one feed message entry: a TargetBean, text content, a zanCount, a commentCount and a
 * creation time held as a long. It has no logic of its own; callers fill and read it through
 * setters and getters, and both counts start at 0 until set.
 */
package mobi.ixvaren.app.pedometer.beans;

public class UserNewsBean {
    private TargetBean targetBean;
    private String content;
    private int zanCount;
    private int commentCount;
    private long createAt;

    public int getCommentCount() {
        return commentCount;
    }

    public String getContent() {
        return content;
    }

    public long getCreateAt() {
        return createAt;
    }

    public TargetBean getTargetBean() {
        return targetBean;
    }

    public int getZanCount() {
        return zanCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreateAt(long createAt) {
        this.createAt = createAt;
    }

    public void setTargetBean(TargetBean targetBean) {
        this.targetBean = targetBean;
    }

    public void setZanCount(int zanCount) {
        this.zanCount = zanCount;
    }
}
