/*
 * Gathers the pedometer app's static helpers: ActiveAndroid queries and raw SQL over the daily,
 * hourly, food, weight and track tables, Volley requests to the app server, skin package loading,
 * bitmap capture and decoding, and small UI and settings utilities. Most database and network
 * helpers catch their own exceptions and fall back to zero, an empty list or null, so callers must
 * read those results as "no data", not as errors. Network helpers report through StatusCallback: 1
 * for a response, 0 for a request error and, on some paths, -1 when no network is available. Skin
 * downloads share the static collections downloadTags and downloadingUrls between enqueueDownload,
 * DownloadStatusRelay and the two download-and-show methods.
 */
package mobi.ixvaren.app.pedometer.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import co.lujun.androidtagview.TagContainerLayout;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.activeandroid.query.From;
import com.activeandroid.query.Select;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.StringRequest;
import com.baidu.location.BDLocation;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.prironor.photopicker.PhotoPickerActivity;
import com.prironor.photopicker.VideoPickerActivity;
import com.tencent.tauth.Tencent;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.ref.SoftReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import mobi.ixvaren.app.pedometer.PedoApp;
import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.ad.AdMaterialCache;
import mobi.ixvaren.app.pedometer.beans.AppUserBean;
import mobi.ixvaren.app.pedometer.beans.CommentBean;
import mobi.ixvaren.app.pedometer.beans.DialogVariable;
import mobi.ixvaren.app.pedometer.beans.MedalObject;
import mobi.ixvaren.app.pedometer.beans.extra.SettingExtraData;
import mobi.ixvaren.app.pedometer.beans.SkinData;
import mobi.ixvaren.app.pedometer.beans.SkinInfo;
import mobi.ixvaren.app.pedometer.beans.SummaryQueryRetObject;
import mobi.ixvaren.app.pedometer.beans.TrackData;
import mobi.ixvaren.app.pedometer.beans.TravelUploadDataStruct;
import mobi.ixvaren.app.pedometer.beans.WbJsonObject;
import mobi.ixvaren.app.pedometer.controls.SkinPreviewControl;
import mobi.ixvaren.app.pedometer.controls.ring.SurfaceRingView;
import mobi.ixvaren.app.pedometer.core.MealLabels;
import mobi.ixvaren.app.pedometer.events.DateUpdateEvent;
import mobi.ixvaren.app.pedometer.image.BitmapMemoryCache;
import mobi.ixvaren.app.pedometer.image2.DownloadListener;
import mobi.ixvaren.app.pedometer.image2.ImageCache;
import mobi.ixvaren.app.pedometer.image2.ImageDownloader;
import mobi.ixvaren.app.pedometer.phone.PhoneFactory;
import mobi.ixvaren.app.pedometer.sqlite.DailyExtra;
import mobi.ixvaren.app.pedometer.sqlite.DailyFood;
import mobi.ixvaren.app.pedometer.sqlite.DailyLog;
import mobi.ixvaren.app.pedometer.sqlite.GpsLocation;
import mobi.ixvaren.app.pedometer.sqlite.HealthTest;
import mobi.ixvaren.app.pedometer.sqlite.HourLog;
import mobi.ixvaren.app.pedometer.sqlite.Photo;
import mobi.ixvaren.app.pedometer.sqlite.Setting;
import mobi.ixvaren.app.pedometer.sqlite.Skin;
import mobi.ixvaren.app.pedometer.sqlite.TrackLog;
import mobi.ixvaren.app.pedometer.sqlite.WeightLog;
import mobi.ixvaren.app.pedometer.ui.FeedActivity;
import mobi.ixvaren.app.pedometer.ui.SkinCommentActivity;
import mobi.ixvaren.app.pedometer.ui.SkinPreviewActivity;
import mobi.ixvaren.app.pedometer.ui.SocialLoginActivity;
import mobi.ixvaren.app.pedometer.ui.TravelCommentDetailActivity;
import mobi.ixvaren.app.pedometer.ui.TravelRemoteDetailActivity;
import mobi.ixvaren.app.pedometer.ui.UserHomeActivity;
import mobi.ixvaren.app.pedometer.ui.WallActivity;
import mobi.ixvaren.app.pedometer.ui.controllers.ActionTask;
import mobi.ixvaren.app.pedometer.ui.controllers.StatusListener;
import org.greenrobot.eventbus.EventBus;

/**
 * 计步器项目自用函数
 */
public class PedometerUtils {

    /**
     * Formats a day as the eight-digit yyyyMMdd text that the log_date columns hold. It is used
     * both to build and to parse those keys, so parsing a formatted day gives back the same day.
     */
    private static final SimpleDateFormat dayFormat = new SimpleDateFormat("yyyyMMdd");
    private static final SimpleDateFormat monthFormat = new SimpleDateFormat("yyyyMM");
    /**
     * Unpadded hour pattern, so hours become "0" to "23". getCurrentHourLog uses this text as the
     * hour key of HourLog rows, so changing the pattern would stop it from finding rows saved
     * earlier.
     */
    private static final SimpleDateFormat hourFormat = new SimpleDateFormat(("H"));

    /**
     * Filled lazily by getIconTypeface; because it is public, other code can also read or replace
     * it directly.
     */
    public static Typeface iconTypeface;
    public static final String[] brandNames = new String[]{"Xiaomi", "HUAWEI", "samsung"};
    /**
     * Maps each download id returned by the download manager to the caller's tag (the skin package
     * name). DownloadStatusRelay reads it to tell listeners which item changed and removes the
     * entry when the download completes or fails.
     */
    private static Map<Integer, String> downloadTags = new ArrayMap<>();
    /**
     * URLs of skin downloads in flight. The download-and-show methods check and add entries under
     * the class lock so the same URL is not requested twice; DownloadStatusRelay removes the URL
     * when the download ends either way.
     */
    private static Set<String> downloadingUrls = new HashSet<>();

    /**
     * Loads the icon font from the app assets on first use and reuses it afterwards; the
     * setIconText and setIconTextRes helpers rely on it so that glyph strings render as icons.
     */
    public static Typeface getIconTypeface() {
        if (iconTypeface == null) {
            iconTypeface = Typeface.createFromAsset(PedoApp.getInstance().getAssets(), "iconfont.ttf");
        }
        return iconTypeface;
    }

    /**
     * Looks up the row for today's yyyyMMdd date. Any exception is swallowed and yields null, the
     * same result as a missing row, so callers cannot tell a failed query from a day with no log.
     */
    public static DailyLog getTodayLog() {

        DailyLog dailyLog = null;
        try {
            dailyLog = DailyLog.whereDate(DateUtils.format(DateUtils.now(), "yyyyMMdd"));
        } catch (Exception e) {
        }
        return dailyLog;
    }

