/*
 * Holds the user's profile and app preferences as one settings row, cached in a static instance
 * that getInstance loads or creates and save replaces; extra values are kept as text in extraData
 * and read through getExtraData2.
 */
package mobi.ixvaren.app.pedometer.sqlite;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import mobi.ixvaren.app.pedometer.beans.extra.SettingExtraData;
import mobi.ixvaren.app.pedometer.utils.SqlColumnMigrator;

@Table(name = "settings")
public class Setting extends Model {
    public static final int DEFAULT_SENSOR=80;
    public static final int DEFAULT_TARGET=10000;
    public static final int DEFAULT_HEIGHT=170;
    public static final float DEFAULT_WEIGHT=60f;
    public static final int MIN_SENSOR=50;
    public static final int MAX_SENSOR=110;
    @Column(name="gender")
    public int gender=-1;
    @Column(name = "age_year")
    public int age_year=-1;
    @Column(name = "height")
    public int height=DEFAULT_HEIGHT;
    @Column(name="weight")
    public float weight=DEFAULT_WEIGHT;
    @Column(name="stride")
    public int stride;
    @Column(name="target")
    public int target;
    @Column(name="sensor")
    public int sensor;
    @Column(name="rating")
    public float rating;
    @Column(name="weather")
    public boolean weather=true;
    @Column(name="importWjb")
    public boolean importWjb=false;
    @Column(name="extraData")
    public String extraData;

    private static Setting instance;
    /**
     * Queries the first row when nothing is cached or reload is true; if the table is empty it
     * saves and caches a new row with default height, weight, sensor and target, while gender and
     * age_year stay -1.
     */
    public static Setting getInstance(boolean reload){
        if(instance==null || reload) {
            instance = new Select().from(Setting.class).limit(1).executeSingle();
        }
        if(instance==null){
            instance=new Setting();
            instance.height=DEFAULT_HEIGHT;
            instance.weight=DEFAULT_WEIGHT;
            instance.sensor=DEFAULT_SENSOR;
            instance.target=DEFAULT_TARGET;
            SqlColumnMigrator.saveWithRetry(instance,0);
        }
        return instance;
    }
    /**
     * Persists the given object and makes it the cached instance, so later getInstance(false)
     * calls return it.
     */
    public static Setting save(Setting setting){
        SqlColumnMigrator.saveWithRetry(setting,0);
        instance=setting;
        return setting;
    }
    /**
     * Parses extraData into a new SettingExtraData on each call; changes to the returned object do
     * not alter extraData through this method.
     */
    public SettingExtraData getExtraData2(){
        SettingExtraData settingExtraData=new SettingExtraData();
        settingExtraData.parse(this.extraData);
        return settingExtraData;
    }
}
