/*
 * Records food eaten on a log date with its name, type, weight, hour and calories. The static
 * finder fetches the entry matching a date, name and type.
 */
package mobi.ixvaren.app.pedometer.sqlite;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

@Table(name = "daily_foods")
public class DailyFood extends Model {
    @Column(index = true, name = "log_date")
    public int logDate;
    @Column(index = true, name = "name")
    public String name;
    @Column(name = "type")
    public int type;
    @Column(name = "food_calorie")
    public int foodCalorie;
    @Column(name = "weight")
    public int weight;
    @Column(name = "at_hour")
    public int atHour;
    @Column(name = "calorie")
    public int calorie;
    @Column(name = "extra")
    public String extra;

    /**
     * All three values must match, and null comes back when none do. No unique constraint covers
     * the three columns together, so if several rows share them only one is returned.
     */
    public static DailyFood findDailyFood(int logdate, String name, int type) {
        return new Select().from(DailyFood.class).where("log_date=? and name=? and type=?",
                logdate, name, type).executeSingle();
    }

}
