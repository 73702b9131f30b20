package mobi.ixvaren.app.pedometer.events;

/**
 * Holds a step count and its value t, fixed at construction.
 */
public class OfflineEvent {
    public final int steps;
    public final long t;
    public OfflineEvent(int steps,long t){
        this.steps = steps;
        this.t = t;
    }
}
