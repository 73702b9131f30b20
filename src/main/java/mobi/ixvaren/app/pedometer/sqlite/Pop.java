/*
 * Maps each row of the ActiveAndroid "pops" table to one object: a text key, two integer codes,
 * and a creation timestamp.
 */
package mobi.ixvaren.app.pedometer.sqlite;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.util.Date;

@Table(name = "pops")
public class Pop extends Model {

    @Column(name = "key")
    public String key;
    @Column(name = "act")
    public int act;
    @Column(name = "type")
    public int type;
    @Column(name = "create_at")
    public Date createAt;


}
