package mobi.ixvaren.app.pedometer.events;

/**
 * Holds a step count and the active milliseconds they took, fixed at construction.
 */
public class OfflineEvent {
    public final int steps;
    public final long activeMs;
    public OfflineEvent(int steps,long activeMs){
        this.steps = steps;
        this.activeMs = activeMs;
    }
}
