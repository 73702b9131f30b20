/*
 * Holds one tip task's id, tag and optional TipManager.TipCallback, together with a mutable
 * completion flag, creation time and payload; the two notify methods pass the id on to the
 * callback.
 */
package mobi.ixvaren.app.pedometer.ui.controllers;

import java.util.Date;

public class ActionTask {

    private TipManager.TipCallback callback;
    private int taskId;
    private String tag;
    /**
     * The constructor does not set this, so it stays null until setCreateTime is called.
     */
    private Date createTime;
    private boolean completed = false;
    private Object data;

    public ActionTask(int taskId, String tag, TipManager.TipCallback callback) {
        this.tag = tag;
        this.callback = callback;
        this.taskId = taskId;
    }

    /**
     * Reports the id through onShown. When the callback is null, both notify methods do nothing.
     */
    public void notifySuccess() {
        if (callback != null) {
            callback.onShown(taskId);
        }
    }

    public void notifyFailure() {
        if (callback != null) {
            callback.onClosed(taskId);
        }
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public boolean isCompleted() {
        return completed;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public int getTaskId() {
        return taskId;
    }

    public String getTag() {
        return tag;
    }
}
