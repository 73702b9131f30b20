/*
 * Keeps hourly activity totals per log date: steps, distance, active time and calories, plus a
 * separate walking-only set. Each hour row is linked to its parent daily log.
 */
package mobi.ixvaren.app.pedometer.sqlite;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "hour_logs")
public class HourLog extends Model {
    @Column(index = true, name = "log_date")
    public int logDate;
    /**
     * The hour is kept as a string, so lookups have to compare it as text, unlike the integer log
     * date.
     */
    @Column(index = true, name = "hour")
    public String hour;
    @Column(name = "steps")
    public long steps;
    @Column(name = "distance")
    public double distance;
    @Column(name = "actived_time")
    public long activedTime;
    @Column(name = "calorie")
    public float calorie;
    @Column(name = "walkSteps")
    public int walkSteps;
    @Column(name = "walkDistance")
    public double walkDistance;
    @Column(name = "walk_actived_time")
    public long walkActivedTime;
    @Column(name = "walkCalorie")
    public float walkCalorie;
    @Column(name = "extra")
    public String extra;

    /**
     * The daily log is stored as its row id, so that log needs saving before this row.
     */
    @Column(name = "daily_log_id")
    public DailyLog dailyLog;
}