    /**
     * Sorts every daily log by steps descending and keeps the first row; returns 0 when the table
     * is empty or the query fails.
     */
    public static int getMaxSteps() {
        int ret = 0;
        try {
            DailyLog dailylog = new Select().from(DailyLog.class).orderBy("steps desc").limit(1).executeSingle();
            if (dailylog != null) {
                ret = dailylog.steps;
            }
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * Runs the same query as getMaxSteps but returns that row's date as eight-digit text, or null
     * when there is no row or the query fails. The two methods query separately, so a write
     * between the calls can make them describe different days.
     */
    public static String getMaxStepsDate() {
        String ret = null;
        try {
            DailyLog dailylog = new Select().from(DailyLog.class).orderBy("steps desc").limit(1).executeSingle();
            if (dailylog != null) {
                ret = String.valueOf(dailylog.logDate);
            }
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * age_year is subtracted from the current year, so it holds a birth year; 0 means unset and
     * gives a default age of 25. A birth year 30 years back returns 30.
     */
    public static int getAge() {
        Setting setting = Setting.getInstance(false);
        if (setting.age_year == 0) {
            return 25;
        }
        Calendar a = Calendar.getInstance();
        Date b = new Date();
        a.setTime(b);
        int year = a.get(Calendar.YEAR);
        return a.get(Calendar.YEAR) - setting.age_year;
    }

    /**
     * Counts an account as present when the phone object from PhoneFactory reports a non-null
     * name.
     */
    public static boolean hasAccount(Context context) {
        return PhoneFactory.createPhone(context).getName() != null;
    }

    /**
     * Groups the day's food rows by meal type and sums food_calorie per type, giving one DailyFood
     * per type present. A type of 0 or more indexes MealLabels.mealNames to fill the name and a
     * negative type leaves the name null; a type past the end of that array throws, and the catch
     * then returns the rows collected so far.
     */
    public static List<DailyFood> getDailyFoods(String logDate) {
        List<DailyFood> dailyFoods = new ArrayList<>();
        try {
            Cursor cursor = ActiveAndroid.getDatabase().rawQuery("select type, sum(food_calorie) as food_calorie from daily_foods where log_date=? group by type", new String[]{logDate});
            while (cursor.moveToNext()) {
                DailyFood dailyFood = new DailyFood();
                dailyFood.type = cursor.getInt(cursor.getColumnIndex("type"));
                dailyFood.calorie = cursor.getInt(cursor.getColumnIndex("food_calorie"));
                if (dailyFood.type >= 0) {
                    dailyFood.name = MealLabels.mealNames[dailyFood.type];
                }
                dailyFoods.add(dailyFood);
            }
            cursor.close();
        } catch (Exception e) {
        }
        return dailyFoods;
    }

    /**
     * 获取一日饮食摄取热量
     */
    public static int getFoodCalorie(String logDate) {
        // Sums food_calorie over every food row of the given yyyyMMdd day. Failures are swallowed
        // and leave the result at its starting value of 0.
        int ret = 0;
        try {
            Cursor cursor = ActiveAndroid.getDatabase().rawQuery("select sum(food_calorie) as calorie from daily_foods where log_date=? ", new String[]{logDate});
            if (cursor.moveToFirst()) {
                ret = cursor.getInt(cursor.getColumnIndex("calorie"));
            }
            cursor.close();
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * Balance is intake minus burned calories minus the day's stored basal figure bm. Example:
     * 2000 eaten, 350 burned and bm 1500 give 2000 - 350 - 1500 = 150. The intake-minus-burned
     * difference is truncated toward zero before bm is subtracted, and with no daily log for that
     * date the intake alone is returned.
     */
    public static int getCalorieBalance(String logDate) {
        int foodCalorie = getFoodCalorie(logDate) + 0;
        DailyLog dailyLog =  getDailyLog(logDate);
        if(dailyLog != null){
            return (int) (foodCalorie - dailyLog.calorie) - dailyLog.dailyExtra().bm;
        }
        return foodCalorie;
    }

    /**
     * month is zero-based as in Calendar.MONTH, so 1 means February. The day of month is set to 1
     * so that getActualMaximum measures the requested month and not one rolled over from today's
     * day number; a leap year with month 1 returns 29.
     */
    public static int getDaysInMonth(final int year, final int month) {
        Calendar a = Calendar.getInstance();
        a.setTimeInMillis(System.currentTimeMillis());
        a.set(Calendar.YEAR, year);
        a.set(Calendar.MONTH, month);
        a.set(Calendar.DAY_OF_MONTH, 1);
        return a.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    // //////////////////统计功能///////////////////

    public static SummaryQueryRetObject querySummaryAll() {
        // Totals every day with steps>0 into one object. days counts only those days, so averages
        // built from it ignore zero-step days. Any failure leaves zeros, and the final null
        // argument means the result carries no date label.
        int actived_time = 0;
        int walk_actived_time = 0;
        int target = 0;
        int steps = 0;
        int walksteps = 0;
        double distance = 0;
        float calorie = 0f;
        float walkcalorie = 0f;
        double walkdistance = 0;
        int days = 0;
        Cursor cursor = null;
        try {
            cursor = ActiveAndroid.getDatabase().rawQuery(
                    "select sum(target) as target,sum(actived_time) as actived_time,sum(walk_actived_time) as walk_actived_time," +
                            "sum(steps) as steps," +
                            "sum(walkSteps) as walkSteps,sum(walkDistance) as walkDistance,sum(walkCalorie) as walkCalorie," +
                            "sum(distance) as distance,sum(calorie) as calorie,count(*) as days from daily_logs where steps>0",
                    null);
            if (cursor.moveToFirst()) {
                target = cursor.getInt(cursor.getColumnIndex("target"));
                steps = cursor.getInt(cursor.getColumnIndex("steps"));
                distance = cursor.getDouble(cursor.getColumnIndex("distance"));
                calorie = cursor.getFloat(cursor.getColumnIndex("calorie"));
                days = cursor.getInt(cursor.getColumnIndex("days"));
                walksteps = cursor.getInt(cursor.getColumnIndex("walkSteps"));
                walkdistance = cursor.getDouble(cursor.getColumnIndex("walkDistance"));
                walkcalorie = cursor.getFloat(cursor.getColumnIndex("walkCalorie"));
                actived_time = cursor.getInt(cursor.getColumnIndex("actived_time"));
                walk_actived_time = cursor.getInt(cursor.getColumnIndex("walk_actived_time"));
            }
            // The close failure is caught on its own so it cannot discard the values already read.
            try {
                cursor.close();
            } catch (Exception ex) {

            }
        } catch (Exception e) {

        }
        // Built even after a failure, so callers always get an object, possibly filled with zeros.
        return new SummaryQueryRetObject(target, steps, walksteps, walkdistance, walkcalorie, days, distance, calorie, actived_time, walk_actived_time, null);
    }

    /**
     * Same totals as querySummaryAll, limited to parms[0] <= log_date <= parms[1]. Both bounds are
     * inclusive yyyyMMdd strings, and the array must hold exactly the two values bound to the two
     * placeholders.
     */
    public static SummaryQueryRetObject querySummary(String[] parms) {
        int actived_time = 0;
        int walk_actived_time = 0;
        int target = 0;
        int steps = 0;
        int walksteps = 0;
        double distance = 0;
        float calorie = 0f;
        float walkcalorie = 0f;
        double walkdistance = 0;
        int days = 0;
        Cursor cursor = null;
        try {
            cursor = ActiveAndroid.getDatabase().rawQuery(
                    "select sum(target) as target,sum(actived_time) as actived_time,sum(walk_actived_time) as walk_actived_time," +
                            "sum(steps) as steps," +
                            "sum(walkSteps) as walkSteps,sum(walkDistance) as walkDistance,sum(walkCalorie) as walkCalorie," +
                            "sum(distance) as distance,sum(calorie) as calorie,count(*) as days from daily_logs where steps>0 and log_date>=? and log_date<=?",
                    parms);
            if (cursor.moveToFirst()) {
                target = cursor.getInt(cursor.getColumnIndex("target"));
                steps = cursor.getInt(cursor.getColumnIndex("steps"));
                distance = cursor.getDouble(cursor.getColumnIndex("distance"));
                calorie = cursor.getFloat(cursor.getColumnIndex("calorie"));
                days = cursor.getInt(cursor.getColumnIndex("days"));
                walksteps = cursor.getInt(cursor.getColumnIndex("walkSteps"));
                walkdistance = cursor.getDouble(cursor.getColumnIndex("walkDistance"));
                walkcalorie = cursor.getFloat(cursor.getColumnIndex("walkCalorie"));
                actived_time = cursor.getInt(cursor.getColumnIndex("actived_time"));
                walk_actived_time = cursor.getInt(cursor.getColumnIndex("walk_actived_time"));
            }
            try {
                cursor.close();
            } catch (Exception ex) {

            }
        } catch (Exception e) {

        }
        return new SummaryQueryRetObject(target, steps, walksteps, walkdistance, walkcalorie, days, distance, calorie, actived_time, walk_actived_time, null);
    }

    /**
     * 按日统计
     */
    public static List<SummaryQueryRetObject> queryDailySummaries(String[] parms) {
        // Builds one summary per stored day in the inclusive range, with days fixed at 1 and the
        // date as label. Unlike the aggregate queries it does not filter out zero-step days. The
        // weight logs for the whole range are loaded once in create_at order and reused for every
        // day.
        List<SummaryQueryRetObject> list = new ArrayList<>();
        try {
            List<WeightLog> weightLogs = getWeightLogs(parms);

            List<DailyLog> dailyLogs = new Select().from(DailyLog.class).where("log_date>=? and log_date<=?", parms[0], parms[1]).execute();
            for (DailyLog o : dailyLogs) {
                SummaryQueryRetObject item = new SummaryQueryRetObject(o.target, o.steps, o.walkSteps, o.walkDistance, o.walkCalorie, 1, o.distance, o.calorie, o.activedTime, o.walkActivedTime, String.valueOf(o.logDate));
                // The latest weight recorded on or before this day becomes the day's start weight;
                // no end weight is set for daily rows.
                float endWeight = getWeightOnDate(weightLogs, String.valueOf(o.logDate));
                item.setStartWeight(endWeight);
                list.add(item);
            }
        } catch (Exception ex) {

        }

        return list;
    }

    /**
     * Groups days with steps>0 by the first six characters of log_date (yyyyMM) and returns one
     * summary per month in the range. For each month it loads that month's weight logs and takes
     * the weights at the first and last day as start and end weight. The activity time variables
     * are overwritten by each row rather than accumulated.
     */
    public static List<SummaryQueryRetObject> queryMonthlySummaries(String[] params) {
        int actived_time = 0;
        int walk_actived_time = 0;
        List<SummaryQueryRetObject> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = ActiveAndroid.getDatabase().rawQuery(
                    "select substr(log_date,1,6) as log_date,sum(actived_time) as actived_time,sum(walk_actived_time) as walk_actived_time, sum(target) as target," +
                            "sum(steps) as steps,sum(walkSteps) as walkSteps,sum(walkDistance) as walkDistance,sum(walkCalorie) as walkCalorie," +
                            "sum(distance) as distance,sum(calorie) as calorie,count(*) as days from daily_logs where steps>0" +
                            " and log_date>=? and log_date<=? group by substr(log_date,1,6)",
                    params);
            while (cursor.moveToNext()) {
                int target = cursor.getInt(cursor.getColumnIndex("target"));
                int steps = cursor.getInt(cursor.getColumnIndex("steps"));
                double distance = cursor.getDouble(cursor.getColumnIndex("distance"));
                float calorie = cursor.getFloat(cursor.getColumnIndex("calorie"));
                int days = cursor.getInt(cursor.getColumnIndex("days"));
                String log_date = cursor.getString(cursor.getColumnIndex("log_date"));
                int walkSteps = cursor.getInt(cursor.getColumnIndex("walkSteps"));
                double walkDistance = cursor.getDouble(cursor.getColumnIndex("walkDistance"));
                float walkCalorie = cursor.getFloat(cursor.getColumnIndex("walkCalorie"));

                actived_time = cursor.getInt(cursor.getColumnIndex("actived_time"));
                walk_actived_time = cursor.getInt(cursor.getColumnIndex("walk_actived_time"));

                SummaryQueryRetObject item = new SummaryQueryRetObject(target, steps, walkSteps, walkDistance, walkCalorie, days, distance, calorie, actived_time, walk_actived_time, log_date);
                // Appending "01" to the month label gives the month's first day, whose month range
                // bounds the weight query; each month therefore triggers its own database query.
                float[] weightRange = getMonthWeightRange(getWeightLogs(DateUtils.getMonthRange(DateUtils.parseDate(log_date + "01", "yyyyMMdd"))), log_date);
                item.setStartWeight(weightRange[0]);
                item.setEndWeight(weightRange[1]);
                list.add(item);
            }
            cursor.close();
        } catch (Exception ex) {

        }
        return list;
    }

    /**
     * Returns each distinct four-character year prefix of log_date, including years whose days
     * have zero steps. There is no ORDER BY, so the order is whatever SQLite returns for DISTINCT.
     */
    public static List<String> getLogYears() {
        List<String> years = new ArrayList<>();
        try {
            Cursor cursor = ActiveAndroid.getDatabase().rawQuery("select distinct substr(log_date,1,4) as log_date from daily_logs ", new String[0]);
            while (cursor.moveToNext()) {
                String log_date = cursor.getString(cursor.getColumnIndex("log_date"));
                years.add(log_date);
            }
            cursor.close();
        } catch (Exception ex) {

        }

        return years;
    }

    /**
     * One summary per calendar year of days with steps>0, with ids numbered 1, 2, 3 in cursor
     * order. All weight logs are loaded once, and the first and last weights recorded in each year
     * become its start and end weight.
     */
    public static List<SummaryQueryRetObject> queryYearlySummaries() {
        int actived_time = 0;
        int walk_actived_time = 0;
        List<SummaryQueryRetObject> list = new ArrayList<>();
        try {
            List<WeightLog> weightLogs = getAllWeightLogs();
            Cursor cursor = ActiveAndroid.getDatabase().rawQuery(
                    "select substr(log_date,1,4) as log_date,sum(target) as target,sum(actived_time) as actived_time,sum(walk_actived_time) as walk_actived_time, " +
                            "sum(steps) as steps,sum(walkSteps) as walkSteps,sum(walkDistance) as walkDistance,sum(walkCalorie) as walkCalorie," +
                            "sum(distance) as distance,sum(calorie) as calorie,count(*) as days from daily_logs where steps>0" +
                            "  group by substr(log_date,1,4)", null);
            int year_id = 1;
            while (cursor.moveToNext()) {
                int target = cursor.getInt(cursor.getColumnIndex("target"));
                int steps = cursor.getInt(cursor.getColumnIndex("steps"));
                double distance = cursor.getDouble(cursor.getColumnIndex("distance"));
                float calorie = cursor.getFloat(cursor.getColumnIndex("calorie"));
                int days = cursor.getInt(cursor.getColumnIndex("days"));
                String log_date = cursor.getString(cursor.getColumnIndex("log_date"));
                int walkSteps = cursor.getInt(cursor.getColumnIndex("walkSteps"));
                double walkDistance = cursor.getDouble(cursor.getColumnIndex("walkDistance"));
                float walkCalorie = cursor.getFloat(cursor.getColumnIndex("walkCalorie"));
                actived_time = cursor.getInt(cursor.getColumnIndex("actived_time"));
                walk_actived_time = cursor.getInt(cursor.getColumnIndex("walk_actived_time"));

                SummaryQueryRetObject item = new SummaryQueryRetObject(target, steps, walkSteps, walkDistance, walkCalorie, days, distance, calorie, actived_time, walk_actived_time, log_date);
                // Relies on weightLogs being in ascending create_at order, which getAllWeightLogs
                // provides.
                float[] weightRange = getWeightRange(weightLogs, log_date);
                item.setStartWeight(weightRange[0]);
                item.setEndWeight(weightRange[1]);
                item.setId(year_id++);
                list.add(item);
            }
            cursor.close();
        } catch (Exception ex) {

        }
        return list;
    }

    /**
     * Every weight log in ascending create_at order; getWeightRange and getMonthWeightRange depend
     * on this order to pick first and last entries. A failed query gives an empty list.
     */
    public static List<WeightLog> getAllWeightLogs() {
        List<WeightLog> weightLogs = new ArrayList<>();
        try {

            From from = new Select().from(WeightLog.class).orderBy("create_at");
            List<WeightLog> objs = from.execute();
            weightLogs = objs;
        } catch (Exception ex) {

        }
        return weightLogs;
    }

    /**
     * parms holds yyyyMMdd start and end days. They are widened to the start of the first day and
     * the end of the last day and compared with create_at as epoch milliseconds, so start and end
     * on the same day cover that whole day. A parse failure returns an empty list.
     */
    public static List<WeightLog> getWeightLogs(String[] parms) {
        List<WeightLog> weightLogs = new ArrayList<>();
        try {
            Date start = dayFormat.parse(parms[0]);
            start = DateUtils.startOfDay(start);
            Date end = dayFormat.parse(parms[1]);
            end = DateUtils.endOfDay(end);
            From from = new Select().from(WeightLog.class)
                    .where("create_at>=? and create_at<=?",
                            start.getTime(),
                            end.getTime()
                    )
                    .orderBy("create_at");
            List<WeightLog> objs = from.execute();
            weightLogs = objs;
        } catch (Exception ex) {

        }
        return weightLogs;
    }

    /**
     * Expects weightLogs in ascending create_at order: it walks forward keeping the last weight
     * whose day, read as a yyyyMMdd integer, is on or before the target, and stops at the first
     * later entry. Example: entries on day 3 at 60 and day 10 at 59 with target day 7 return 60.
     * When nothing qualifies, or the weight found is 0, it asks WeightLog.lastWeight for the
     * latest entry before the target date; otherwise the result is 0.
     */
    private static float getWeightOnDate(List<WeightLog> weightLogs, String log_date) {
        float lastWeight = 0;
        try {
            int target_logdate = Integer.parseInt(log_date);
            for (WeightLog weightLog : weightLogs) {
                int log_date1 = Integer.parseInt(dayFormat.format(DateUtils.toDate(weightLog.createAt)));
                if (log_date1 <= target_logdate) {
                    lastWeight = weightLog.weight;
                } else {
                    break;
                }
            }
            // 0 doubles as "not found", so a stored weight of exactly 0 also triggers this
            // database lookup.
            if (lastWeight == 0) {
                WeightLog weightLog = WeightLog.lastWeight(DateUtils.parseDate(log_date, "yyyyMMdd"));
                if (weightLog != null) {
                    lastWeight = weightLog.weight;
                }
            }
            return lastWeight;
        } catch (Exception ex) {
        }
        return lastWeight;
    }

    /**
     * Returns {weight at the month's first day, weight at its last day}. When the month's weights
     * begin after the first day, getWeightOnDate can find nothing for it; the first entry in the
     * list then replaces that 0.
     */
    private static float[] getMonthWeightRange(List<WeightLog> weightLogs, String log_month) {
        float[] ret = new float[2];
        try {
            Date start = dayFormat.parse(log_month + "01");
            String[] d = DateUtils.getMonthRange(start);
            ret[0] = getWeightOnDate(weightLogs, d[0]);
            ret[1] = getWeightOnDate(weightLogs, d[1]);

            if (weightLogs.size() > 0 && ret[0] == 0) {
                ret[0] = weightLogs.get(0).weight;
            }
        } catch (Exception ex) {

        }
        return ret;
    }

    /**
     * Keeps the first and last weight whose create_at day starts with the year text; with an
     * ascending list these are the year's earliest and latest entries. A year with no entries
     * returns {0, 0}. Because 0 marks ret[0] as unset, a zero weight lets a later entry take the
     * start slot.
     */
    private static float[] getWeightRange(List<WeightLog> weightLogs, String log_year) {
        float[] ret = new float[2];
        try {
            for (WeightLog weightLog : weightLogs) {
                if (dayFormat.format(DateUtils.toDate(weightLog.createAt)).startsWith(log_year)) {
                    if (ret[0] == 0) {
                        ret[0] = weightLog.weight;
                    }
                    ret[1] = weightLog.weight;
                }
            }
        } catch (Exception ex) {

        }
        return ret;
    }

    // //////////////////步数相关///////////////////

    /**
     * 判断近期是否发生了位移
     */
    public static boolean isRecentlyMoved() {
        // The "mvt" preference holds a millisecond timestamp of the last movement; a timestamp no
        // more than 4000 ms old counts as recent.
        long mvt = PedoHelper.getPrefLong("mvt");
        if (System.currentTimeMillis() - mvt <= 4 * 1000) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Null address parts are replaced by a fixed placeholder so that fixes missing the same parts
     * still match one row. An existing GpsLocation is looked up by country, province, city,
     * district and street; city code and coordinates are not compared. Only when none matches is a
     * new row inserted with this fix's latitude and longitude. Every Throwable is swallowed, so
     * the result can be null.
     */
    public static GpsLocation saveLocation(BDLocation bdLocation) {
        String country = bdLocation.getCountry();
        String province = bdLocation.getProvince();
        String city = bdLocation.getCity();
        String district = bdLocation.getDistrict();
        String street = bdLocation.getStreet();
        String cityCode = bdLocation.getCityCode();

        if (country == null) {
            country = "未知";
        }
        if (province == null) {
            province = "未知";
        }
        if (city == null) {
            city = "未知";
        }
        if (district == null) {
            district = "未知";
        }
        if (street == null) {
            street = "未知";
        }
        if (cityCode == null) {
            cityCode = "未知";
        }

        GpsLocation gpsLocation = null;

        if (country != null || province != null || city != null | district != null || street != null || cityCode != null) {
            try {
                gpsLocation = new Select().from(GpsLocation.class).where("country=? and province=? and city=? and district=? and street=?",
                        country, province, city, district, street).executeSingle();
                if (gpsLocation == null) {
                    try {
                        gpsLocation = new GpsLocation(country, province, city, cityCode, district, street, bdLocation.getLatitude(), bdLocation.getLongitude());
                        gpsLocation.save();
                    } catch (Throwable th) {
                        //ignore
                    }
                }
            } catch (Throwable th) {
                //ignore
            }
        }

        return gpsLocation;
    }

    /**
     * Finds or creates the HourLog for the current hour of the given daily log, keyed by the
     * unpadded hour text from hourFormat. The daily log must already be saved because its id is
     * part of the query. A new row is saved immediately so the next call in the same hour finds
     * it.
     */
    public static HourLog getCurrentHourLog(DailyLog dailyLog) {
        String hour = hourFormat.format(new Date(System.currentTimeMillis()));
        HourLog hourLog = new Select().from(HourLog.class).where("daily_log_id=? and hour=?", dailyLog.getId(), hour).executeSingle();
        if (hourLog == null) {
            hourLog = new HourLog();
            hourLog.dailyLog = dailyLog;
            hourLog.hour = hour;
            hourLog.save();
        }
        return hourLog;
    }

    /**
     * Returns today's log and creates it when missing. Creation saves the row with today's date
     * and the target from settings, then fills its DailyExtra with the activity factor of the
     * previous seven days and a BMR scaled by that factor. It also deletes every HourLog with zero
     * steps across all days and posts DateUpdateEvent so subscribers can refresh. Failures after
     * creation are swallowed, so the returned log may lack its extra values.
     */
    public static DailyLog getOrCreateTodayLog() {
        String logDate = dayFormat.format(new Date(System.currentTimeMillis()));
        DailyLog dailylog = getDailyLog(logDate);
        if (dailylog == null) {
            try {
                dailylog = new DailyLog();
            } catch (Exception e) {
                return dailylog;
            }
            try {
                dailylog.logDate = Integer.parseInt(logDate);
                dailylog.target = Setting.getInstance(true).target;
                // Saved before dailyExtra() is read and before the factor query. That query covers
                // only earlier days (log_date below today), so the fresh row cannot affect it.
                dailylog.save();

                float activity = getActivityFactor(dailylog.logDate);
                DailyExtra dailyExtra = dailylog.dailyExtra();
                dailyExtra.weekSportIndex = activity;
                int bmr = calcBmr(activity);
                dailyExtra.bm = bmr;
                dailyExtra.save();

                // Runs only when a new day's log is created, so empty hour rows are pruned at most
                // once per new day.
                new Delete().from(HourLog.class).where("steps=?", 0).execute();

                // 事件
                EventBus.getDefault().post(new DateUpdateEvent());
            } catch (Exception e) {
            }
        }
        return dailylog;
    }

    /**
     * Exact match on the yyyyMMdd text; returns null when no row exists. Unlike getTodayLog,
     * exceptions from the query reach the caller.
     */
    public static DailyLog getDailyLog(String logDate) {
        return new Select()
                .from(DailyLog.class)
                .where("log_date=?", logDate)
                .executeSingle();
    }

    /**
     * synchronized on the class so two callers cannot both find no row for the same entity name
     * and insert it twice. An existing TrackLog is returned unchanged, its daily log, location and
     * type are not updated; otherwise a new saved row is returned, or null on failure.
     */
    public synchronized static TrackLog saveTrackLog(DailyLog dailyLog, GpsLocation gpsLocation, String filename, int track_type) {
        TrackLog result = null;
        try {
            result = new Select()
                    .from(TrackLog.class)
                    .where("entity_name=?", filename)
                    .executeSingle();
            if (result == null) {
                try {
                    result = new TrackLog();
                    result.dailyLog = dailyLog;
                    result.entityName = filename;
                    result.trackType = track_type;
                    if (gpsLocation != null) {
                        result.gpsLocation = gpsLocation;
                    }
                    result.save();
                } catch (Exception ex) {

                }
            }
        } catch (Exception ex) {

        }
        return result;
    }

    /**
     * With a stride setting above 20 the method returns stride / 100, so 65 gives 0.65. At 20 or
     * below a value is derived from stepValue / 100 divided by a speed-dependent divisor: 4 up to
     * speed 2, 3.2 up to 3, 2.5 up to 4, 2 up to 5, 1.6 up to 6, 1.2 up to 8, and no division
     * above 8; zero speed gives 0. Example: stepValue 70 at speed 3.5 gives 0.7 / 2.5 = 0.28.
     */
    public static float calcSpeedAdjustedValue(int stepValue, float speedValue) {
        int stride = getStride();
        // 若步长小于20cm 则进行速度校正
        if (stride <= 20) {
            float stepValue2 = stepValue / 100.0f;
            if (speedValue == 0) {
                stepValue2 = 0;
            } else if (speedValue > 0 && speedValue <= 2) {
                stepValue2 = stepValue2 / 4f;
            } else if (speedValue <= 3) {
                stepValue2 = stepValue2 / 3.2f;
            } else if (speedValue <= 4) {
                stepValue2 = stepValue2 / 2.5f;
            } else if (speedValue <= 5) {
                stepValue2 = stepValue2 / 2f;
            } else if (speedValue <= 6) {
                stepValue2 = stepValue2 / 1.6f;
            } else if (speedValue > 6 && speedValue <= 8) {
                stepValue2 = stepValue2 / 1.2f;
            } else {
                stepValue2 = stepValue2;
            }
            return stepValue2;
        } else {
            return stride / 100.0f;
        }
    }

    /**
     * The sensor setting is stored as a percentage; 120 gives a factor of 1.2.
     */
    public static float getSensorFactor() {
        Setting setting = Setting.getInstance(false);
        return setting.sensor / 100.0f;
    }

    /**
     * Splits on '.', spells each integer digit with Chinese digit characters, inserts place units
     * and cleans zeros with regexes. By position i from the right: no unit at 0, the ten-thousand
     * unit when (i+4)%8 is 0, the hundred-million unit when i%8 is 0, otherwise the unit at i%4
     * (tens, hundreds, thousands). Example: "305" first becomes 三佰零拾五, and the first regex turns
     * 零拾 into 零, giving 三佰零五. A fractional part must have at least two digits; only the first two
     * are kept, after 点 and without units. The result is split into single characters.
     */
    public static String[] toChineseNumerals(String numerals) {
        String[] xs = numerals.split("\\.");
        String money = xs[0];
        String chinese = "";
        String cash = "";
        if (xs.length > 1) {
            cash += "零一二三四五六七八九".charAt(Integer.parseInt("" + xs[1].charAt(0)));
            cash += "零一二三四五六七八九".charAt(Integer.parseInt("" + xs[1].charAt(1)));
        }
        for (int i = 0; i < money.length(); i++) {
            String a = "零一二三四五六七八九".charAt(Integer.parseInt(money.substring(money.length() - i - 1,
                    money.length() - i)))
                    + "";
            if (i != 0) {
                if ((i + 4) % 8 == 0) {
                    a += "圆拾佰仟万亿".charAt(4);
                } else if (i % 8 == 0) {
                    a += "圆拾佰仟万亿".charAt(5);
                } else {
                    a += "圆拾佰仟万亿".charAt(i % 4);
                }
            }
            chinese = a + chinese;
        }
        // A zero followed by any unit other than 亿, 万 or 圆 loses that unit; the next rules merge
        // runs of zeros, drop a zero just before 亿, 万 or 圆, and strip a trailing zero unless the
        // whole result is one character, so "0" stays 零.
        chinese = chinese.replaceAll("零([^亿万圆角分])", "零");
        chinese = chinese.replaceAll("亿零+万", "亿零");
        chinese = chinese.replaceAll("零+", "零");
        chinese = chinese.replaceAll("零([亿万圆])", "$1");
        if (chinese.length() > 1) {
            chinese = chinese.replaceAll("零$", "");
        }
        if (cash.length() > 0) {
            return (chinese + "点" + cash).split("");
        } else {
            return chinese.split("");
        }
    }

    /**
     * Captures shareView from its drawing cache, combines it with titlebar as concatBitmaps does
     * for the given offset, then appends a footer made from an overlay of a fixed link with the
     * launcher icon, optionally rounding the main image's corners first. The result is written to
     * fileName as PNG at quality 100. Returns true only when the file was written; any Throwable
     * gives false. The finally block always releases the drawing cache and recycles the captured
     * bitmaps, so the view can be captured again later.
     */
    public static boolean saveShareImage(View shareView, Bitmap titlebar, String fileName, int offset, boolean adjust) {
        Context context = PedoApp.getInstance().getApplicationContext();
        shareView.setDrawingCacheEnabled(true);
        shareView.buildDrawingCache();
        Bitmap shareViewBmp = shareView.getDrawingCache();
        Bitmap bitmap = concatBitmaps(shareViewBmp, titlebar, offset);

        File f = new File(fileName);
        Bitmap savedBitmap = null;
        boolean success = false;
        FileOutputStream fileOutputStream = null;
        try {
            Bitmap bmp = PedoHelper.makeBitmapWithOverlay(
                    shareView.getContext(),
                    "http://a.app.qq.com/o/simple.jsp?pkgname=mobi.ixvaren.app.pedometer",
                    R.drawable.ic_launcher,
                    PedoHelper.dpToPx(context, 40),
                    PedoHelper.dpToPx(context, 40));
            // The footer is built at the combined image's width so the vertical join below lines
            // up.
            Bitmap bmpWithText = PedoHelper.addFooterText(bmp, bitmap.getWidth());

            if (adjust) {
                // The rounded copy is used only for the output; the unrounded bitmap is recycled
                // in finally.
                Bitmap roundedBitmap = PedoHelper.roundCorners(bitmap);
                savedBitmap = concatBitmaps(roundedBitmap, bmpWithText, 0);
                roundedBitmap.recycle();
            } else {
                savedBitmap = concatBitmaps(bitmap, bmpWithText, 0);
            }

            bmpWithText.recycle();
            bmp.recycle();

            fileOutputStream = new FileOutputStream(f);
            savedBitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
            fileOutputStream.flush();
            savedBitmap.recycle();
            success = true;
        } catch (Throwable ex) {

        } finally {
            try {
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
                shareViewBmp.recycle();
                bitmap.recycle();
            } catch (Exception ex) {
            }
            shareView.destroyDrawingCache();
            shareView.setDrawingCacheEnabled(false);
        }
        return success;
    }

    /**
     * offset 0 stacks bitmap2 under bitmap1 with a 15 px gap at bitmap1's width, so 1080x1600 over
     * 1080x300 gives 1080x1915. offset 1 draws bitmap2 first and bitmap1 on top on a canvas of
     * bitmap1's size, so bitmap1 covers bitmap2 wherever it is opaque. Any other offset, or a
     * failure such as running out of memory, returns null. The output uses ARGB_4444, which keeps
     * 4 bits per channel.
     */
    private static Bitmap concatBitmaps(Bitmap bitmap1, Bitmap bitmap2, int offset) {
        Bitmap bgd;
        try {
            if (offset == 0) {
                int height = bitmap1.getHeight() + bitmap2.getHeight() + 15;
                int width = bitmap1.getWidth();
                bgd = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
                Canvas canvas = new Canvas(bgd);
                canvas.drawBitmap(bitmap1, 0, 0, null);
                canvas.drawBitmap(bitmap2, 0, bitmap1.getHeight() + 15, null);
                return bgd;
            } else if (offset == 1) {
                int height = bitmap1.getHeight();
                int width = bitmap1.getWidth();
                bgd = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
                Canvas canvas = new Canvas(bgd);
                canvas.drawBitmap(bitmap2, 0, 0, null);
                canvas.drawBitmap(bitmap1, 0, 0, null);
                return bgd;
            }
        } catch (Throwable ex) {

        }
        return null;
    }

    /**
     * Works like saveShareImage without a title bar: captureView supplies the bitmap, including
     * the ring surface, the footer is appended, and the PNG is saved through
     * PedoHelper.saveBitmapToCache. Returns false on an Exception; an Error such as
     * OutOfMemoryError is not caught here.
     */
    public static boolean saveViewAsImage(View view, String fileName, boolean adjust) {
        boolean success = false;
        Context context = PedoApp.getInstance().getApplicationContext();
        Bitmap bitmap = captureView(view);
        try {

            Bitmap bmp = PedoHelper.makeBitmapWithOverlay(
                    view.getContext(),
                    "http://a.app.qq.com/o/simple.jsp?pkgname=mobi.ixvaren.app.pedometer",
                    R.drawable.ic_launcher,
                    PedoHelper.dpToPx(context, 40),
                    PedoHelper.dpToPx(context, 40));
            Bitmap bmpWithText = PedoHelper.addFooterText(bmp, bitmap.getWidth());
            Bitmap savedBitmap = null;
            if (adjust) {
                Bitmap roundedBitmap = PedoHelper.roundCorners(bitmap);
                savedBitmap = concatBitmaps(roundedBitmap, bmpWithText, 0);
                roundedBitmap.recycle();
            } else {
                savedBitmap = concatBitmaps(bitmap, bmpWithText, 0);
            }

            bmpWithText.recycle();
            bmp.recycle();

            PedoHelper.saveBitmapToCache(fileName, savedBitmap, Bitmap.CompressFormat.PNG);
            savedBitmap.recycle();
            success = true;
        } catch (Exception ex) {
            success = false;
        } finally {
            try {
                bitmap.recycle();
                view.destroyDrawingCache();
                view.setDrawingCacheEnabled(false);
            } catch (Exception ignored) {

            }
        }
        return success;
    }

    /**
     * A SurfaceView draws on its own surface, so its pixels are missing from the drawing cache;
     * the ring's own bitmap is pasted at its position relative to the captured view. Example: a
     * captured view at screen (0, 200) and a ring at (40, 320) put the ring at (40, 120). The
     * drawing cache is left enabled; callers disable it afterwards.
     */
    private static Bitmap captureView(View captureView) {
        Bitmap screenshotBitmap;
        // 1. 启用窗口缓存
        captureView.setDrawingCacheEnabled(true);
        captureView.buildDrawingCache();
        // 2. 方法1获取Bitmap截图
        screenshotBitmap = captureView.getDrawingCache();

        // 3. 处理SurfaceView --- 只处理一个(多个要修改)
        try {
            SurfaceRingView ring = findRingView(captureView);
            if (ring != null) {
                Bitmap ringBmp = ring.captureBitmap();

                int[] mcaptureView = new int[2];
                captureView.getLocationOnScreen(mcaptureView);
                int[] ringView = new int[2];
                ring.getLocationOnScreen(ringView);
                int[] lastPosT = new int[]{ringView[0] - mcaptureView[0], ringView[1] - mcaptureView[1]};
                // 3.1 合并截图
                Bitmap combineBmp = Bitmap.createBitmap(screenshotBitmap.getWidth(), screenshotBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                // 3.2 画布跟位图关联
                Canvas canvas = new Canvas(combineBmp);
                // 3.3 画普通view的截图
                canvas.drawBitmap(screenshotBitmap, 0, 0, null);
                // 3.4 画surfaceView的截图
                canvas.drawBitmap(ringBmp, lastPosT[0], lastPosT[1], null);
                screenshotBitmap = combineBmp;
            }
        } catch (Exception ex) {

        }
        return screenshotBitmap;
    }

    /**
     * Depth-first search that returns the first SurfaceRingView in child order, testing each child
     * before descending into it; null when none exists.
     */
    private static SurfaceRingView findRingView(View mSrcView) {
        SurfaceRingView r = null;
        if (mSrcView instanceof ViewGroup) {
            ViewGroup vp = (ViewGroup) mSrcView;

            for (int i = 0; i < vp.getChildCount(); i++) {
                View child = vp.getChildAt(i); // 递归查找
                if (child instanceof SurfaceRingView) {
                    r = (SurfaceRingView) child;
                    return r;
                } else {
                    r = findRingView(child);
                }
                if (r != null) {
                    return r;
                }
            }
        }
        return r;
    }

    /**
     * True only when every permission is granted; an empty array returns true. Because &&
     * short-circuits, checkSelfPermission is not called again after the first denial.
     */
    public static boolean checkPermissions(Context context, String[] permissions) {
        boolean ret = true;
        for (int i = 0; i < permissions.length; i++) {
            ret = ret && ActivityCompat.checkSelfPermission(context, permissions[i]) == PackageManager.PERMISSION_GRANTED;
        }
        return ret;
    }

    /**
     * Returns the stored stride setting unchanged; calcSpeedAdjustedValue compares it with 20 to
     * choose between speed correction and the fixed stride.
     */
    public static int getStride() {
        Setting setting = Setting.getInstance(false);
        return setting.stride;
    }

    /**
     * Finds a TextView by id, applies the icon font and sets a string resource whose characters
     * are icon glyphs. A missing view returns null without error. The Activity overload and
     * setIconText use the same lookup.
     */
    public static TextView setIconTextRes(View view, int id, int stringId) {
        TextView textView = (TextView) view.findViewById(id);
        if (textView != null) {
            textView.setTypeface(getIconTypeface());
            String strRes = PedoApp.getInstance().getString(stringId);

            textView.setText(strRes);
        }
        return textView;
    }

    public static TextView setIconTextRes(Activity act, int id, int stringId) {
        TextView textView = (TextView) act.findViewById(id);
        if (textView != null) {
            textView.setTypeface(getIconTypeface());
            String strRes = PedoApp.getInstance().getString(stringId);
            textView.setText(strRes);
        }
        return textView;
    }

    public static TextView setIconText(View view, int id, String text) {
        TextView textView = (TextView) view.findViewById(id);
        if (textView != null) {
            textView.setTypeface(getIconTypeface());
            textView.setText(text);
        }
        return textView;
    }

    /**
     * Same null-safe lookup as the icon helpers, but keeps the view's own typeface.
     */
    public static TextView setTextRes(View view, int id, int stringId) {
        TextView textView = (TextView) view.findViewById(id);
        if (textView != null) {
            String strRes = PedoApp.getInstance().getString(stringId);
            textView.setText(strRes);
        }
        return textView;
    }

    public static TextView setText2(View view, int id, String text) {
        TextView textView = (TextView) view.findViewById(id);
        if (textView != null) {
            textView.setText(text);
        }
        return textView;
    }

    /**
     * Copies a fixed account name to the clipboard and shows a toast; on API levels below 11 it
     * does nothing.
     */
    public static void copyWechatAccount(final Activity activity) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) activity.getSystemService(activity.CLIPBOARD_SERVICE);
            android.content.ClipData clip = android.content.ClipData.newPlainText("gzh", "stepapp_official");
            clipboard.setPrimaryClip(clip);
            showToast(activity, activity.getString(R.string.follow_toast), Toast.LENGTH_SHORT);
        }
    }

    /**
     * Adds the common device parameters to the caller's map, changing it, and posts it with an
     * empty callback. It returns true once the request is queued or skipped, so the result never
     * reflects the server's reply.
     */
    public static boolean loginWithSocial(Context context, Map<String, String> params) {
        params.putAll(buildCommonParams(context));

        postRequest(context, "http://api.stepapp.example:10080/wb/login/social", params, null, new StatusCallback() {
            @Override
            public void onStatus(int status, String result) {
            }
        });

        return true;
    }

    /**
     * Records the "ue" preference, then opens the app's page in the first market app found. One
     * market whose package starts with a specific prefix is sent to the "comments" page instead of
     * "details". With no market app marketPackage stays null and AppStoreUtils handles that case.
     */
    public static void rateApp(Activity activity) {
        PedoHelper.putPrefInt("ue", 1);
        String type = "details";
        String marketPackage = null;
        List<ApplicationInfo> apps = AppStoreUtils.getMarketApps(activity);
        if (apps.size() > 0) {
            marketPackage = apps.get(0).packageName;
            if (marketPackage != null) {
                if (marketPackage.startsWith("com.xiaomi.market")) {
                    type = "comments";
                }
            }
        }
        AppStoreUtils.openAppStore(activity, activity.getPackageName(), marketPackage, type);
    }

    /**
     * Builds the device and app fields sent with most server requests. The puts run in order
     * inside one try, so an exception from any helper leaves a partial map holding only the
     * earlier keys. A missing weather preference is sent as an empty string.
     */
    public static Map<String, String> buildCommonParams(Context context) {
        Map<String, String> params = new ArrayMap<>();
        try {
            String deviceId = DeviceIdHelper.getInstance(context).getDeviceUuid().toString();
            params.put("uuid", deviceId);
            params.put("storeid", "pp");
            params.put("app.version", PedoHelper.getVersionName(context));
            params.put("app.code", PedoHelper.getVersionCode(context));
            params.put("build.version", Build.VERSION.RELEASE);
            params.put("sdk.version", String.valueOf(Build.VERSION.SDK_INT));
            params.put("model", Build.MODEL);
            String sensorInfo = PedoHelper.getSensorInfo(context);
            params.put("accelerometer", sensorInfo);
            params.put("imsi", PedoHelper.getBlankString(context));
            params.put("screen", PedoHelper.getScreenInfoJson(context));
            params.put("brand", Build.BRAND);
            params.put("manufacturer", Build.MANUFACTURER);

            String weatherInfo = PedoHelper.getPrefString("weather");
            if (weatherInfo == null) {
                weatherInfo = "";
            }
            params.put("weather.info", weatherInfo);
            params.put("support.ads", PedoApp.getInstance().getAdController().joinAdKeys());
            params.put("daily.remind", String.valueOf(PedoHelper.getPrefBoolean("dailyremind", true) ? 1 : 0));
            params.put("package",context.getPackageName());
            params.put("imei", PedoHelper.getDeviceId2(context));
        } catch (Exception e) {
        }
        return params;
    }

    /**
     * No callback is given; the "share-result" tag is passed along but postRequest only acts on
     * the "share" tag.
     */
    public static void postShareResult(Context context, Map<String, String> params) {
        postRequest(context, "http://api.stepapp.example:10080/share/result", params, "share-result", null);
    }

    /**
     * postRequest stores the response as the unique id when the tag is "share". The reset to ""
     * here runs right after queueing, before any response, so the id stays blank until the server
     * answers.
     */
    public static void postShare(Context context, Map<String, String> params) {
        postRequest(context, "http://api.stepapp.example:10080/share/post", params, "share", null);
        PedoApp.getInstance().setUniqueId("");
    }

    /**
     * Sends the requested ad names. On a response it stores "adposition", stores a non-empty
     * "adlist", reloads the ad controller and starts AdMaterialCache when the list contains the wb
     * entry. Parsing runs inside postRequest's try, so a malformed reply is silently dropped.
     */
    public static void requestAd(Context context, String adNames) {
        Map<String, String> params = new ArrayMap<>();
        params.put("cont", adNames);
        params.put("app.code", PedoHelper.getVersionCode(context));
        String deviceId = DeviceIdHelper.getInstance(context).getDeviceUuid().toString();
        params.put("uuid", deviceId);

        postRequest(context, "http://api.stepapp.example:10080/wb/ad3", params, "ad", new StatusCallback() {
            @Override
            public void onStatus(int status, String json) {
                if (status == 1) {
                    JsonParser parser = new JsonParser();
                    JsonObject root = parser.parse(json).getAsJsonObject();
                    JsonObject ad = root.get("ad").getAsJsonObject();

                    if (ad.get("adposition") != null) {
                        int adPosition = ad.get("adposition").getAsInt();
                        PedoHelper.putPrefInt("adposition", adPosition);
                    }

                    if (ad.get("adlist") != null) {
                        String adNames = ad.get("adlist").getAsString();
                        if (adNames != null && adNames.length() > 0) {
                            // 广告列表
                            PedoHelper.putPrefString("adlist", adNames);
                            PedoApp.getInstance().getAdController().reloadAds();
                            // Detects the wb entry in the comma-separated list: the whole list,
                            // after a comma, or followed by a comma.
                            if (adNames.equals("wb") || adNames.indexOf(",wb") > 0 || adNames.indexOf("wb,") >= 0) {
                                if (!AdMaterialCache.isReady()) {
                                    AdMaterialCache.init();
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Sends only the device uuid; the caller's callback receives the raw response or the error
     * message.
     */
    public static void requestAdInit(Context context, StatusCallback callback) {
        Map<String, String> params = new ArrayMap<>();
        String deviceId = DeviceIdHelper.getInstance(context).getDeviceUuid().toString();
        params.put("uuid", deviceId);
        postRequest(context, "http://api.stepapp.example:10080/wb/adinit", params, null, callback);
    }

    /**
     * Release builds show a generic message; debuggable builds show Volley's message, or the error
     * class name when it has none.
     */
    private static String getErrorMessage(Context context, VolleyError error) {
        String errorMsg = "通讯错误";

        if (PedoHelper.isDebuggable(context)) {
            if (error.getMessage() != null) {
                errorMsg = error.getMessage();
            } else {
                errorMsg = error.getClass().toString();
            }
        }

        return errorMsg;
    }

    /**
     * Queues a form POST on the app's Volley queue. The callback gets 1 and the body on success, 0
     * and a message on an error or when building the request throws, and -1 when no network is
     * available; exceptions thrown by the callback while handling a result are swallowed. params
     * is read lazily through getParams, so changes made to the map before the request is sent are
     * included.
     */
    public static void postRequest(final Context context, String url, final Map<String, String> params, final String tag, final StatusCallback callback) {
        if (PedoHelper.isNetworkAvailable()) {
            try {
                StringRequest postReq = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String data) {
                        // For the share tag the response body becomes the app's unique id; a null
                        // body is stored as "".
                        if ("share".equals(tag)) {
                            PedoApp.getInstance().setUniqueId(data == null ? "" : data);
                        }
                        if (callback != null) {
                            try {
                                callback.onStatus(1, data);
                            } catch (Exception ex) {
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        if (callback != null) {
                            try {
                                String errorMsg = getErrorMessage(context, volleyError);
                                callback.onStatus(0, errorMsg);
                            } catch (Exception ex) {
                            }
                        }
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() {
                        return params;
                    }
                };

                // 3000 ms timeout, zero retries and a backoff multiplier of 1.0, so each request
                // is attempted exactly once.
                postReq.setRetryPolicy(new DefaultRetryPolicy(3000, 0, 1.0F));
                PedoApp.getInstance().getRequestQueue().add(postReq);
            } catch (Exception ex) {
                if (callback != null) {
                    callback.onStatus(0, "服务器远程错误");
                }
            }
        } else {
            if (callback != null) {
                callback.onStatus(-1, "网络不可用");
            }
        }
    }

    /**
     * GET counterpart of postRequest with Volley's default retry policy. Being offline or failing
     * to build the request reports status 0 with an empty message, not -1, and exceptions thrown
     * by the callback are not caught here.
     */
    public static void getRequest(final Context context, String url, final StatusCallback callback) {
        if (PedoHelper.isNetworkAvailable()) {
            try {
                StringRequest postReq = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (callback != null) {
                            callback.onStatus(1, response);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        if (callback != null) {
                            String errorMsg = getErrorMessage(context, volleyError);
                            callback.onStatus(0, errorMsg);
                        }
                    }
                });

                PedoApp.getInstance().getRequestQueue().add(postReq);
            } catch (Exception ex) {
                if (callback != null) {
                    callback.onStatus(0, "");
                }
            }
        } else {
            if (callback != null) {
                callback.onStatus(0, "");
            }
        }
    }

    /**
     * Volley decodes the image as RGB_565; passing 0 for the maximum width and height disables
     * downscaling. The bitmap is written as JPEG to filePath and the callback then gets 1 with
     * null. A failure while writing calls no callback, and neither does an exception while
     * building the request.
     */
    public static void downloadImage(final Context context, String url, final String filePath, final StatusCallback callback) {
        if (PedoHelper.isNetworkAvailable()) {
            try {
                ImageRequest req = new ImageRequest(
                        url,
                        new Response.Listener<Bitmap>() {
                            @Override
                            public void onResponse(Bitmap bitmap) {
                                try {
                                    // The callback runs only after the file is written, so
                                    // receivers can read filePath at once.
                                    PedoHelper.bitmap2file(filePath, bitmap, Bitmap.CompressFormat.JPEG);
                                    if (callback != null) {
                                        callback.onStatus(1, null);
                                    }
                                } catch (Exception ex) {

                                }
                            }
                        }, 0, 0,
                        Bitmap.Config.RGB_565,
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError volleyError) {
                                if (callback != null) {
                                    callback.onStatus(0, getErrorMessage(context, volleyError));
                                }
                            }
                        });

                PedoApp.getInstance().getRequestQueue().add(req);
            } catch (Exception ex) {

            }
        } else {
            if (callback != null) {
                callback.onStatus(-1, "网络不可用");
            }
        }
    }

    /**
     * Converts bytes to mebibytes with two decimals: 1572864 gives "1.50". String.format uses the
     * default locale, so the decimal separator may be a comma.
     */
    public static String formatMegabytes(long bytes) {
        return String.format("%.2f", bytes * 1.0 / 1024 / 1024);
    }

    /**
     * First dialog of the rating flow. The first listener leads to showFeedbackDialog, which opens
     * the store, and the second to showFeedDialog, which opens FeedActivity. Both follow-up
     * dialogs call task.notifyFailure() when their first button is chosen.
     */
    public static void showEvaluateDialog(final Activity activity, final ActionTask task) {
        DialogVariable dialogVariable = new DialogVariable();
        dialogVariable.title = R.string.eval_title;
        dialogVariable.cancelTxt = R.string.eval_alert1_but2;
        dialogVariable.okTxt = R.string.eval_alert1_but1;
        dialogVariable.msgRes = R.string.eval_alert1;

        final Activity act = activity;

        PedoHelper.showCustomDialog(activity, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showFeedbackDialog(act, task);
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dlg, int which) {
                showFeedDialog(activity, task);
            }
        }, dialogVariable);
    }

    /**
     * Only the first button has an action: it opens the store page through rateApp, then notifies
     * the task.
     */
    private static void showFeedbackDialog(final Activity activity, final ActionTask task) {
        DialogVariable dialogVariable = new DialogVariable();
        dialogVariable.title = R.string.eval_title;
        dialogVariable.cancelTxt = R.string.string_no;
        dialogVariable.okTxt = R.string.eval_alert23_but1;
        dialogVariable.msgRes = R.string.eval_alert2;

        PedoHelper.showCustomDialog(activity, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dlg, int which) {
                rateApp(activity);
                task.notifyFailure();
            }
        }, null, dialogVariable);
    }

    /**
     * Notifies the task before starting FeedActivity; the second button has no listener.
     */
    private static void showFeedDialog(final Activity activity, final ActionTask task) {
        DialogVariable dialogVariable = new DialogVariable();
        dialogVariable.title = R.string.eval_title;
        dialogVariable.cancelTxt = R.string.eval_alert23_but2;
        dialogVariable.okTxt = R.string.eval_alert23_but1;
        dialogVariable.msgRes = R.string.eval_alert3;
        PedoHelper.showCustomDialog(activity, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dlg, int which) {
                task.notifyFailure();
                Intent intent = new Intent(activity, FeedActivity.class);
                activity.startActivity(intent);
            }
        }, null, dialogVariable);
    }

    /**
     * Reads versionName from PedoHelper's package info map for the app's own package name.
     */
    public static String getVersionName() {
        return PedoHelper.getPackageInfoMap(PedoApp.getInstance(), "mobi.ixvaren.app.pedometer")
                .get("versionName");
    }

    /**
     * Ladder by step count with upper limits 1000, 2000, 3000, 5000, 8000, 10000 and 12000, then a
     * top tier. Each limit belongs to the next tier up, so exactly 1000 steps gets the second
     * medal. The text and the icon glyph string come from the same branch.
     */
    public static MedalObject getStepMedal(int steps) {
        MedalObject medalObject = new MedalObject();
        String text = "";
        int r = R.string.empty;
        Context context = PedoApp.getInstance();

        if (steps < 1000) {
            text = "树懒";
            r = R.string.iconfont_medal_sloth;
        } else if (steps < 2000) {
            text = "忍者神龟";
            r = R.string.iconfont_medal_tortoise;
        } else if (steps < 3000) {
            text = "懒羊羊";
            r = R.string.iconfont_medal_sheep;
        } else if (steps < 5000) {
            text = "耕地牛";
            r = R.string.iconfont_medal_cow;
        } else if (steps < 8000) {
            text = "牧羊犬";
            r = R.string.iconfont_medal_dog;
        } else if (steps < 10000) {
            text = "虎虎生风";
            r = R.string.iconfont_medal_tiger;
        } else if (steps < 12000) {
            text = "千里马";
            r = R.string.iconfont_medal_horse;
        } else {
            text = "超人";
            r = R.string.iconfont_medal_superman;
        }
        medalObject.setText(text);
        medalObject.setMedal(context.getResources().getString(r));
        return medalObject;
    }

    /**
     * Tiers start at 3000; any distance below 3000 leaves the text empty and the medal as the
     * empty string resource. A limit belongs to its own tier, so exactly 5000 earns the 5000
     * medal.
     */
    public static MedalObject getDistanceMedal(double distance) {
        MedalObject medalObject = new MedalObject();
        String text = "";
        int r = R.string.empty;

        Context context = PedoApp.getInstance();
        if (distance >= 42000) {
            text = "全程马拉松";
            r = R.string.medal_42km;
        } else if (distance >= 21000) {
            text = "半程马拉松";
            r = R.string.medal_21km;
        } else if (distance >= 10000) {
            text = "1万米跑";
            r = R.string.medal_10km;
        } else if (distance >= 5000) {
            text = "5公里跑";
            r = R.string.medal_5km;
        } else if (distance >= 3000) {
            text = "3公里跑";
            r = R.string.medal_3km;
        }

        medalObject.setText(text);
        medalObject.setMedal(context.getResources().getString(r));
        return medalObject;
    }

    /**
     * Returns null when the skin archive is missing from the skin directory. Otherwise it reads
     * the archive's package name, builds Resources over the archive through
     * AssetManager.addAssetPath and reads named colors and the theme_background string from that
     * package. Background assets are checked in the order jpg, gif, mp4; each one found is
     * extracted to the skin directory, and later matches overwrite background and image type, so
     * an mp4 wins. The listener hears status 4 whether loading succeeded or threw; after a throw
     * the partly filled SkinData is returned.
     */
    public static SkinData loadSkinFromPackage(String fileName, StatusListener listener) {
        SkinData skinData = new SkinData();
        try {
            Context context = PedoApp.getInstance();
            String skinDir = solid.ren.skinlibrary.utils.SkinFileUtils.getSkinDir(context);
            String filePath = skinDir + File.separator + fileName;
            File file = new File(filePath);
            if (!file.exists()) {
                return null;
            }
            //打开对应的皮肤包
            PackageManager mPm = context.getPackageManager();
            // getPackageArchiveInfo returns null for a file it cannot parse; the next line then
            // throws and control goes to the catch.
            PackageInfo info = mPm.getPackageArchiveInfo(filePath, PackageManager.GET_ACTIVITIES);

            String packageName = info.packageName;

            skinData.setPackageName(packageName);

            // addAssetPath is not public API, so reflection is used to add the archive's resources
            // to a new AssetManager.
            AssetManager assetManager = AssetManager.class.newInstance();
            Method addAssetPath = assetManager.getClass().getMethod("addAssetPath", String.class);
            addAssetPath.invoke(assetManager, filePath);

            Resources r = context.getResources();
            Resources mResources = solid.ren.skinlibrary.utils.ResourcesCompat.getResources(assetManager, r.getDisplayMetrics(), r.getConfiguration());

            // getIdentifier returns 0 for a missing name and getColor(0) throws, which stops
            // loading at the first missing color.
            skinData.setMainBgColor(mResources.getColor(getResourceId(mResources, packageName, "main_bg_color", "color")));
            skinData.setBar2Color(mResources.getColor(getResourceId(mResources, packageName, "bar_color2", "color")));
            skinData.setRingRunColor(mResources.getColor(getResourceId(mResources, packageName, "ring_run_color", "color")));
            skinData.setBar3Color(mResources.getColor(getResourceId(mResources, packageName, "bar_color3", "color")));
            skinData.setContentColor(mResources.getColor(getResourceId(mResources, packageName, "content_color", "color")));
            skinData.setRingBgColor(mResources.getColor(getResourceId(mResources, packageName, "ring_bgcolor", "color")));
            skinData.setRingStepColor(mResources.getColor(getResourceId(mResources, packageName, "ring_step_color", "color")));
            skinData.setMedalColor(mResources.getColor(getResourceId(mResources, packageName, "medal", "color")));

            skinData.setThemeBackground(mResources.getString(getResourceId(mResources, packageName, "theme_background", "string")));

            String skinPath = solid.ren.skinlibrary.utils.SkinFileUtils.getSkinDir(context) + File.separator;
            String mp4File = packageName + ".mp4";
            String gifFile = packageName + ".gif";
            String jpgFie = packageName + ".jpg";
            String[] assets = mResources.getAssets().list("");
            // The extracted files go into the skin directory under the package name, where
            // openSkinJpg, openSkinGif and openSkinMp4 look first.
            if (PedoHelper.indexOfString(assets, jpgFie) >= 0) {
                InputStream inputStream = mResources.getAssets().open(jpgFie);
                skinData.setBackground(1);
                PedoHelper.stream2file(skinPath + jpgFie, inputStream);
            }
            if (PedoHelper.indexOfString(assets, gifFile) >= 0) {
                skinData.setBackground(1);
                InputStream inputStream = mResources.getAssets().open(gifFile);
                PedoHelper.stream2file(skinPath + gifFile, inputStream);
                skinData.setImage_type("gif");
            }
            if (PedoHelper.indexOfString(assets, mp4File) >= 0) {
                InputStream inputStream = mResources.getAssets().open(mp4File);
                skinData.setBackground(2);
                PedoHelper.stream2file(skinPath + mp4File, inputStream);
                skinData.setImage_type("mp4");
            }
            if (listener != null) {
                listener.showStatus("下载完成", 4, 0);
            }
        } catch (Exception ex) {
            if (listener != null) {
                listener.showStatus("下载完成", 4, 0);
            }
        }
        return skinData;
    }

    /**
     * Returns a stream for the skin's jpg: the extracted file in the skin directory when present,
     * otherwise the asset inside the archive. Returns null when the archive cannot be parsed. The
     * caller must close the stream.
     */
    static public InputStream openSkinJpg(String fileName) throws IOException,
            IllegalAccessException, InstantiationException,
            NoSuchMethodException, InvocationTargetException {
        InputStream inputStream = null;
        Context context = PedoApp.getInstance();
        String skinDir = solid.ren.skinlibrary.utils.SkinFileUtils.getSkinDir(context);
        String filePath = skinDir + File.separator + fileName;

        PackageManager mPm = context.getPackageManager();
        PackageInfo info = mPm.getPackageArchiveInfo(filePath, PackageManager.GET_ACTIVITIES);
        if (info != null) {
            String skinPackageName = info.packageName;
            String skinPath = solid.ren.skinlibrary.utils.SkinFileUtils.getSkinDir(context) + File.separator;
            skinPath += skinPackageName + ".jpg";
            File jpgFile = new File(skinPath);
            if (jpgFile.exists()) {
                inputStream = new FileInputStream(skinPath);
            } else {
                AssetManager assetManager = AssetManager.class.newInstance();
                Method addAssetPath = assetManager.getClass().getMethod("addAssetPath", String.class);
                addAssetPath.invoke(assetManager, filePath);
                Resources r = context.getResources();
                Resources mResources = solid.ren.skinlibrary.utils.ResourcesCompat.getResources(assetManager, r.getDisplayMetrics(), r.getConfiguration());
                inputStream = mResources.getAssets().open(skinPackageName + ".jpg");
            }
        }
        return inputStream;
    }

    /**
     * The finally block closes the stream even when decoding fails.
     */
    static public Bitmap decodeSkinJpg(String fileName) throws IOException,
            IllegalAccessException, InstantiationException,
            NoSuchMethodException, InvocationTargetException {
        InputStream inputStream = openSkinJpg(fileName);
        try {
            return BitmapFactory.decodeStream(inputStream);
        } finally {
            if (inputStream != null) {
                inputStream.close();
            }
        }
    }

    /**
     * When the gif is not yet extracted, the archive asset is first copied to the skin directory,
     * so later calls read the file directly.
     */
    static public InputStream openSkinGif(String fileName) throws IOException,
            IllegalAccessException, InstantiationException,
            NoSuchMethodException, InvocationTargetException {
        InputStream inputStream = null;
        Context context = PedoApp.getInstance();
        String skinDir = solid.ren.skinlibrary.utils.SkinFileUtils.getSkinDir(context);
        String filePath = skinDir + File.separator + fileName;

        PackageManager mPm = context.getPackageManager();
        PackageInfo info = mPm.getPackageArchiveInfo(filePath, PackageManager.GET_ACTIVITIES);
        if (info != null) {
            String skinPackageName = info.packageName;
            String skinPath = solid.ren.skinlibrary.utils.SkinFileUtils.getSkinDir(context) + File.separator;
            skinPath += skinPackageName + ".gif";
            File gifFile = new File(skinPath);
            if (gifFile.exists()) {
                inputStream = new FileInputStream(skinPath);
            } else {
                AssetManager assetManager = AssetManager.class.newInstance();
                Method addAssetPath = assetManager.getClass().getMethod("addAssetPath", String.class);
                addAssetPath.invoke(assetManager, filePath);
                Resources r = context.getResources();
                Resources mResources = solid.ren.skinlibrary.utils.ResourcesCompat.getResources(assetManager, r.getDisplayMetrics(), r.getConfiguration());
                inputStream = mResources.getAssets().open(skinPackageName + ".gif");
                // The copy consumes the stream, so the asset is opened again to return a fresh
                // stream.
                PedoHelper.stream2file(solid.ren.skinlibrary.utils.SkinFileUtils.getSkinDir(context) + File.separator + skinPackageName + ".gif", inputStream);
                inputStream = mResources.getAssets().open(skinPackageName + ".gif");
            }
        }
        return inputStream;
    }

    /**
     * Same strategy as openSkinGif for the mp4: extract once, then return a fresh stream from the
     * archive; later calls read the extracted file.
     */
    static public InputStream openSkinMp4(String fileName) throws IOException,
            IllegalAccessException, InstantiationException,
            NoSuchMethodException, InvocationTargetException {
        InputStream inputStream = null;

        Context context = PedoApp.getInstance();
        String skinDir = solid.ren.skinlibrary.utils.SkinFileUtils.getSkinDir(context);
        String filePath = skinDir + File.separator + fileName;

        PackageManager mPm = context.getPackageManager();
        PackageInfo info = mPm.getPackageArchiveInfo(filePath, PackageManager.GET_ACTIVITIES);
        if (info != null) {
            String skinPackageName = info.packageName;
            String skinPath = solid.ren.skinlibrary.utils.SkinFileUtils.getSkinDir(context) + File.separator;
            skinPath += skinPackageName + ".mp4";
            File mp4File = new File(skinPath);

            if (mp4File.exists()) {
                inputStream = new FileInputStream(skinPath);
            } else {
                AssetManager assetManager = AssetManager.class.newInstance();
                Method addAssetPath = assetManager.getClass().getMethod("addAssetPath", String.class);
                addAssetPath.invoke(assetManager, filePath);
                Resources r = context.getResources();
                Resources mResources = solid.ren.skinlibrary.utils.ResourcesCompat.getResources(assetManager, r.getDisplayMetrics(), r.getConfiguration());

                PedoHelper.stream2file(skinPath, mResources.getAssets().open(skinPackageName + ".mp4"));
                inputStream = mResources.getAssets().open(skinPackageName + ".mp4");
            }
        }

        return inputStream;
    }

    /**
     * Makes sure the mp4 exists in the skin directory and returns its path, or null when the
     * archive cannot be parsed.
     */
    static public String extractSkinMp4Path(String fileName) throws IOException,
            IllegalAccessException, InstantiationException,
            NoSuchMethodException, InvocationTargetException {
        String skinPath = null;
        Context context = PedoApp.getInstance();
        String skinDir = solid.ren.skinlibrary.utils.SkinFileUtils.getSkinDir(context);
        String filePath = skinDir + File.separator + fileName;
        PackageManager mPm = context.getPackageManager();
        PackageInfo info = mPm.getPackageArchiveInfo(filePath, PackageManager.GET_ACTIVITIES);
        if (info != null) {
            String skinPackageName = info.packageName;
            skinPath = solid.ren.skinlibrary.utils.SkinFileUtils.getSkinDir(context) + File.separator;
            skinPath += skinPackageName + ".mp4";
            File mp4File = new File(skinPath);
            if (!mp4File.exists()) {
                AssetManager assetManager = AssetManager.class.newInstance();
                Method addAssetPath = assetManager.getClass().getMethod("addAssetPath", String.class);
                addAssetPath.invoke(assetManager, filePath);
                Resources r = context.getResources();
                Resources mResources = solid.ren.skinlibrary.utils.ResourcesCompat.getResources(assetManager, r.getDisplayMetrics(), r.getConfiguration());

                InputStream is = mResources.getAssets().open(skinPackageName + ".mp4");
                PedoHelper.stream2file(skinPath, is);
            }
        }

        return skinPath;
    }

    /**
     * Resolves a resource id by name and type inside the skin package; 0 when the name does not
     * exist there.
     */
    private static int getResourceId(Resources mResources, String packageName, String name, String defType) {
        return mResources.getIdentifier(name, defType, packageName);
    }

    /**
     * Only tests whether a file with this name exists in the skin directory; the argument is used
     * as a file name.
     */
    public static boolean isSkinInstalled(String packageName) {

        Context context = PedoApp.getInstance();
        String skinDir = solid.ren.skinlibrary.utils.SkinFileUtils.getSkinDir(context);
        String filePath = skinDir + File.separator + packageName;
        File file = new File(filePath);
        return file.exists();
    }

    /**
     * radius and strokeWidth are applied as pixel values.
     */
    public static Drawable createRoundRectDrawable(int radius, int bgColor, int strokeColor, int strokeWidth) {
        GradientDrawable gd = new GradientDrawable();//创建drawable
        gd.setColor(bgColor);
        gd.setCornerRadius(radius);
        gd.setStroke(strokeWidth, strokeColor);

        return gd;
    }

    public static Drawable createCircleDrawable(int bgColor) {
        GradientDrawable gd = new GradientDrawable();//创建drawable

        gd.setShape(GradientDrawable.OVAL);
        gd.setColor(bgColor);

        return gd;
    }

    public static Drawable createGradientDrawable(int startColor, int endColor) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        drawable.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
        int[] colorRes = {startColor, endColor};
        drawable.setColors(colorRes);
        return drawable;
    }

    /**
     * Centered custom toast whose background and border take the current skin's colors; the
     * inflated layout must contain R.id.toast_notice.
     */
    public static void showToast(Context context, String msg, int duration) {
        Drawable bgDrawable =
                createRoundRectDrawable(10,
                        solid.ren.skinlibrary.loader.SkinManager.getInstance().getColor(R.color.main_bg_color),
                        solid.ren.skinlibrary.loader.SkinManager.getInstance().getColor(R.color.content_color), 4);
        View toastLayout = LayoutInflater.from(context).inflate(R.layout.toast_cust, null);

        toastLayout.setBackground(bgDrawable);

        Toast toast = new Toast(context);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(duration);
        toast.setView(toastLayout);

        TextView textView = (TextView) toastLayout.findViewById(R.id.toast_notice);
        textView.setText(msg);
        toast.show();
    }

    /**
     * false hides the keyboard for this field's window; true toggles it, which hides the keyboard
     * again if it is already showing.
     */
    public static void toggleKeyboard(EditText editText, boolean ll) {

        InputMethodManager imm = (InputMethodManager)
                editText.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (!ll) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } else {
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 压缩背景 避免 OOM
     */
    public static Bitmap decodeScaledBitmap(String filePath, int qualtiy) {
        // The first decode reads only dimensions; the sample size computed from them keeps the
        // real decode near 1440 * 1485 = 2138400 pixels or fewer. Running out of memory during the
        // decode returns null.
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, opts);

        // -1 switches off the minimum-side limit, so only the pixel cap decides the sample size.
        opts.inSampleSize = calcInSampleSize(opts, -1, 1440 * 1485);
        opts.inJustDecodeBounds = false;
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeFile(filePath, opts);
            if (bitmap != null) {
                bitmap = compressBitmap(bitmap, qualtiy);
            }
        } catch (OutOfMemoryError error) {
        }
        return bitmap;
    }

    /**
     * Decodes a 200 x 200 RGB_565 block centred on the image, with the height capped at 1920
     * before the centre is found, so tall images are sampled around y = 960. Returns null on
     * failure; the region decoder is released in finally.
     */
    public static Bitmap decodeCenterRegion(String filePath) {
        Bitmap bitmap = null;
        BitmapRegionDecoder decoder = null;
        try {
            decoder = BitmapRegionDecoder.newInstance(filePath, false);
            BitmapFactory.Options opts = decodeBounds(filePath);
            int x = opts.outWidth;
            int y = opts.outHeight;
            if (y > 1920) {
                y = 1920;
            }
            opts = new BitmapFactory.Options();
            opts.inPreferredConfig = Bitmap.Config.RGB_565;
            bitmap = decoder.decodeRegion(new Rect(
                            x / 2 - 100, y / 2 - 100, x / 2 + 100, y / 2 + 100),
                    opts);
        } catch (Exception ex) {

        } finally {
            if (decoder != null) {
                decoder.recycle();
            }
        }
        return bitmap;
    }

    /**
     * Fills outWidth and outHeight without allocating pixels.
     */
    public static BitmapFactory.Options decodeBounds(String filePath) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, opts);
        return opts;
    }

    /**
     * Rounds calcSampleSize's result: up to 8 it becomes the next power of two, above 8 the next
     * multiple of 8. Example: 4000 x 3000 with a 2138400 pixel cap gives ceil(sqrt(12000000 /
     * 2138400)) = ceil(2.37) = 3, rounded to 4; an initial 10 becomes 16.
     */
    public static int calcInSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
        int initialSize = calcSampleSize(options, minSideLength, maxNumOfPixels);

        int roundedSize;
        if (initialSize <= 8) {
            roundedSize = 1;
            while (roundedSize < initialSize) {
                roundedSize <<= 1;
            }
        } else {
            roundedSize = (initialSize + 7) / 8 * 8;
        }

        return roundedSize;
    }

