/*
 * Carries a single step count, fixed once at construction.
 */
package mobi.ixvaren.app.pedometer.events;

public class SingleStepEvent {
    public final int steps;
    public SingleStepEvent(int steps){
        this.steps = steps;
    }
}
