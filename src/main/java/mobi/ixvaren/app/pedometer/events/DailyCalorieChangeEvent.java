package mobi.ixvaren.app.pedometer.events;

/**
 * The food log of one day changed; month is 1-based.
 */
public class DailyCalorieChangeEvent {
    public int year;
    public int month;
    public int day;

    public DailyCalorieChangeEvent(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }
}
