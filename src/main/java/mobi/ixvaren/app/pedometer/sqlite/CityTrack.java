/*
 * ActiveAndroid row in city_tracks recording a province and city with distance, steps, calorie and
 * active time, a coordinate pair, creation and update timestamps, a customed flag and free-form
 * extra text; every public field is a column.
 */
package mobi.ixvaren.app.pedometer.sqlite;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "city_tracks")
public class CityTrack extends Model {
    @Column(name = "province")
    public String province;
    @Column(name = "extra")
    public String extra;
    @Column(name = "city")
    public String city;
    @Column(name = "actived_time")
    public long activedTime;
    @Column(name = "distance")
    public double distance;

    @Column(name = "latitude")
    public double latitude;
    @Column(name = "longitude")
    public double longitude;
    @Column(name="create_at")
    public long createAt;
    @Column(name="update_at")
    public long updateAt;
    @Column(name="steps")
    public int steps;
    @Column(name="calorie")
    public double calorie;
    @Column(name = "customed")
    public boolean customed;
}
