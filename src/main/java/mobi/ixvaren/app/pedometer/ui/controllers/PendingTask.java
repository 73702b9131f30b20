/*
 * Holds one reminder entry: its priority, name and callback are fixed at construction, and its
 * selection flag, date and tag can be changed. The dispatch methods report acceptance or dismissal
 * to the callback.
 */
package mobi.ixvaren.app.pedometer.ui.controllers;

import java.util.Date;

public class PendingTask {

    public String getName() {
        return name;
    }

    public Date getDate() {
        return date;
    }

    public Object getTag() {
        return tag;
    }

    public int getPriority(){return priority;}

    private int priority;
    private String name;
    private ReminderController.ReminderCallback listener;

    private boolean selected = false;
    private Date date;
    private Object tag;

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public PendingTask(int priority,String name,ReminderController.ReminderCallback listener){
        this.name = name;
        this.listener = listener;
        this.priority = priority;
    }

    /**
     * Does nothing when no callback was given; otherwise passes this task's priority, the only
     * value the callback receives.
     */
    public void dispatchStart(){
        if(listener != null)
            listener.onReminderAccepted(priority);
    }

    public void dispatchStop(){
        if(listener != null)
            listener.onReminderDismissed(priority);
    }

}
