/*
 * Holds per-day extra values keyed by an indexed integer log date, and has no query helpers, so
 * callers look rows up themselves.
 */
package mobi.ixvaren.app.pedometer.sqlite;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "daily_extras")
public class DailyExtra extends Model {
    @Column(index = true, name = "log_date")
    public int logDate;
    @Column(name = "bm")
    public int bm;//步幅
    @Column(name = "week_sport_index")
    public float weekSportIndex;//周运动指数
    @Column(name = "extra_data")
    public String extraData;
}
