/*
 * Immutable message carrying one boolean opened flag, copied from the constructor's open argument.
 */
package mobi.ixvaren.app.pedometer.events;

public class WallSwitchEvent {
    public final boolean opened;

    public WallSwitchEvent(boolean open) {
        opened = open;
    }
}
