/*
 * Stores each reached step milestone as a row of achievements, with its distance, calories, an
 * optional GPS location and free text. The two static queries read these rows back, either in
 * insertion order or by step count.
 */
package mobi.ixvaren.app.pedometer.sqlite;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.List;

@Table(name = "achievements")
public class Achievement extends Model {
    @Column(name = "achieved_at")
    public long achievedAt;
    @Column(name = "steps")
    public int steps;
    @Column(name = "distance")
    public double distance;
    @Column(name = "calorie")
    public double calorie;
    /**
     * The referenced GPS location is stored as that row's id.
     */
    @Column(name = "gpslocation_id")
    public GpsLocation gpsLocation;
    @Column(name = "extra")
    public String extra;

    public static List<Achievement> all() {
        return new Select().from(Achievement.class).orderBy("id").execute();
    }

    public static Achievement getAchievement(int steps) {
        // The count is bound as text, and the query returns null when no row has that step count.
        return new Select().from(Achievement.class).where("steps=?", "" + steps).executeSingle();
    }
}
