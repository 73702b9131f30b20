/*
 * Maps rows of the ActiveAndroid "tasks" table, each with an integer key, a start time, free text,
 * and display state, and offers lookup by key.
 */
package mobi.ixvaren.app.pedometer.sqlite;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

@Table(name = "tasks")
public class Task extends Model {
    @Column(name = "key")
    public int key;
    @Column(name = "start_at")
    public long startAt;
    @Column(name = "extraData")
    public String extraData;
    @Column(name = "showed")
    public boolean showed = false;
    @Column(name = "closed")
    public boolean closed = false;
    @Column(name = "closedCount")
    public int closedCount = 0;

    /**
     * Runs a single-row select on the key column; if several rows share the key, only one is
     * returned, with no ordering applied.
     */
    public static Task whereKey(int key){
        return new Select().from(Task.class).where("key=?",key).executeSingle();
    }



}
