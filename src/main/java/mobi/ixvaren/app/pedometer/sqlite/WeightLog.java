/*
 * ActiveAndroid entity for weight entries in weight_logs, each a weight with its creation time in
 * milliseconds. The static queries list all entries in an order the caller gives, or find the
 * latest entry at or before a time. compareTo orders entries by calendar day.
 */
package mobi.ixvaren.app.pedometer.sqlite;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.From;
import com.activeandroid.query.Select;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import mobi.ixvaren.app.pedometer.utils.DateUtils;

@Table(name = "weight_logs")
public class WeightLog extends Model implements Comparable {
    @Column(name = "weight")
    public float weight;
    @Column(name = "create_at")
    public long createAt;
    @Column(name = "extraData")
    public String extraData;
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyMMdd");

    public static List<WeightLog> all(String order) {
        // The order string is passed straight into the ORDER BY clause, for example "create_at
        // desc".
        From s = new Select().from(WeightLog.class).orderBy(order);
        return s.execute();
    }

    public static WeightLog lastWeight(Date d) {
        // Filtering on create_at<=? and sorting descending makes the first row the newest entry
        // not later than d.
        From s = new Select().from(WeightLog.class)
                .where("create_at<=?", d.getTime())
                .orderBy("create_at desc");
        return (WeightLog) s.executeSingle();
    }

    @Override
    public int compareTo(Object another) {
        WeightLog other = (WeightLog) another;
        // Both times are reduced to a day number, so two entries from the same day compare as
        // equal whatever their hours.
        long i1 = Integer.parseInt(dateFormat.format(DateUtils.toDate(createAt)));
        long i2 = Integer.parseInt(dateFormat.format(DateUtils.toDate(other.createAt)));
        if (i1 == i2) {
            return 0;
        }
        return i1 < i2 ? -1 : 1;
    }
}
