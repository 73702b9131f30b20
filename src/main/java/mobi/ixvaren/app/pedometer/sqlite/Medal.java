/*
 * Counts on how many distinct days each named medal was awarded, in the medals table with one row
 * per name.
 */
package mobi.ixvaren.app.pedometer.sqlite;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import mobi.ixvaren.app.pedometer.utils.DateUtils;
import mobi.ixvaren.app.pedometer.utils.FormatUtils;
import mobi.ixvaren.app.pedometer.utils.SqlColumnMigrator;

@Table(name = "medals")
public class Medal extends Model {
    @Column(name = "name")
    public String name;
    @Column(name = "lastDate")
    public int lastDate;
    @Column(name = "extra")
    public String extra;


    @Column(name = "amount")
    public int amount;
    /**
     * Finds or creates the medal by name and increments amount only when today's date number
     * differs from lastDate, so repeated awards on one day return the row unchanged and unsaved; a
     * new medal starts with lastDate 0, so its first call saves amount 1.
     */
    public static Medal add(String medalName){
        int dateInt = Integer.parseInt(FormatUtils.formatDateWithPattern(DateUtils.now(),  "yyyMMdd"));
        Medal medal = new Select().from(Medal.class)
                .where("name=?", medalName).executeSingle();
        if(medal == null) {
            medal=new Medal();
            medal.name = medalName;
        }
        if(dateInt!=medal.lastDate) {
            medal.lastDate = dateInt;
            medal.amount++;
            SqlColumnMigrator.saveWithRetry(medal,0);
        }
        return medal;
    }
}
