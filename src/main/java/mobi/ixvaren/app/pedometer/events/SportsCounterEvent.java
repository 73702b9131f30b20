package mobi.ixvaren.app.pedometer.events;

public class SportsCounterEvent {
    public final int count;
    public final long t;
    public final float calorie;
    /**
     * Parameter order is count, calorie, t, which differs from field order.
     */
    public SportsCounterEvent(int count,float calorie,long t){
        this.count = count;
        this.t = t;
        this.calorie = calorie;
    }
}
