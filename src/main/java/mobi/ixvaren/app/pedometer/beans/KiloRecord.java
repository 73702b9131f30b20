/*
 * Plain data holder for one segment numbered by its kilo field. It keeps a step count, a time
 * span, an active time, a distance and a calorie figure, most of them twice: once as overall
 * totals and once under the walk prefix. Nothing here computes or checks any value; callers fill
 * each field through the setters and read it back unchanged.
 */
package mobi.ixvaren.app.pedometer.beans;

public class KiloRecord {

    /**
     * Every field starts at Java's zero default until its setter runs.
     */
    private int kilo;
    private int steps;
    private long startTime;
    private long endTime;
    private int activedTime;
    private double distance;
    private float calorie;

    /**
     * The walk fields are stored apart from the totals above. This class does not keep the two
     * groups consistent, so a caller that updates one group must update the other itself.
     */
    private int walkSteps;// 步行步数
    private int walkActivedTime;
    private double walkDistance;
    private float walkCalorie;

    public int getActivedTime() {
        return activedTime;
    }

    public float getCalorie() {
        return calorie;
    }

    public double getDistance() {
        return distance;
    }

    public long getEndTime() {
        return endTime;
    }

    public int getKilo() {
        return kilo;
    }

    public long getStartTime() {
        return startTime;
    }

    public int getSteps() {
        return steps;
    }

    public int getWalkActivedTime() {
        return walkActivedTime;
    }

    public float getWalkCalorie() {
        return walkCalorie;
    }

    public double getWalkDistance() {
        return walkDistance;
    }

    public int getWalkSteps() {
        return walkSteps;
    }

    public void setActivedTime(int activedTime) {
        this.activedTime = activedTime;
    }

    public void setCalorie(float calorie) {
        this.calorie = calorie;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setKilo(int kilo) {
        this.kilo = kilo;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setSteps(int steps) {
        this.steps = steps;
    }

    public void setWalkActivedTime(int walkActivedTime) {
        this.walkActivedTime = walkActivedTime;
    }

    public void setWalkCalorie(float walkCalorie) {
        this.walkCalorie = walkCalorie;
    }

    public void setWalkDistance(double walkDistance) {
        this.walkDistance = walkDistance;
    }

    public void setWalkSteps(int walkSteps) {
        this.walkSteps = walkSteps;
    }
}
