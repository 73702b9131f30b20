/*
 * Saves ActiveAndroid models and repairs tables that lack a column the model writes. tableNames
 * maps each supported model class to its table, and saveWithRetry looks the table up and calls
 * save. When SQLite reports "no such column", it parses the column name from the message, adds it
 * as a TEXT column with ALTER TABLE and tries again. Unsupported classes are not saved at all. Any
 * other SQLite error, or one that persists past the retry limit, is rethrown.
 */
package mobi.ixvaren.app.pedometer.utils;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.support.v4.util.ArrayMap;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;

import java.util.Map;

import mobi.ixvaren.app.pedometer.sqlite.Achievement;
import mobi.ixvaren.app.pedometer.sqlite.CityTrack;
import mobi.ixvaren.app.pedometer.sqlite.DailyExtra;
import mobi.ixvaren.app.pedometer.sqlite.DailyFood;
import mobi.ixvaren.app.pedometer.sqlite.DailyLog;
import mobi.ixvaren.app.pedometer.sqlite.FavoriteFood;
import mobi.ixvaren.app.pedometer.sqlite.Feed;
import mobi.ixvaren.app.pedometer.sqlite.GpsLocation;
import mobi.ixvaren.app.pedometer.sqlite.HealthTest;
import mobi.ixvaren.app.pedometer.sqlite.HeartEquipment;
import mobi.ixvaren.app.pedometer.sqlite.HourLog;
import mobi.ixvaren.app.pedometer.sqlite.Medal;
import mobi.ixvaren.app.pedometer.sqlite.Media;
import mobi.ixvaren.app.pedometer.sqlite.Photo;
import mobi.ixvaren.app.pedometer.sqlite.Pop;
import mobi.ixvaren.app.pedometer.sqlite.Setting;
import mobi.ixvaren.app.pedometer.sqlite.Skin;
import mobi.ixvaren.app.pedometer.sqlite.Task;
import mobi.ixvaren.app.pedometer.sqlite.TrackLog;
import mobi.ixvaren.app.pedometer.sqlite.Upload;
import mobi.ixvaren.app.pedometer.sqlite.Weather;
import mobi.ixvaren.app.pedometer.sqlite.WeightLog;

public class SqlColumnMigrator {
    /**
     * Names must match the tables the models write to, since addColumn alters exactly this name. A
     * class absent here makes saveWithRetry return without saving.
     */
    private static Map<Class,String> tableNames = new ArrayMap<Class,String>();
    static {
        tableNames.put(Achievement.class,"achievements");
        tableNames.put(DailyExtra.class,"daily_extras");
        tableNames.put(DailyFood.class,"daily_foods");
        tableNames.put(DailyLog.class,"daily_logs");
        tableNames.put(FavoriteFood.class,"favorite_foods");
        tableNames.put(Feed.class,"feeds");
        tableNames.put(GpsLocation.class,"gps_locations");
        tableNames.put(HealthTest.class,"health_tests");
        tableNames.put(HeartEquipment.class,"health_equipments");
        tableNames.put(HourLog.class,"hour_logs");
        tableNames.put(Medal.class,"medals");
        tableNames.put(Media.class,"medias");
        tableNames.put(Photo.class,"photoes");
        tableNames.put(Pop.class,"pops");
        tableNames.put(Setting.class,"settings");
        tableNames.put(Skin.class,"skins");
        tableNames.put(Task.class,"tasks");
        tableNames.put(TrackLog.class,"track_logs");
        tableNames.put(Upload.class,"uploads");
        tableNames.put(Weather.class,"Weather");
        tableNames.put(WeightLog.class,"weight_logs");
        tableNames.put(CityTrack.class,"city_tracks");
    }
    private static void addColumn(String tableName,String columnName) {
        if(columnName!=null) {
            SQLiteDatabase db = ActiveAndroid.getDatabase();
            // Every added column is typed TEXT, whatever the model field's type.
            db.execSQL("ALTER TABLE " +tableName+" ADD column " + columnName + " TEXT");
        }
    }

    /**
     * Returns the trimmed text between "no such column:" and the first "(code 1" marker after it,
     * or else the first "(Sqlite code 1" marker after it. For example, "no such column: steps
     * (code 1)" gives "steps". Returns null when the prefix is missing or no marker follows it.
     */
    private static String extractMissingColumn(String err) {
        String code = "(code 1";
        String micode = "(Sqlite code 1";
        String column = null;
        String prefix ="no such column:";
        int colPos = err.indexOf(prefix);
        if(colPos < 0) return column;
        colPos += prefix.length();
        int codePos = err.indexOf(code);
        if(codePos > 0 && codePos > colPos) return err.substring(colPos, codePos).trim();
        codePos = err.indexOf(micode);
        if(codePos > 0 && codePos > colPos) return err.substring(colPos, codePos).trim();

        return column;
    }

    public static void saveWithRetry(Model model,int retry) {
        String tableName = tableNames.get(model.getClass());
        if(tableName==null) return; //不支持
        try {
            model.save();
        }catch (SQLiteException ex){
            String msg = ex.getMessage();
            String column = msg == null ? null : extractMissingColumn(msg);
            // The retry count starts from the caller's value. Starting at 0 allows five save
            // attempts and up to four added columns, and the fifth failure is rethrown.
            if(column == null || (retry + 1) >= 5) throw ex;
            addColumn(tableName,column);
            // Each recursion level handles one missing column, so a model missing several columns
            // gets one ALTER per attempt.
            saveWithRetry(model,retry + 1);
        }
    }

}
