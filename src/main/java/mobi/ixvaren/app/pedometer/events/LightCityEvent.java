/*
 * Carries a LightMyCityBean and a success flag, both set once in the constructor and never
 * reassigned.
 */
package mobi.ixvaren.app.pedometer.events;

import mobi.ixvaren.app.pedometer.beans.LightMyCityBean;

/**
 * 解锁城市后的事件
 */
public class LightCityEvent {
    public final LightMyCityBean bean;
    public final boolean succ;
    public LightCityEvent(LightMyCityBean bean,boolean succ){
        this.bean = bean;
        this.succ = succ;
    }
}