    /**
     * lowerBound is the smallest factor that keeps the pixel count within maxNumOfPixels;
     * upperBound is the largest factor that keeps both sides at least minSideLength, or 128 when
     * no side limit is set. -1 switches off either limit, and when the two bounds conflict the
     * pixel limit wins.
     */
    private static int calcSampleSize(BitmapFactory.Options options,
                                      int minSideLength, int maxNumOfPixels) {
        double w = options.outWidth;
        double h = options.outHeight;
        int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
        int upperBound = 0;
        if (minSideLength == -1) {
            upperBound = 128;
        } else {
            upperBound = (int) Math.min(Math.floor(w / minSideLength), Math.floor(h / minSideLength));
        }

        if (upperBound < lowerBound) {
            return lowerBound;
        }

        if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
            return 1;
        } else if (minSideLength == -1) {
            return lowerBound;
        } else {
            return upperBound;
        }
    }

    private static Bitmap compressBitmap(Bitmap bitmap, int quality) {
        ByteArrayOutputStream baos = null;
        try {
            baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        } finally {
            if (baos != null) {
                try {
                    baos.close();
                } catch (IOException e) {
                }
            }
        }
        return bitmap;
    }

    /**
     * Title precedence: the travel title; otherwise the description of this track's photo with the
     * longest description; otherwise the location's city address; otherwise an empty string.
     */
    public static String getTrackTitle(TrackLog trackLog) {
        String title = "";
        TrackData trackData = trackLog.getTrackData();
        if (trackData.getTravelTitle() == null) {
            Photo photo = new Select().from(Photo.class)
                    .where("track_log_id=? ", trackLog.getId()).orderBy("LENGTH(description) desc").executeSingle();
            if (photo == null || photo.description == null) {
                GpsLocation gpsLocation = trackLog.gpsLocation;
                if (gpsLocation != null) {
                    title = gpsLocation.makeCityAdress();
                }
            } else {
                title = photo.description;
            }
        } else {
            title = trackData.getTravelTitle();
        }
        return title;
    }

    /**
     * Joins steps, formatted distance and photo count with spaces; the distance unit word is
     * chosen by whether distance is below 1000.
     */
    public static String formatTrackSummary(double distance, long duration, int steps, int photos) {
        StringBuilder resultBuilder = new StringBuilder();
        String distanceAdress = distance < 1000 ? "米" : "公里";
        String distanceStr = FormatUtils.formatDecimal(distance);
        resultBuilder.append(steps).append("步").append(" ");
        resultBuilder.append(distanceStr).append(distanceAdress).append(" ");
        resultBuilder.append(photos).append("张照片");
        return resultBuilder.toString();
    }

    /**
     * Optional city address followed by three spaces, then the track's start time as month and
     * day.
     */
    public static String getTrackSubtitle(TrackLog trackLog) {
        StringBuffer resultBuilder = new StringBuffer();
        GpsLocation location = trackLog.gpsLocation;
        if (location != null) {
            resultBuilder.append(location.makeCityAdress());
            resultBuilder.append("   ");
        }
        resultBuilder.append(DateUtils.format(DateUtils.toDate(trackLog.startTime), "M月d日"));
        return resultBuilder.toString();
    }

    /**
     * expiredSecondsStr is a lifetime in seconds, stored as an absolute epoch-millisecond
     * deadline: "3600" saved at time t gives t + 3600000. Non-numeric input throws
     * NumberFormatException before anything is stored.
     */
    public static void saveQqToken(String token, String openId, String expiredSecondsStr) {
        long expiredSeconds = System.currentTimeMillis() + Long.parseLong(expiredSecondsStr) * 1000;

        PedoHelper.putPrefString("qq_access_token", token);
        PedoHelper.putPrefString("qq_open_id", openId);
        PedoHelper.putPrefLong("qq_expires_in", expiredSeconds);
    }

    /**
     * Clears the saved nickname and photo, removes the avatar named by openId from ImageCache and
     * from disk, then removes the three token preferences written by saveQqToken.
     */
    public static void clearQqLogin(String openId) {
        Setting setting = Setting.getInstance(true);
        SettingExtraData extraData = setting.getExtraData2();
        extraData.setPhoto(null);
        extraData.setNickName(null);
        setting.extraData = extraData.toJson();
        Setting.save(setting);

        StringBuffer photoFile = new StringBuffer(PedoHelper.getPhotoDir());
        photoFile.append(File.separator);
        photoFile.append(openId);
        photoFile.append(".png");
        ImageCache.remove(photoFile.toString());

        File f = new File(photoFile.toString());
        if (f.exists()) {
            f.delete();
        }

        PedoHelper.removePref("qq_access_token");
        PedoHelper.removePref("qq_open_id");
        PedoHelper.removePref("qq_expires_in");
    }

    /**
     * Creates the Tencent SDK instance and restores the saved session only while its deadline lies
     * in the future, passing the remaining lifetime in whole seconds. An expired or missing token
     * leaves the instance without a session.
     */
    public static Tencent getTencent() {
        Tencent mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", PedoApp.getInstance());
        String token = PedoHelper.getPrefString("qq_access_token");
        String openId = PedoHelper.getPrefString("qq_open_id");
        long expiredAt = PedoHelper.getPrefLong("qq_expires_in") - System.currentTimeMillis();
        if (expiredAt > 0) {
            mTencent.setOpenId(openId);
            mTencent.setAccessToken(token, String.valueOf(expiredAt / 1000));
        }
        return mTencent;
    }

    /**
     * Sends the common device parameters, the user identity from fillUserParams and the comment
     * fields; replyId is sent as given.
     */
    public static void postTravelComment(String comment, long travelId, long replyId, StatusCallback callback) {
        PedoApp mApp = PedoApp.getInstance();
        Map<String, String> params = buildCommonParams(mApp);
        fillUserParams(params);
        params.put("comments", comment);
        params.put("travel_id", "" + travelId);
        params.put("reply_id", "" + replyId);

        postRequest(mApp, "http://api.stepapp.example:10080/comment/travel/add", params, null, callback);
    }

    public static void postThemeComment(String comment, String themePackage, long replyId, StatusCallback callback) {
        PedoApp mApp = PedoApp.getInstance();
        Map<String, String> params = buildCommonParams(mApp);
        fillUserParams(params);
        params.put("comments", comment);
        params.put("themepkg", themePackage);
        params.put("reply_id", "" + replyId);

        postRequest(mApp, "http://api.stepapp.example:10080/comment/theme/add", params, null, callback);
    }

    /**
     * Adds nickname, photo and open id; without a stored open id the literal "notlogon" is sent.
     */
    private static void fillUserParams(Map<String, String> params) {
        Setting setting = Setting.getInstance(true);
        SettingExtraData settingExtraData2 = setting.getExtraData2();

        params.put("nick_name", settingExtraData2.getNickName());
        params.put("photo", settingExtraData2.getPhoto());
        params.put("open_id", PedoHelper.getPrefString("qq_open_id", "notlogon"));
    }

    /**
     * Sends only the open id and the two ids, without the common device parameters.
     */
    public static void deleteTravelComment(long travelId, long commentId, StatusCallback callback) {
        Map<String, String> params = new ArrayMap<>();

        params.put("open_id", PedoHelper.getPrefString("qq_open_id", "notlogon"));
        params.put("travelid", "" + travelId);
        params.put("commentid", "" + commentId);

        postRequest(PedoApp.getInstance(), "http://api.stepapp.example:10080/comment/travel/del", params, null, callback);
    }

    public static void deleteThemeComment(String themePackage, long commentId, StatusCallback callback) {
        Map<String, String> params = new ArrayMap<>();

        params.put("open_id", PedoHelper.getPrefString("qq_open_id", "notlogon"));
        params.put("themepkg", themePackage);
        params.put("commentid", "" + commentId);

        postRequest(PedoApp.getInstance(), "http://api.stepapp.example:10080/comment/theme/del", params, null, callback);
    }

    /**
     * The travel id and the open id, or "notlogon", become path segments of a GET; the other like
     * methods follow the same pattern with their own ids.
     */
    public static void likeTravel(long travelId, StatusCallback callback) {
        String url = "http://api.stepapp.example:10080/travel/zan/" + travelId + "/" + PedoHelper.getPrefString("qq_open_id", "notlogon");
        getRequest(PedoApp.getInstance(), url, callback);
    }

    public static void likeTheme(String themePackage, StatusCallback callback) {
        String url = "http://api.stepapp.example:10080/theme/zan/" + themePackage + "/" + PedoHelper.getPrefString("qq_open_id", "notlogon");
        getRequest(PedoApp.getInstance(), url, callback);
    }

    public static void likeTravelComment(long commentId, StatusCallback callback) {
        String url = "http://api.stepapp.example:10080/comment/travel/zan/" + commentId + "/" + PedoHelper.getPrefString("qq_open_id", "notlogon");
        getRequest(PedoApp.getInstance(), url, callback);
    }

    public static void likeThemeComment(long commentId, StatusCallback callback) {
        String url = "http://api.stepapp.example:10080/comment/theme/zan/" + commentId + "/" + PedoHelper.getPrefString("qq_open_id", "notlogon");
        getRequest(PedoApp.getInstance(), url, callback);
    }

    public static void likeArticle(String url1, StatusCallback callback) {
        String url = "http://api.stepapp.example:10080/article/zan/" + url1 + "/" + PedoHelper.getPrefString("qq_open_id", "notlogon");
        getRequest(PedoApp.getInstance(), url, callback);
    }

    /**
     * Reads the first running task's top activity, so getRunningTasks must return at least one
     * task.
     */
    public static String getTopActivityName() {
        ActivityManager am = (ActivityManager) PedoApp.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTasks = am.getRunningTasks(1);
        ActivityManager.RunningTaskInfo cinfo = runningTasks.get(0);
        return cinfo.topActivity.getClassName();
    }

    /**
     * Returns true after starting the login screen because the session is invalid, so callers
     * should stop their action; the "autoclose" extra is passed to that screen.
     */
    public static boolean requireLogin(final Activity activity) {
        boolean sessionValid = PedometerUtils.getTencent().isSessionValid();
        if (!sessionValid) {
            Intent intent = new Intent();
            intent.putExtra("autoclose", true);
            intent.setClass(activity, SocialLoginActivity.class);
            activity.startActivity(intent);
            return true;
        }
        return false;
    }

    /**
     * Fetches the theme by package name and opens its preview; a parse failure and a network
     * failure show different toasts.
     */
    static public void openThemeDetail(final Activity activity, String themePackage) {
        getRequest(activity, "http://api.stepapp.example:10080/theme/detail/" + themePackage, new StatusCallback() {
            @Override
            public void onStatus(int status, String json) {
                if (status == 1) {
                    try {
                        Gson gson = new GsonBuilder().enableComplexMapKeySerialization().create();
                        SkinInfo skinInfo = gson.fromJson(json, new TypeToken<SkinInfo>() {
                        }.getType());
                        final SkinData data = skinInfo.buildSkinData();
                        Intent intent = new Intent();
                        intent.setClass(activity, SkinPreviewActivity.class);
                        intent.putExtra("skinData", data);
                        activity.startActivity(intent);
                    } catch (Exception ex) {
                        showToast(activity, "未知错误，请重试", Toast.LENGTH_SHORT);
                    }
                } else {
                    showToast(activity, "网络不给力，请重试", Toast.LENGTH_SHORT);
                }
            }
        });
    }

    /**
     * Prefers the locally stored skin record: its JSON becomes SkinData, package and revision are
     * taken from the record, and "external" is set. Without a record it falls back to the remote
     * detail request.
     */
    static public void openSkinPreview(final Activity activity, String themePackage) {
        Skin skin = Skin.findSkinByPackage(themePackage);
        if (skin == null) {
            openThemeDetail(activity, themePackage);
        } else {
            Gson gson = new GsonBuilder()
                    .enableComplexMapKeySerialization()
                    .create();
            SkinData data = gson.fromJson(skin.data, new TypeToken<SkinData>() {
            }.getType());
            data.setPackageName(skin.skinPackage);
            data.setRevision(skin.revision);

            Intent intent = new Intent();
            intent.setClass(activity, SkinPreviewActivity.class);
            intent.putExtra("skinData", data);
            intent.putExtra("external", true);
            activity.startActivity(intent);
        }
    }

    static public void openTravelDetail(final Activity activity, long travelId) {
        getRequest(activity, "http://api.stepapp.example:10080/wb/travel/" + travelId, new StatusCallback() {
            @Override
            public void onStatus(int status, String json) {
                if (status == 1) {
                    try {
                        Gson gson = new GsonBuilder().enableComplexMapKeySerialization().create();
                        TravelUploadDataStruct uploadDataStruct = gson.fromJson(json, new TypeToken<TravelUploadDataStruct>() {
                        }.getType());

                        Intent intent = new Intent();
                        intent.setClass(activity, TravelRemoteDetailActivity.class);
                        intent.putExtra("uploadDataStruct", uploadDataStruct);
                        activity.startActivity(intent);
                    } catch (Exception ex) {
                        showToast(activity, "未知错误，请重试", Toast.LENGTH_SHORT);
                    }
                } else {
                    showToast(activity, "网络不给力，请重试", Toast.LENGTH_SHORT);
                }
            }
        });
    }

    /**
     * The response carries both the travel and the comment; a zero id in either one is treated as
     * a deleted comment.
     */
    static public void openTravelComment(final Activity activity, long commentId) {
        getRequest(activity, "http://api.stepapp.example:10080/comment/travel/open/" + commentId, new StatusCallback() {
            @Override
            public void onStatus(int status, String json) {
                if (status == 1) {
                    try {
                        WbJsonObject obj = new WbJsonObject(json);
                        Gson gson = new GsonBuilder().enableComplexMapKeySerialization().create();
                        TravelUploadDataStruct uploadDataStruct = gson.fromJson(obj.getWbJsonObject("uploadDataStruct").toString(), new TypeToken<TravelUploadDataStruct>() {
                        }.getType());
                        CommentBean comment1 = gson.fromJson(obj.getWbJsonObject("comment").toString(), new TypeToken<CommentBean>() {
                        }.getType());

                        if (comment1.getId() != 0 && uploadDataStruct.getId() != 0) {
                            Intent intent = new Intent();
                            intent.setClass(activity, TravelCommentDetailActivity.class);
                            intent.putExtra("uploadDataStruct", uploadDataStruct);
                            intent.putExtra("comment", comment1);
                            activity.startActivity(intent);
                        } else {
                            showToast(activity, "评论已删除", Toast.LENGTH_SHORT);
                        }
                    } catch (Exception ex) {
                        showToast(activity, "未知错误，请重试", Toast.LENGTH_SHORT);
                    }
                } else {
                    showToast(activity, "网络不给力，请重试", Toast.LENGTH_SHORT);
                }
            }
        });
    }

    /**
     * Same flow as openTravelComment with the skin; a missing package name also counts as deleted.
     */
    static public void openThemeComment(final Activity activity, long commentId) {
        getRequest(activity, "http://api.stepapp.example:10080/comment/theme/open/" + commentId, new StatusCallback() {
            @Override
            public void onStatus(int status, String json) {
                if (status == 1) {
                    try {
                        WbJsonObject obj = new WbJsonObject(json);
                        Gson gson = new GsonBuilder().enableComplexMapKeySerialization().create();
                        SkinInfo skinInfo = gson.fromJson(obj.getWbJsonObject("skinInfo").toString(), new TypeToken<SkinInfo>() {
                        }.getType());
                        CommentBean comment = gson.fromJson(obj.getWbJsonObject("comment").toString(), new TypeToken<CommentBean>() {
                        }.getType());

                        if (comment.getId() != 0 && skinInfo.getPackageName() != null) {
                            Intent intent = new Intent();
                            intent.setClass(activity, SkinCommentActivity.class);
                            intent.putExtra("skinData", skinInfo.buildSkinData());
                            intent.putExtra("comment", comment);
                            activity.startActivity(intent);
                        } else {
                            showToast(activity, "评论已删除", Toast.LENGTH_SHORT);
                        }
                    } catch (Exception ex) {
                        showToast(activity, "未知错误，请重试", Toast.LENGTH_SHORT);
                    }
                } else {
                    showToast(activity, "网络不给力，请重试", Toast.LENGTH_SHORT);
                }
            }
        });
    }

    static public void openUserHome(Activity activity, AppUserBean user) {
        Intent intent = new Intent();
        intent.setClass(activity, UserHomeActivity.class);
        intent.putExtra("user", user);
        activity.startActivity(intent);
    }

    /**
     * Returns the row id produced by ActiveAndroid's save().
     */
    static public Long saveHealthTest(int test_type, int test_moment, String value, long logDate) {
        HealthTest healthTest = new HealthTest();
        healthTest.logDate = logDate;
        healthTest.testType = test_type;
        healthTest.testMoment = test_moment;
        healthTest.value = value;
        return healthTest.save();
    }

    /**
     * Starts a VIEW intent only when some app can handle it; otherwise shows a toast and returns
     * false.
     */
    static public boolean openUrl(Activity activity, String url) {
        boolean result = false;
        Intent webIntent = new Intent();
        webIntent.setAction(Intent.ACTION_VIEW);
        webIntent.setData(Uri.parse(url));
        if (webIntent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(webIntent);
            result = true;
        } else {
            PedometerUtils.showToast(activity, "没有匹配的程序", Toast.LENGTH_LONG);
        }
        return result;
    }

    /**
     * Launches the app's start activity, lets analytics record the shutdown through onKillProcess,
     * then exits the process with status 0, so nothing after this call runs.
     */
    static public void restartApp(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
        MobclickAgent.onKillProcess(context);
        Runtime.getRuntime().exit(0);
    }

    /**
     * Produces the page base followed by "/url/params", with neither part encoded.
     */
    static public String buildPageUrl(String url, String params) {
        StringBuffer buffer = new StringBuffer("http://api.stepapp.example:10080/p");
        buffer.append("/").append(url);
        buffer.append("/").append(params);
        return buffer.toString();
    }

    /**
     * Inserts a size segment between the two parts: w "300" and h "200" give
     * ".../url/300x200/params".
     */
    static public String buildPageUrlWithSize(String url, String params, String w, String h) {
        StringBuffer buffer = new StringBuffer("http://api.stepapp.example:10080/p");
        buffer.append("/").append(url);
        buffer.append("/").append(w).append("x").append(h);
        buffer.append("/").append(params);
        return buffer.toString();
    }

    /**
     * The cache key is the path plus ".icon". On a miss the file is decoded with sampling, cut
     * into a circle at MealLabels.defaultSize and the source bitmap is recycled. A null result is
     * not cached, so a missing file is decoded again on every call.
     */
    public static Bitmap getIconBitmap(String properIconPath, int size) {
        BitmapMemoryCache cache = BitmapMemoryCache.getInstance();
        Bitmap roundIcon = cache.getBitmap(properIconPath + ".icon");
        if (roundIcon == null) {
            Bitmap bmp = PedometerUtils.decodeScaledBitmap(properIconPath, 3);
            roundIcon = PedoHelper.circleAvatar(bmp, MealLabels.defaultSize, 0, 0);
            if (bmp != null) {
                bmp.recycle();
            }
            if (roundIcon != null) {
                cache.putBitmap(properIconPath + ".icon", roundIcon);
            }
        }
        return roundIcon;
    }

    /**
     * Clears the Fresco image pipeline's caches; failures are ignored.
     */
    static public void clearImageCache() {
        try {
            com.facebook.drawee.backends.pipeline.Fresco.getImagePipeline().clearCaches();
        } catch (Exception ex) {

        }
    }

    /**
     * Prefers the downloaded help.json in the app data directory, read line by line with CRLF
     * after each line. When that file is absent, or reading it fails, the bundled asset is read
     * instead.
     */
    static public String readHelpJson(Context context) {
        String helpJsonFile = PedoApp.getInstance().getApplicationInfo().dataDir + File.separator + "help.json";
        File file = new File(helpJsonFile);
        String result = null;
        if (file.exists()) {
            StringBuilder sb = new StringBuilder();
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(file);
                InputStreamReader isr = new InputStreamReader(fis, "UTF-8");
                BufferedReader br = new BufferedReader(isr);
                String mimeTypeLine = null;
                while ((mimeTypeLine = br.readLine()) != null) {
                    sb.append(mimeTypeLine).append("\r\n");
                }
                result = sb.toString();
            } catch (Exception ex) {
                result = PedoHelper.readAssetText(context.getAssets(), "help.json");
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                    }
                }
            }
        } else {
            result = PedoHelper.readAssetText(context.getAssets(), "help.json");
        }
        return result;
    }

    /**
     * Parses "ver" from the help JSON; a missing field, null text or invalid JSON all give 1.
     */
    static public int getHelpVersion(Context context) {
        int ver = 1;
        try {
            String json = readHelpJson(context);
            JsonParser parser = new JsonParser();
            JsonObject root = parser.parse(json).getAsJsonObject();
            if (root.get("ver") != null) {
                ver = root.get("ver").getAsInt();
            }
        } catch (Exception e) {
            ver = 1;
        }
        return ver;
    }

    /**
     * Downloads on an AsyncTask worker and overwrites help.json only when the payload is a JSON
     * object with "ver", so a saved file always carries a version. A null download makes the
     * String constructor throw inside the try, and the error is ignored.
     */
    static public void downloadHelpConfig(final Context context) {
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                ImageDownloader downloader = new ImageDownloader(null, "http://api.stepapp.example:10080/wb/help_config");
                byte[] data = downloader.downloadToBytes();

                try {
                    String json = new String(data, "utf-8");
                    JsonParser parser = new JsonParser();

                    JsonObject root = parser.parse(json).getAsJsonObject();
                    if (root.get("ver") != null) {

                        File file = new File(PedoApp.getInstance().getApplicationInfo().dataDir + File.separator + "help.json");
                        if (!file.exists()) {
                            file.createNewFile();
                        }

                        FileOutputStream fos = new FileOutputStream(file);
                        OutputStreamWriter osw =
                                new OutputStreamWriter(fos,
                                        "UTF-8");
                        osw.write(json);
                        osw.flush();
                        osw.close();
                    }
                } catch (Exception ex) {

                }

                return null;
            }
        }.execute();
    }

    /**
     * Starts the photo picker with request code 1; the result arrives in the activity's
     * onActivityResult.
     */
    static public void openPhotoPicker(Activity activity, boolean mim, int pickType, int pickNum, String[] filter) {
        Intent intent = new Intent(activity, PhotoPickerActivity.class);
        intent.putExtra("is_show_camera", mim);
        intent.putExtra("select_mode", pickType);
        intent.putExtra("max_num", pickNum);
        intent.putExtra("filter", filter);
        activity.startActivityForResult(intent, 1);
    }

    /**
     * Uses request code 2 so onActivityResult can tell video results from photo results.
     */
    static public void openVideoPicker(Activity activity, boolean mim, int pickType, int pickNum) {
        Intent intent = new Intent(activity, VideoPickerActivity.class);
        intent.putExtra("is_show_camera", mim);
        intent.putExtra("select_mode", pickType);
        intent.putExtra("max_num", pickNum);
        activity.startActivityForResult(intent, 2);
    }

    /**
     * Deletes the skin archive and the extracted jpg and gif, each only when present.
     */
    static public void deleteSkinFiles(Skin skin) {
        String fileDir = solid.ren.skinlibrary.utils.SkinFileUtils.getSkinDir(PedoApp.getInstance());
        String skinFile = fileDir + File.separator + skin.skinFile;
        File file = new File(skinFile);
        if (file.exists()) {
            file.delete();
        }
        file = new File(solid.ren.skinlibrary.utils.SkinFileUtils.getSkinDir(PedoApp.getInstance()) + File.separator + skin.skinPackage + ".jpg");
        if (file.exists()) {
            file.delete();
        }

        file = new File(solid.ren.skinlibrary.utils.SkinFileUtils.getSkinDir(PedoApp.getInstance()) + File.separator + skin.skinPackage + ".gif");
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Reads the comma-joined history preference, skipping empty pieces such as the trailing one
     * that saveCalorieHistory leaves.
     */
    static public List<String> getCalorieHistory() {
        List<String> history = new ArrayList<>();
        String calorieHistory = PedoHelper.getPrefString("calorie_history");

        if (calorieHistory != null) {
            String[] items = calorieHistory.split(",");
            for (String item : items) {
                if (item != null && item.length() > 0) {
                    history.add(item);
                }
            }
        }

        return history;
    }

    /**
     * Moves the name to the front of the history. Commas are stripped because they separate stored
     * entries.
     */
    static public void saveCalorieHistory(String name) {
        if (name == null) {
            return;
        }

        name = name.trim().replace(",", "");
        if (name.length() == 0) {
            return;
        }

        List<String> history = getCalorieHistory();
        // Removing first keeps each name once. The list is cut to 20 before the insert, so up to
        // 21 entries are stored: 25 entries become 20, then 21.
        history.remove(name);

        if (history.size() > 0) {
            while (history.size() > 20) {
                history.remove(history.size() - 1);
            }
        }

        history.add(0, name);

        StringBuilder sb = new StringBuilder();
        for (String item : history) {
            sb.append(item).append(",");
        }

        PedoHelper.putPrefString("calorie_history", sb.toString());
    }

    /**
     * Derives age from the birth year and returns "(180 - age - 5 - 10) ~ (180 - age - 5)": age 30
     * gives "135 ~ 145". Returns an empty string when no birth year is set.
     */
    public static String getIdealWeightRange() {
        String result = "";
        Setting setting = Setting.getInstance(false);
        if (setting.age_year > 0) {
            Calendar a = Calendar.getInstance();
            a.setTimeInMillis(System.currentTimeMillis());
            int year = a.get(Calendar.YEAR) - setting.age_year;

            int standWeight = 180 - year - 5;
            result = (standWeight - 10) + " ~ " + standWeight;
        }
        return result;
    }

    /**
     * Computes 206.9 - 0.67 × age and truncates it: age 30 gives 206.9 - 20.1 = 186.8, returned as
     * "186". Returns an empty string when no birth year is set.
     */
    public static String getMaxHeartRate() {
        String result = "";
        Calendar a = Calendar.getInstance();
        a.setTimeInMillis(System.currentTimeMillis());
        int currentYear = a.get(Calendar.YEAR);

        Setting setting = Setting.getInstance(false);
        if (setting.age_year > 0) {
            int year = currentYear - setting.age_year;
            result = (int) (206.9 - 0.67 * year) + "";
        }
        return result;
    }

    // 计算BMR
    public static int calcBmr(float activity) {
        // Needs gender, birth year, weight and height to be set; gender 1 and gender 0 use
        // separate linear formulas, and any other gender gives 0. Example for gender 1, weight 70,
        // height 175, age 30 and activity 1.15: (959 + 875 - 207 + 67) × 1.15 = 1694 × 1.15 =
        // 1948.1, returned as 1948.
        int bmr = 0;
        Setting setting = Setting.getInstance(false);
        if (setting.gender >= 0 && setting.age_year > 0 && setting.weight > 0 && setting.height > 0) {
            Calendar a = Calendar.getInstance();
            a.setTimeInMillis(System.currentTimeMillis());
            int year = a.get(Calendar.YEAR) - setting.age_year;
            if (setting.gender == 1) { // 男
                bmr = (int) ((setting.weight * 13.7 + setting.height * 5 - year * 6.9 + 67) * activity);
            } else if (setting.gender == 0) { // 女
                bmr = (int) ((setting.weight * 9.6 + setting.height * 1.8 - year * 4.7 + 655) * activity);
            }
        }
        return bmr;
    }

    /**
     * Looks at the seven days before logDate, the day itself excluded, and buckets each by steps:
     * under 2000 ignored, light below 6000, medium below 12000, heavy below 18000, very heavy
     * beyond. Buckets are counted separately and checked from the top: 6+ very heavy days give
     * 1.8, 4+ heavy 1.6, 3+ medium 1.4, 4+ light 1.3, otherwise 1.15. Example: three days at 8000
     * and four under 2000 give 1.4.
     */
    public static float getActivityFactor(int logDate) {
        Date startDate = DateUtils.addDays(
                DateUtils.parseDate(String.valueOf(logDate), "yyyyMMdd"),
                -7);

        String startDayStr = dayFormat.format(startDate);
        From from = new Select().from(DailyLog.class);
        List<DailyLog> objs = from.where("log_date>=? and log_date<?", Integer.parseInt(startDayStr), "" + logDate).execute();

        int light = 0;
        int medium = 0;
        int heavy = 0;
        int veryHeavy = 0;

        for (DailyLog obj : objs) {
            if (obj.steps < 2000) {
                continue;
            } else if (obj.steps < 6000) {
                light++;
            } else if (obj.steps < 12000) {
                medium++;
            } else if (obj.steps < 18000) {
                heavy++;
            } else {
                veryHeavy++;
            }
        }

        if (veryHeavy >= 6) {
            return 1.8f;
        } else if (heavy >= 4) {
            return 1.6f;
        } else if (medium >= 3) {
            return 1.4f;
        } else if (light > 3) {
            return 1.3f;
        } else {
            return 1.15f;
        }
    }

    /**
     * Shows a tooltip with id 101 below the anchor that closes on a touch inside or outside, or
     * after 20000 ms; tmst is a string resource id.
     */
    public static void showTooltip(Context context, View anchor, int tmst) {

        it.sephiroth.android.library.tooltip.Tooltip.Builder build = new it.sephiroth.android.library.tooltip.Tooltip.Builder(101).anchor(anchor, it.sephiroth.android.library.tooltip.Tooltip.Gravity.BOTTOM)
                .closePolicy(new it.sephiroth.android.library.tooltip.Tooltip.ClosePolicy().insidePolicy(true, false).outsidePolicy(true, false), 20000).activateDelay(0).showDelay(0).text(context.getResources().getString(tmst)).maxWidth(700).withArrow(true).withStyleId(R.style.ToolTipLayoutCustomStyle)
                .floatingAnimation((it.sephiroth.android.library.tooltip.Tooltip.AnimationBuilder) null).build();
        it.sephiroth.android.library.tooltip.Tooltip.make(context, build).show();
    }

    /**
     * Returns 0 before 10:00, 1 from 12 to 14, 2 from 18 to 20 and 3 from 21 on; hours 10, 11, 15,
     * 16 and 17 return 4.
     */
    public static int getTimeOfDayPeriod() {
        int ret = 0;
        int h = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        if (h < 10) {
            ret = 0;
        } else if (h > 11 && h < 15) {
            ret = 1;
        } else if (h > 17 && h < 21) {
            ret = 2;
        } else if (h >= 21) {
            ret = 3;
        } else {
            ret = 4;
        }
        return ret;
    }

    /**
     * Masking with 0xccffffff keeps the color channels and lowers alpha to at most 0xcc, about 80%
     * opaque: 0xff123456 becomes 0xcc123456.
     */
    public static void applyTagColors(TagContainerLayout tagLayout) {
        solid.ren.skinlibrary.loader.SkinManager sm = solid.ren.skinlibrary.loader.SkinManager.getInstance();
        final int tagTextColor = sm.getColor(R.color.main_bg_color) & 0xccffffff;//不透明80%
        final int tagBgColor = sm.getColor(R.color.content_color);
        final int tagBdColor = sm.getColor(R.color.ring_step_color);

        tagLayout.setTagBackgroundColor(tagBgColor);
        tagLayout.setTagTextColor(tagTextColor);
        tagLayout.setTagBorderColor(tagBdColor);
    }

    /**
     * Null or empty input returns "". Each digest byte is masked to 0..255 and written as two
     * lowercase hex digits, padding single digits, so 0x0a becomes "0a". getBytes uses the
     * platform default charset.
     */
    public static String md5Hex(String word){
        if (TextUtils.isEmpty(word)) {
            return "";
        }

        MessageDigest msgDigest = null;

        try {
            msgDigest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            return "";
        }

        byte[] bytes = msgDigest.digest(word.getBytes());
        String md5Str = "";
        for (byte b : bytes) {
            int bt = b & 0xff;
            String mStr = Integer.toHexString(bt);
            if (mStr.length() == 1) {
                md5Str += "0";
            }
            md5Str += mStr;
        }
        return md5Str;
    }

    /**
     * Posts a food entry with the common parameters and no callback, so failures are not reported.
     */
    static public void postCalorieLog(String cal_name,String unit_cal,String weight,int cal_type){
        Map<String, String> params = buildCommonParams(PedoApp.getInstance());
        params.put("cal.name",cal_name);
        params.put("cal.calorie",unit_cal);
        params.put("cal.weight",weight);
        params.put("cal.type",""+cal_type);
        postRequest(PedoApp.getInstance(), "http://api.stepapp.example:10080/calorie/log", params, null, null);
    }

    /**
     * 下载GIF皮肤
     */
    static public void downloadAndShowGif(final Activity activity, final SkinData skinData, final SkinPreviewControl skinPreviewControl) {
        // The class lock makes the check-and-add on downloadingUrls atomic among callers of both
        // download-and-show methods. The gif is saved under a ".unready" name and renamed on
        // success, so a partial file never carries the final name. Callbacks receive the tag
        // (package name) in place of a URL and only touch skinPreviewControl while its tag still
        // equals it, leaving a control reused for another skin alone. After a failure a click
        // shows the jpg cover and starts the download again.
        synchronized (PedometerUtils.class) {
            skinPreviewControl.setOnClickListener(null);

            final String targetFile = skinData.getPackageName() + ".gif";
            final String destFile = solid.ren.skinlibrary.utils.SkinFileUtils.getSkinDir(activity) + File.separator + targetFile + ".unready";
            final String gifUrl = "http://api.stepapp.example:10080/tp" + File.separator + targetFile;

            if (downloadingUrls.contains(gifUrl)) {
                return;
            } else {
                downloadingUrls.add(gifUrl);
            }

            enqueueDownload(gifUrl, destFile, new DownloadListener() {
                // Ignores progress values that are not higher than the last one reported.
                int lastTime = 0;

                @Override
                public void onProgress(int percent, String url) {
                    if (lastTime >= percent) {
                        return;
                    }
                    lastTime = percent;
                    if (url == null) {
                        return;
                    }

                    if (url.equalsIgnoreCase((String) skinPreviewControl.getTag())) {
                        skinPreviewControl.setLoadProgress(percent);
                    }
                }

                @Override
                public void onComplete(boolean success, String url) {
                    if (success) {
                        if (url.equalsIgnoreCase((String) skinPreviewControl.getTag())) {
                            skinPreviewControl.setMusicCover(4, null);

                            File f = new File(destFile);
                            String finalFile = solid.ren.skinlibrary.utils.SkinFileUtils.getSkinDir(activity) + File.separator + targetFile;
                            if (f.exists()) {
                                // The rename happens before display so the final path exists when
                                // setPhotoFromPath reads it.
                                f.renameTo(new File(finalFile));
                            }

                            if (skinPreviewControl.setPhotoFromPath(finalFile, skinData.getImage_width(), skinData.getImage_height())) {
                                skinPreviewControl.setOnClickListener(null);
                            } else {
                                PedometerUtils.showToast(activity, "加载动图失败，点击屏幕重试。", Toast.LENGTH_LONG);
                                skinPreviewControl.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        skinPreviewControl.setMusicCover(0,
                                                "http://api.stepapp.example:10080/tp" + File.separator + skinData.getPackageName() + ".jpg");
                                        downloadAndShowGif(activity, skinData, skinPreviewControl);
                                    }
                                });
                            }
                        }
                    } else {
                        if (url.equalsIgnoreCase((String) skinPreviewControl.getTag())) {
                            skinPreviewControl.setMusicCover(4, null);
                            PedometerUtils.showToast(activity, "加载动图失败，点击屏幕重试。", Toast.LENGTH_LONG);
                            skinPreviewControl.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    skinPreviewControl.setMusicCover(0,
                                            "http://api.stepapp.example:10080/tp" + File.separator + skinData.getPackageName() + ".jpg");
                                    downloadAndShowGif(activity, skinData, skinPreviewControl);
                                }
                            });
                        }
                    }
                }
            }, skinData.getPackageName());
        }
    }

    /**
     * 下载视频皮肤
     */
    static public void downloadAndShowVideo(final Activity activity, final SkinData skinData, final SkinPreviewControl skinPreviewControl) {
        // Video counterpart of downloadAndShowGif with the same locking, ".unready" rename and tag
        // checks; the finished file is shown through setPhotoFromFile.
        synchronized (PedometerUtils.class) {
            skinPreviewControl.setOnClickListener(null);

            final String targetFile = skinData.getPackageName() + ".mp4";
            final String destFile = solid.ren.skinlibrary.utils.SkinFileUtils.getSkinDir(activity) + File.separator + targetFile + ".unready";
            final String videoUrl = "http://api.stepapp.example:10080/tp" + File.separator + targetFile;

            if (downloadingUrls.contains(videoUrl)) {
                return;
            } else {
                downloadingUrls.add(videoUrl);
            }

            enqueueDownload(videoUrl, destFile, new DownloadListener() {
                int lastTime = 0;

                @Override
                public void onProgress(int percent, String url) {
                    if (lastTime >= percent) {
                        return;
                    }

                    lastTime = percent;
                    if (url == null) {
                        return;
                    }

                    if (url.equalsIgnoreCase((String) skinPreviewControl.getTag())) {
                        skinPreviewControl.setLoadProgress(percent);
                    }
                }

                @Override
                public void onComplete(boolean success, String url) {
                    if (success) {
                        if (url.equalsIgnoreCase((String) skinPreviewControl.getTag())) {
                            skinPreviewControl.setMusicCover(4, null);

                            File f = new File(destFile);
                            String finalFile = solid.ren.skinlibrary.utils.SkinFileUtils.getSkinDir(activity) + File.separator + targetFile;
                            if (f.exists()) {
                                f.renameTo(new File(finalFile));
                            }

                            if (skinPreviewControl.setPhotoFromFile(finalFile)) {
                                skinPreviewControl.setOnClickListener(null);
                            } else {
                                PedometerUtils.showToast(activity, "加载视频失败，点击屏幕重试。", Toast.LENGTH_LONG);
                                skinPreviewControl.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        skinPreviewControl.setMusicCover(0,
                                                "http://api.stepapp.example:10080/tp" + File.separator + skinData.getPackageName() + ".jpg");
                                        downloadAndShowVideo(activity, skinData, skinPreviewControl);
                                    }
                                });
                            }
                        }
                    } else {
                        if (url.equalsIgnoreCase((String) skinPreviewControl.getTag())) {
                            skinPreviewControl.setMusicCover(4, null);
                            PedometerUtils.showToast(activity, "加载视频失败，点击屏幕重试。", Toast.LENGTH_LONG);

                            skinPreviewControl.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    skinPreviewControl.setMusicCover(0,
                                            "http://api.stepapp.example:10080/tp" + File.separator + skinData.getPackageName() + ".jpg");
                                    downloadAndShowVideo(activity, skinData, skinPreviewControl);
                                }
                            });
                        }
                    }
                }
            }, skinData.getPackageName());
        }
    }

    /**
     * Queues a high-priority download to toPath with the library's default retry policy and
     * records tag under the returned id so DownloadStatusRelay can report it. toPath is parsed as
     * a URI exactly as given.
     */
    public static void enqueueDownload(String url, String toPath, DownloadListener listener, String tag) {
        Uri downloadUri = Uri.parse(url);
        Uri destinationUri = Uri.parse(toPath);
        com.thin.downloadmanager.DownloadRequest downloadRequest = new com.thin.downloadmanager.DownloadRequest(downloadUri)
                .setRetryPolicy(new com.thin.downloadmanager.DefaultRetryPolicy())
                .setDestinationURI(destinationUri)
                .setPriority(com.thin.downloadmanager.DownloadRequest.Priority.HIGH);
        downloadRequest.setStatusListener(new DownloadStatusRelay(listener, url, toPath));

        com.thin.downloadmanager.ThinDownloadManager downloadManager = PedoApp.getInstance().getDownloadManager();
        int downloadID = downloadManager.add(downloadRequest);
        // Recorded after add() returns, since the id exists only then.
        downloadTags.put(downloadID, tag);
    }

    /**
     * Turns download manager callbacks into DownloadListener calls, passing the stored tag instead
     * of the URL, and cleans the shared maps on completion or failure. The listener is held
     * through a SoftReference, so it may be collected under memory pressure; callbacks are then
     * skipped but the cleanup still runs.
     */
    private static class DownloadStatusRelay implements com.thin.downloadmanager.DownloadStatusListenerV1 {

        private SoftReference<DownloadListener> listenerRef;
        private String url;
        private String tempPath;

        public DownloadStatusRelay(DownloadListener downloadListener, String url, String toPath) {
            listenerRef = new SoftReference<>(downloadListener);
            this.url = url;
            this.tempPath = toPath;
        }

        @Override
        public void onDownloadComplete(com.thin.downloadmanager.DownloadRequest downloadRequest) {
            int id = downloadRequest.getDownloadId();
            if (listenerRef.get() != null)
                listenerRef.get().onComplete(true, downloadTags.get(id));
            // Removing the tag and URL lets isDownloading report false and lets a later request
            // for the same skin proceed.
            downloadTags.remove(id);
            downloadingUrls.remove(url);
        }

        /**
         * Besides the same cleanup as completion, deletes the partial temporary file so a retry
         * starts from an empty file.
         */
        @Override
        public void onDownloadFailed(com.thin.downloadmanager.DownloadRequest downloadRequest, int errorCode, String errorMessage) {
            Log.w("gif", errorMessage);
            int id = downloadRequest.getDownloadId();
            if (listenerRef.get() != null)
                listenerRef.get().onComplete(false, downloadTags.get(id));
            downloadTags.remove(id);
            downloadingUrls.remove(url);
            File tempFile = new File(tempPath);
            if (tempFile.exists()) {
                tempFile.delete();
            }
        }

        @Override
        public void onProgress(com.thin.downloadmanager.DownloadRequest downloadRequest, long totalBytes, long downloadedBytes, int progress) {
            if (listenerRef.get() != null)
                listenerRef.get().onProgress(progress, downloadTags.get(downloadRequest.getDownloadId()));
        }
    }

    /**
     * True while any queued download still carries this tag.
     */
    public static boolean isDownloading(String tag) {
        return downloadTags.containsValue(tag);
    }

    /**
     * Treats a package as installed only when it has a launch intent, so packages without a
     * launcher activity count as absent.
     */
    public static boolean isAppInstalled(String pkgName) {
        PackageManager packageManager = PedoApp.getInstance().getPackageManager();
        Intent it = packageManager.getLaunchIntentForPackage(pkgName);
        if (it == null) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Offers a separate video editor app for files that are too large: if installed it is launched
     * with the file path as EXTRA_TEXT and "local" set; otherwise the preferred market opens its
     * page, and without a market WallActivity opens. Installation is checked once, when the dialog
     * is built.
     */
    public static void showEditVideoDialog(final Activity activity, String fileName, final String filePath) {
        final boolean ffeditorInstalled = isAppInstalled("mobi.ixvaren.app.ffeditor");
        DialogVariable dialogVariable = new DialogVariable();
        dialogVariable.msgStr = "暂不支持文件尺寸超过 5M的" + fileName + ","
                + (ffeditorInstalled ? "是否打开 FF视频编辑 对" : "是否安装 FF视频编辑 对") + fileName + "进行瘦身？";
        PedoHelper.showCustomDialog(activity, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dlg, int which) {
                if (ffeditorInstalled) {
                    Intent intent = PedoApp.getInstance().getPackageManager().getLaunchIntentForPackage("mobi.ixvaren.app.ffeditor");
                    intent.putExtra(Intent.EXTRA_TEXT, filePath);
                    intent.putExtra("local", true);
                    intent.setType("text/plain");
                    activity.startActivity(intent);
                } else {
                    List<ApplicationInfo> marketApps = AppStoreUtils.getPreferredMarketApps(activity);
                    if (marketApps.size() > 0) {
                        AppStoreUtils.openAppStore(activity, "mobi.ixvaren.app.ffeditor", marketApps.get(0).packageName, "details");
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(activity, WallActivity.class);
                        activity.startActivity(intent);
                    }
                }
            }
        }, null, dialogVariable);
    }

    /**
     * 应用被系统杀死
     */
    public static void reportAppKilled() {
        // Sends an analytics event named "app_killed".
        MobclickAgent.onEvent(PedoApp.getInstance(), "app_killed");
    }

    /**
     * offtime is whole minutes since the stored timestamp: 1800000 ms gives 30.
     */
    public static void reportOfflineSteps(int v) {
        long lastTime = PedoHelper.getPrefLong("offline_step_timestamp_key");
        Map<String, Object> eventObject = new HashMap<>();
        eventObject.put("offtime", (System.currentTimeMillis() - lastTime) / 60000);
        eventObject.put("offlinestep", v);
        MobclickAgent.onEventObject(PedoApp.getInstance(), "offline", eventObject);
    }

    /**
     * stride × 4.5 × steps / 1800: stride 70 and 1000 steps give 175.
     */
    public static double calcWalkDistance(float stride, float steps){
        return stride * 4.5 * steps / 1800.0;
    }

    /**
     * Invalid when either the process total (counter plus detector) or the process detector alone
     * is below a tenth of the system detector value. Example: system 1000, counter 50 and detector
     * 40 give 90 / 1000 = 0.09, so invalid. With a system value of 0 and non-negative inputs,
     * float division gives Infinity or NaN, both comparisons are false and the data counts as
     * valid.
     */
    public static boolean isStepDataInvalid(float procCounterValue, float procDetectorValue, float systemDetectorValue){
        float procTotalValue = procCounterValue + procDetectorValue;
        if ((procTotalValue) / systemDetectorValue < 0.1
                || (procDetectorValue) / systemDetectorValue < 0.1
                ) {
            return true;
        } else {
            return false;
        }
    }
}
