/*
 * Carries one final started flag, set once by the constructor.
 */
package mobi.ixvaren.app.pedometer.events;

/**
 * 运动状态变动事件
 */
public class SportStatusEvent {
    public final boolean started;
    public SportStatusEvent(boolean started){
        this.started = started;
    }
}
