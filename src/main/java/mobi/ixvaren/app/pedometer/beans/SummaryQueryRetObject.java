/*
 * Holds aggregate totals for steps, distance, calories and active time, with the walking figures
 * kept apart from the overall ones. Everything is fixed at construction except id and the start
 * and end weights, which have setters.
 */
package mobi.ixvaren.app.pedometer.beans;

public class SummaryQueryRetObject {
	/**
	 * id, startWeight and endWeight are not constructor arguments, so they stay 0 until their
	 * setters run.
	 */
	private int id;
    private float startWeight;
    private float endWeight;
    private int target;
    private int steps;
    private int walkSteps;
    private double walkDistance;
    private float walkCalorie;
    private int days;
    private double distance;
    private float calorie;
    private int activedTime;
    private int walkActivedTime;
    private String logDate;
    /**
     * Returns a new instance on each call, with every number zero and logDate set to "". id and
     * both weights also stay 0.
     */
    public static SummaryQueryRetObject EmptyInstance(){
    
    	return new SummaryQueryRetObject(0,0,0,0,0,0,0,0,0,0,"");
    }
    /**
     * Arguments are positional and several share a type, so swapping steps and walkSteps, or
     * distance and walkDistance, still compiles. Keep this order: target, steps, walk steps, walk
     * distance, walk calorie, days, distance, calorie, active time, walk active time, date.
     */
    public SummaryQueryRetObject(int target, int steps,int walkSteps,double walkDistance,float walkCalorie, int days,
            double distance, float calorie, int activedTime,int walkActivedTime, String logDate) {
        this.target = target;
        this.steps = steps;
        this.days = days;
        this.distance = distance;
        this.calorie = calorie;
        this.logDate = logDate;
        this.walkSteps = walkSteps;
        this.walkDistance = walkDistance;
        this.walkCalorie = walkCalorie;
        this.activedTime = activedTime;
        this.walkActivedTime = walkActivedTime;
    }
    public int getActivedTime() {
        return activedTime;
    }

    public float getCalorie() {
        return calorie;
    }

    public int getDays() {
        return days;
    }

    public double getDistance() {
        return distance;
    }

    public float getEndWeight() {
        return endWeight;
    }

    public int getId() {
		return id;
	}

	public String getLogDate() {
        return this.logDate;
    }

    public float getStartWeight() {
        return startWeight;
    }

    public int getSteps() {
        return steps;
    }

    public int getTarget() {
        return target;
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
    public void setEndWeight(float endWeight) {
        this.endWeight = endWeight;
    }

    public void setId(int id) {
		this.id = id;
	}

	public void setStartWeight(float startWeight) {
        this.startWeight = startWeight;
    }
}
