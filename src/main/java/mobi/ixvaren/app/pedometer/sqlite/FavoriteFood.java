/*
 * Keeps favourite foods keyed by an indexed name, each with a calorie value, a counter and free
 * text. findByName fetches one row by its exact name.
 */
package mobi.ixvaren.app.pedometer.sqlite;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

@Table(name = "favorite_foods")
public class FavoriteFood extends Model {
    @Column(index = true, name = "name")
    public String name;
    @Column(name = "calorie")
    public int calorie;
    @Column(name = "counter")
    public int counter;
    @Column(name = "extra")
    public String extra;

    /**
     * Returns null when no row has the name; the name column is not unique, so duplicates yield a
     * single row.
     */
    public static FavoriteFood findByName(String name) {
        return new Select().from(FavoriteFood.class).where("name=?", name).executeSingle();
    }
}
