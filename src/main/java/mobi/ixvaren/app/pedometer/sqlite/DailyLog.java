/*
 * Persists one day's totals in daily_logs, keyed by an integer logDate in the yyyyMMdd form that
 * yesterday() parses. Related rows are reached two ways: HourLog and TrackLog through daily_log_id
 * matched to this row's id, DailyExtra and Weather through logDate.
 */
package mobi.ixvaren.app.pedometer.sqlite;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.Date;
import java.util.List;

import mobi.ixvaren.app.pedometer.utils.DateUtils;
import mobi.ixvaren.app.pedometer.utils.SqlColumnMigrator;

@Table(name = "daily_logs")
public class DailyLog extends Model {
    @Column(name = "steps")
    public int steps;
    @Column(name = "log_date", index = true)
    public int logDate;

    @Column(name = "distance")
    public double distance;
    @Column(name = "target")
    public int target;
    @Column(name="calorie")
    public float calorie;
    @Column(name="actived_time")
    public int activedTime;
    @Column(name="walk_actived_time")
    public int walkActivedTime;
    @Column(name="walkSteps")
    public int walkSteps;
    @Column(name="walkCalorie")
    public float walkCalorie;
    @Column(name = "walkDistance")
    public double walkDistance;

    public static List<DailyLog> all(){
        return new Select().from(DailyLog.class).execute();
    }
    /**
     * Returns null when no row has that date; executeSingle yields only one row even if several
     * match.
     */
    public static DailyLog whereDate(String date){
        return new Select().from(DailyLog.class).where("log_date=?",date).executeSingle();
    }
    /**
     * Looks up the DailyExtra with the same logDate and, when none exists, creates, saves and
     * returns a new one, so the result is never null.
     */
    public DailyExtra dailyExtra(){
        DailyExtra dailyExtra= (DailyExtra) new Select().from(DailyExtra.class)
                .where("log_date=?",this.logDate)
                .executeSingle();
        if(dailyExtra==null){
            dailyExtra=new DailyExtra();
            dailyExtra.logDate=this.logDate;
            SqlColumnMigrator.saveWithRetry(dailyExtra,0);
        }
        return dailyExtra;
    }
    public Weather dailyWeather(){
        return Weather.findWeather(this.logDate);
    }


    /**
     * Returns this day's track logs whose entity_name differs from name, in id order.
     */
    public List<TrackLog> historyTrackLogsByEntityName(String name) {
        return new Select().from(TrackLog.class)
                .where("daily_log_id=? and entity_name!=?",this.getId(),name)
                .orderBy("id")
                .execute();
    }
    public List<HourLog> hourLogs() {
        return new Select().from(HourLog.class)
                .where("daily_log_id=?",this.getId())
                .execute();
    }
    /**
     * Same as hourLogs but keeps only hours with at least one step.
     */
    public List<HourLog> hourLogsNotEmpty() {
        return new Select().from(HourLog.class)
                .where("daily_log_id=? and steps>0",this.getId())
                .execute();
    }

    public List<TrackLog> trackLogs() {
        return new Select().from(TrackLog.class)
                .where("daily_log_id=?",this.getId())
                .execute();
    }
    /**
     * Parses logDate as yyyyMMdd, steps back one day with date arithmetic and looks that date up,
     * so the first of a month maps to the last day of the previous month. Returns null on a parse
     * error or when that day has no row.
     */
    public DailyLog yesterday() {
        DailyLog yesterday = null;
        try {
            //提取前一天的日志
            Date that = DateUtils.parseDate(String.valueOf(logDate), "yyyyMMdd");
            that = DateUtils.addDays(that, -1);
            String yesterdayStr = DateUtils.format(that, "yyyyMMdd");
            yesterday = DailyLog.whereDate(yesterdayStr);
        } catch (Exception e) {
            //ignore
        }
        return yesterday;
    }
}
