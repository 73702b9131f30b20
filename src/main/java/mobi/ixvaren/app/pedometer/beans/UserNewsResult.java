/*
 * Pairs a list of UserNewsBean entries with an AppUserBean; msgs stays null until setMsgs is
 * called, so check it before iterating.
 */
package mobi.ixvaren.app.pedometer.beans;

import java.util.List;

public class UserNewsResult {
    private List<UserNewsBean> msgs;
    private AppUserBean userBean;

    public List<UserNewsBean> getMsgs() {
        return msgs;
    }

    public AppUserBean getUserBean() {
        return userBean;
    }

    public void setMsgs(List<UserNewsBean> msgs) {
        this.msgs = msgs;
    }

    public void setUserBean(AppUserBean userBean) {
        this.userBean = userBean;
    }
}
