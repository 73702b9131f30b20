/*
 * Wraps one message string, which is assigned once in the constructor and final.
 */
package mobi.ixvaren.app.pedometer.events;

public class MsgEvent {
    public final String msg;
    public MsgEvent(String message){
        msg = message;
    }
}
