/*
 * ActiveAndroid entity for the sport_logs table, holding one workout record: its date and time, an
 * int sport code, active time, beat count, calorie total, and maximum and minimum bpm, plus a free
 * extra string.
 */
package mobi.ixvaren.app.pedometer.sqlite;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "sport_logs")
public class SportLog extends Model {
    public static final int ROPE = 0;
    @Column(name = "log_date")
    public int logDate;
    @Column(name = "log_time")
    public long logTime;
    @Column(name = "sport")
    public int sport;
    @Column(name = "actived_time")
    public int activedTime;
    @Column(name = "beats")
    public int beats;
    @Column(name = "calorie")
    public float calorie;
    @Column(name = "max_bpm")
    public int maxBpm;
    @Column(name = "min_bpm")
    public int minBpm;
    @Column(name = "extra")
    public String extra;
}
