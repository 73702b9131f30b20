package mobi.ixvaren.app.pedometer.events;

public class SportsCounterEvent {
    public final int count;
    public final long activeMs;
    public final float calorie;
    /**
     * Parameter order is count, calorie, activeMs, which differs from field order.
     */
    public SportsCounterEvent(int count,float calorie,long activeMs){
        this.count = count;
        this.activeMs = activeMs;
        this.calorie = calorie;
    }
}
