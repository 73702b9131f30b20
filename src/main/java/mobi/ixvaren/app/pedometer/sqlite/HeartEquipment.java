/*
 * Stores health equipment entries by indexed name and address, with an int n and free text, and
 * has no lookup helpers.
 */
package mobi.ixvaren.app.pedometer.sqlite;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "health_equipments")
public class HeartEquipment extends Model {
    @Column(index = true, name = "name")
    public String name;
    @Column(index = true, name = "addr")
    public String addr;
    @Column(name = "n")
    public int n;
    @Column(name = "extra")
    public String extra;
}
