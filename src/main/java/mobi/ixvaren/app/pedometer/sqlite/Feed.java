/*
 * Stores feed entries indexed by an integer rid, each with a time, a text payload and an answered
 * flag.
 */
package mobi.ixvaren.app.pedometer.sqlite;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "feeds")
public class Feed extends Model {
    @Column(index = true, name = "rid")
    public int rid;
    @Column(name = "feed_time")
    public long feedTime;
    /**
     * New rows start at 0 until this is set.
     */
    @Column(name = "is_answer")
    public int isAnswer = 0;
    @Column(name = "data")
    public String content;
}
