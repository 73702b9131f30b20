/*
 * ActiveAndroid entity for the skins table, one row per skin, keyed uniquely by its package. The
 * current_day_or_night column marks the active day skin with 0 and the active night skin with 1.
 * isDay and isNight read that flag on an instance, while the static finders query the table for
 * the marked row or for a file or package match.
 */
package mobi.ixvaren.app.pedometer.sqlite;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

@Table(name = "skins")
public class Skin extends Model {

    public static final int SKIN_DAY = 0;
    public static final int SKIN_NIGHT = 1;

    @Column(index = true, name = "name")
    public String name;
    @Column(name = "desc")
    public String desc;
    @Column(index = true, name = "skin_file")
    public String skinFile;
    @Column(index = true, name = "skin_package", unique = true)
    public String skinPackage = "";
    @Column(name = "revision")
    public int revision;
    @Column(name = "external")
    public boolean external;
    @Column(index = true, name = "create_at")
    public long createAt;
    @Column(name = "data")
    public String data;
    @Column(name = "downloads")
    public int downloads;
    @Column(name = "extra")
    public String extra;
    @Column(name = "is_owner")
    public boolean isOwner;
    /**
     * Defaults to -1, which makes both isDay and isNight return false.
     */
    @Column(name = "current_day_or_night")
    public int currentDayOrNight = -1;
    /**
     * These three fields have no column annotation, so they live only on the instance and are
     * never saved.
     */
    public int remoteRevision;
    public int zanCount;
    public int commentCount;

    public boolean isDay() {
        return currentDayOrNight == 0;
    }

    public boolean isNight() {
        return currentDayOrNight == 1;
    }

    /**
     * 获取当前的皮肤
     */
    public static Skin currentDaySkin() {
        // executeSingle returns the first row with the flag set, or null when no skin is marked.
        return new Select().from(Skin.class).where("current_day_or_night =?", 0).executeSingle();
    }

    /**
     * 获取当前的夜间皮肤
     */
    public static Skin currentNightSkin() {
        return new Select().from(Skin.class).where("current_day_or_night =?", 1).executeSingle();
    }

    public static Skin findSkinByFile(String s) {
        return new Select().from(Skin.class).where("skin_file = ?", s).executeSingle();
    }

    public static Skin findSkinByPackage(String s) {
        return new Select().from(Skin.class).where("skin_package = ?", s).executeSingle();
    }

}
