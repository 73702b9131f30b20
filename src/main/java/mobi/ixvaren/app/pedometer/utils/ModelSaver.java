/*
 * Saves ActiveAndroid models and repairs tables that lack a column the model writes. When a save
 * fails with a SQLite "no such column" error, the column name is parsed from the message, added to
 * the model's table as TEXT, and the save is tried again. Table names come from a fixed
 * class-to-table map, so only the classes listed there are handled.
 */
package mobi.ixvaren.app.pedometer.utils;

import android.database.sqlite.SQLiteException;
import android.support.v4.util.ArrayMap;
import android.util.Log;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;

import java.util.Map;

import mobi.ixvaren.app.pedometer.sqlite.Achievement;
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

/**
 * 处理存储，如果数据库升级不及时，则补充缺失的列后重试。
 *
 */
public class ModelSaver {

    /**
     * 数据表名称
     */
    private static Map<Class, String> modelTableNames = new ArrayMap<Class, String>();

    static {
        // Keys are exact model classes; a model whose class is not here is never saved by
        // saveWithRetry.
        modelTableNames.put(Achievement.class,"achievements");
        modelTableNames.put(DailyExtra.class,"daily_extras");
        modelTableNames.put(DailyFood.class,"daily_foods");
        modelTableNames.put(DailyLog.class,"daily_logs");
        modelTableNames.put(FavoriteFood.class,"favorite_foods");
        modelTableNames.put(Feed.class,"feeds");
        modelTableNames.put(GpsLocation.class,"gps_locations");
        modelTableNames.put(HealthTest.class,"health_tests");
        modelTableNames.put(HeartEquipment.class,"health_equipments");
        modelTableNames.put(HourLog.class,"hour_logs");
        modelTableNames.put(Medal.class,"medals");
        modelTableNames.put(Media.class,"medias");
        modelTableNames.put(Photo.class,"photoes");
        modelTableNames.put(Pop.class,"pops");
        modelTableNames.put(Setting.class,"settings");
        modelTableNames.put(Skin.class,"skins");
        modelTableNames.put(Task.class,"tasks");
        modelTableNames.put(TrackLog.class,"track_logs");
        modelTableNames.put(Upload.class,"uploads");
        modelTableNames.put(Weather.class,"Weather");
        modelTableNames.put(WeightLog.class,"weight_logs");
    }

    /**
     * 存储数据，如果数据库升级不及时，则补充缺失的列后重试，最多重试到第5次。
     * @param model
     * @param retries 已重试次数
     */
    public static void saveWithRetry(Model model, int retries){
        // Callers start at 0, so there are at most six save attempts, each fixing one column;
        // after the sixth failure the method returns without saving and without an error.
        if(retries > 5){
            return;
        }
        String tableName = modelTableNames.get(model.getClass());
        if(tableName == null){
            return;
        }
        try {
            model.save();
        }catch (SQLiteException e){
            // Only SQLiteException is caught; any other exception, or a message that names no
            // missing column, reaches the caller.
            String column = e.getMessage() != null ? extractMissingColumn(e.getMessage()) : null;
            if(column == null){
                throw e;
            }
            addColumn(tableName, column);
            // Each pass adds one column, so a model missing several columns needs several passes.
            saveWithRetry(model, retries + 1);
        }

    }

    /**
     * 提取缺失的列。示例 {@code no such column: cherry (code 1): , while compiling: INSERT INTO fruits(banana,apple) VALUES(?,?) }
     * @return 缺失的列名，无法提取时为 null
     */
    private static String extractMissingColumn(String message){
        // For "no such column: cherry (code 1): ..." the start is just after the colon, the end is
        // the first "(code 1)", and trimming " cherry " gives "cherry".
        String no_such_column = "no such column:";
        String column = null;
        int fromIndex = message.indexOf(no_such_column);
        if(fromIndex >= 0){
            int startIndex = fromIndex + no_such_column.length();
            String code1 = "(code 1)";
            int endIndex = message.indexOf(code1);
            if(endIndex > 0 && endIndex > startIndex){
                column = message.substring(startIndex, endIndex).trim();
            }
        }
        return column;
    }

    /**
     * 增加缺失的列。
     * @param column
     */
    private static void addColumn(String tableName, String column){
        Log.w("ModelSaveWrapper",tableName + " " + column);
        if(column != null){
            // Every added column has type TEXT, whatever the model field's type.
            ActiveAndroid.getDatabase().execSQL("ALTER TABLE " + tableName + " ADD column " + column + " TEXT");
        }
    }


}
