/*
 * Static helpers that sit between the pedometer's screens, its ActiveAndroid tables and a remote
 * server. Database helpers aggregate daily_logs, weight logs and food rows into
 * SummaryQueryRetObject values, and create today's DailyLog, HourLog and TrackLog rows on demand.
 * Network helpers go through postRequest (POST) and getJson (GET) on the app's Volley queue and
 * answer through a ProgressListener; callers here treat progress 1 as success, with the response
 * body as the message. Skin packages are archive files in the skin directory whose colours and
 * background media are read through an AssetManager built by reflection. Skin media downloads are
 * tracked in the shared dmap and OTMP collections, which DownloadCallback clears when a transfer
 * ends.
 */
package mobi.ixvaren.app.pedometer.utils;

import mobi.ixvaren.app.pedometer.R;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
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
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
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
import com.activeandroid.query.Select;
import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.district.DistrictResult;
import com.baidu.mapapi.search.district.DistrictSearch;
import com.baidu.mapapi.search.district.DistrictSearchOption;
import com.baidu.mapapi.search.district.OnGetDistricSearchResultListener;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.prironor.photopicker.PhotoPickerActivity;
import com.prironor.photopicker.VideoPickerActivity;
import com.umeng.analytics.MobclickAgent;

import com.android.volley.VolleyError;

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
import java.nio.charset.StandardCharsets;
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
import mobi.ixvaren.app.pedometer.ad.AdMaterialCache;
import mobi.ixvaren.app.pedometer.beans.AppUserBean;
import mobi.ixvaren.app.pedometer.beans.CommentBean;
import mobi.ixvaren.app.pedometer.beans.DialogVariable;
import mobi.ixvaren.app.pedometer.beans.LightMyCityBean;
import mobi.ixvaren.app.pedometer.beans.MedalObject;
import mobi.ixvaren.app.pedometer.beans.SkinData;
import mobi.ixvaren.app.pedometer.beans.SkinInfo;
import mobi.ixvaren.app.pedometer.beans.SummaryQueryRetObject;
import mobi.ixvaren.app.pedometer.beans.TrackData;
import mobi.ixvaren.app.pedometer.beans.TravelUploadDataStruct;
import mobi.ixvaren.app.pedometer.beans.WbJsonObject;
import mobi.ixvaren.app.pedometer.beans.extra.SettingExtraData;
import mobi.ixvaren.app.pedometer.image.BitmapMemoryCache;
import mobi.ixvaren.app.pedometer.controls.SkinPreviewControl;
import mobi.ixvaren.app.pedometer.controls.ring.SurfaceRingView;
import mobi.ixvaren.app.pedometer.core.MealConstants;
import mobi.ixvaren.app.pedometer.image2.DownloadListener;
import mobi.ixvaren.app.pedometer.image2.ImageDownloader;
import mobi.ixvaren.app.pedometer.image2.ImageCache;
import mobi.ixvaren.app.pedometer.events.DateUpdateEvent;
import mobi.ixvaren.app.pedometer.events.LightCityEvent;
import mobi.ixvaren.app.pedometer.network.ParamsRequest;
import mobi.ixvaren.app.pedometer.network.SoftErrorListener;
import mobi.ixvaren.app.pedometer.network.SoftStringListener;
import mobi.ixvaren.app.pedometer.phone.PhoneAdapter;
import mobi.ixvaren.app.pedometer.phone.PhoneFactory;
import mobi.ixvaren.app.pedometer.sqlite.Achievement;
import mobi.ixvaren.app.pedometer.sqlite.CityTrack;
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
import mobi.ixvaren.app.pedometer.ui.controllers.PendingTask;
import mobi.ixvaren.app.pedometer.ui.controllers.StatusReporter;

/**
 * Utility class for Pedometer
 */
public class PedoUtils {

    /**
     * Shared yyyyMMdd formatter that turns weight timestamps into eight-digit day keys, which can
     * be compared with log_date values and parsed as integers.
     */
    private static final SimpleDateFormat df3 = new SimpleDateFormat("yyyyMMdd");
    /**
     * Formats the hour of day without padding (0–23); its output is the hour key of HourLog rows.
     */
    private static final SimpleDateFormat dfh = new SimpleDateFormat("H");
    /**
     * Maps each ThinDownloadManager download id to the tag given to startDownload, which is a skin
     * package name. DownloadCallback reads and removes entries, and hasPendingDownload searches
     * the values.
     */
    private static Map<Integer, String> dmap = new ArrayMap<>();
    /**
     * URLs of skin media downloads still in flight. downloadMp4Skin and downloadGifSkin add to it,
     * and DownloadCallback removes the URL on completion or failure, so a repeat request for the
     * same URL is ignored until then.
     */
    private static Set<String> OTMP = new HashSet<>();
    /**
     * Filled lazily by getIconTypeface and reused after that.
     */
    public static Typeface typeface;

    /**
     * True when the timestamp stored under the mvt preference is at most 4000 ms old: 3500 ms ago
     * gives true, 4001 ms ago gives false. A stored time in the future makes the difference
     * negative, which also gives true.
     */
    public static boolean isMotionRecent() {
        return (System.currentTimeMillis() - AppUtils.getLongPref("mvt")) <= 4 * 1000;
    }

    /**
     * Fetches the help configuration on an AsyncTask and writes it to help.json in the app data
     * directory. The body is written only when it parses as a JSON object with a ver field, so a
     * malformed reply leaves the earlier file for readHelpJson. Every exception raised while
     * decoding, parsing or writing ends in the empty catch and is not reported.
     */
    public static void downloadHelpConfig(final Context context) {
        new AsyncTask() {

            @Override
            protected Object doInBackground(Object... arg0) {
                ImageDownloader imageDownloader = new ImageDownloader(
                        null, "http://stepserver.example:10080/wb/help_config");
                byte[] bytes = imageDownloader.downloadToBytes();
                try {
                    String result = new String(bytes, StandardCharsets.UTF_8);
                    JsonObject jsonObject = new JsonParser().parse(result).getAsJsonObject();
                    if (jsonObject.get("ver") != null) {
                        String filePath = PedoApp.getInstance().getApplicationInfo().dataDir + File.separator + "help.json";
                        File file = new File(filePath);
                        if (!file.exists()) {
                            file.createNewFile();
                        }
                        // Opening a FileOutputStream truncates the existing file, so the old
                        // content is gone from here on, even if the write below throws.
                        FileOutputStream fos = new FileOutputStream(file);
                        try {
                            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fos, StandardCharsets.UTF_8);
                            outputStreamWriter.write(result);
                            outputStreamWriter.flush();
                            // The writer is closed here on success; the finally below closes the
                            // underlying stream in every case, including when write throws.
                            outputStreamWriter.close();
                        } finally {
                            fos.close();
                        }
                    }
                } catch (Exception e) {

                }
                return null;
            }

        }.execute();
    }

    /**
     * Returns the downloaded help.json from the app data directory when it exists, otherwise the
     * bundled help.json asset read through AppUtils.readAssetText. The context is used only to
     * reach the assets.
     */
    public static String readHelpJson(Context context) {
        String filePath = PedoApp.getInstance().getApplicationInfo().dataDir + File.separator + "help.json";
        File file = new File(filePath);
        if (file.exists()) {
            StringBuilder sb = new StringBuilder();
            try {
                FileInputStream fis = new FileInputStream(file);
                try {
                    InputStreamReader isr = new InputStreamReader(fis, StandardCharsets.UTF_8);
                    BufferedReader reader = new BufferedReader(isr);
                    while (true) {
                        String line = reader.readLine();
                        if (line == null) {
                            break;
                        }
                        sb.append(line);
                        // Each line is ended again with CRLF, so the returned text always ends
                        // with a line break and any original LF or CR endings are replaced.
                        sb.append("\r\n");
                    }
                } finally {
                    fis.close();
                }
            } catch (Exception e) {
                // A read error throws away the text gathered so far and falls back to the bundled
                // asset rather than returning part of the file.
                return AppUtils.readAssetText(context.getAssets(), "help.json");
            }
            return sb.toString();
        }
        return AppUtils.readAssetText(context.getAssets(), "help.json");
    }

    /**
     * Parses whichever help JSON readHelpJson returns and gives its ver value as an int, or 1 when
     * the field is absent or the text does not parse as a JSON object.
     */
    public static int getHelpVersion(Context context) {
        int result = 1;
        try {
            String json = readHelpJson(context);
            JsonObject jsonObject = new JsonParser().parse(json).getAsJsonObject();
            if (jsonObject.get("ver") != null) {
                result = jsonObject.get("ver").getAsInt();
            }
        } catch (Exception ignored) {
        }
        return result;
    }

    /**
     * Returns the MD5 digest of src as lowercase hex, two characters per byte, so non-empty input
     * always gives 32 characters. Null or empty input returns an empty string without hashing. If
     * MD5 were unavailable the builder would stay empty and the result would be an empty string
     * too.
     */
    public static String md5(String src) {
        if (TextUtils.isEmpty(src)) {
            return "";
        }
        StringBuilder result = new StringBuilder();
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] bs = md.digest(src.getBytes());
            for (byte b : bs) {
                // Masking with 0xFF maps negative bytes to 0–255 before formatting. Values below
                // 16 produce one digit and get a leading zero, so byte 0x0A becomes 0a rather than
                // a.
                String str = Integer.toHexString(0xFF & b);
                if (str.length() == 1) {
                    str = '0' + str;
                }
                result.append(str);
            }
        } catch (NoSuchAlgorithmException ignored) {
        }
        return result.toString();
    }

    /**
     * Loads iconfont.ttf from the app assets on the first call and keeps it in the public typeface
     * field; later calls return that same instance. The setIconText overloads use it to draw
     * icon-font glyphs.
     */
    public static Typeface getIconTypeface() {
        if (typeface == null) {
            typeface = Typeface.createFromAsset(PedoApp.getInstance().getAssets(), "iconfont.ttf");
        }
        return typeface;
    }

    /**
     * Returns each distinct four-character year prefix of log_date found in daily_logs. The query
     * has no ORDER BY, so the order is whatever the database returns. On failure the method
     * returns the years gathered so far, possibly none.
     */
    public static List<String> getLoggedYears() {
        List<String> result = new ArrayList<>();
        try {
            Cursor cursor = ActiveAndroid.getDatabase().rawQuery(
                    "select distinct substr(log_date,1,4) as log_date from daily_logs ", new String[]{});

            while (cursor.moveToNext()) {
                result.add(cursor.getString(cursor.getColumnIndex("log_date")));
            }

            cursor.close();

        } catch (Exception ignored) {
        }
        return result;
    }

    /**
     * month is the zero-based Calendar.MONTH value, so 1 means February, and a leap-year February
     * returns 29.
     */
    public static int getDaysInMonth(int year, int month) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.MONTH, month);
        // Setting the day to 1 before asking for the maximum stops a current day such as the 31st
        // from rolling the lenient calendar into the next month when the target month is shorter.
        cal.set(Calendar.DATE, 1);
        return cal.getActualMaximum(Calendar.DATE);
    }

    /**
     * Builds one SummaryQueryRetObject per calendar year from daily_logs. It sums targets, steps,
     * distances, calories and active times over days with steps above zero, and counts those days.
     * Each year also gets its first and last recorded weight from the whole weight history. An
     * exception stops the scan, and the years already built are returned.
     */
    public static List<SummaryQueryRetObject> queryYearlySummaries() {
        List<SummaryQueryRetObject> result = new ArrayList<>();
        List<WeightLog> weights = new ArrayList<>();
        try {
            weights = getAllWeightLogs();
            Cursor cursor = ActiveAndroid.getDatabase().rawQuery(
                    "select substr(log_date,1,4) as log_date,sum(target) as target,sum(actived_time) as actived_time,sum(walk_actived_time) as walk_actived_time, sum(steps) as steps,sum(walkSteps) as walkSteps,sum(walkDistance) as walkDistance,sum(walkCalorie) as walkCalorie,sum(distance) as distance,sum(calorie) as calorie,count(*) as days from daily_logs where steps>0  group by substr(log_date,1,4)", null);

            // Ids are numbered 1, 2, 3… in the order the rows come back, not taken from the year
            // value.
            int idx = 1;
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
                int actived_time = cursor.getInt(cursor.getColumnIndex("actived_time"));
                int walk_actived_time = cursor.getInt(cursor.getColumnIndex("walk_actived_time"));

                SummaryQueryRetObject ret = new SummaryQueryRetObject(target, steps, walkSteps, walkDistance, walkCalorie, days, distance, calorie,actived_time,walk_actived_time, log_date);

                // weights is sorted by create_at, so weightRange gives the earliest and latest
                // weight logged in that year; both values stay 0 when the year has none.
                float[] weight_range = weightRange(weights, log_date);
                ret.setStartWeight(weight_range[0]);
                ret.setEndWeight(weight_range[1]);
                ret.setId(idx);
                result.add(ret);
                idx++;
            }

            cursor.close();


        } catch (Exception ignored) {
        }
        return result;

    }

    /**
     * Same aggregation as queryYearlySummaries, but grouped by the six-character year-and-month
     * prefix of log_date and limited to log_date between range[0] and range[1] inclusive. range
     * supplies exactly the two bind arguments the query needs. Weights are queried separately for
     * each month, and ids are left unset.
     */
    public static List<SummaryQueryRetObject> queryMonthlySummaries(String[] range) {
        List<SummaryQueryRetObject> result = new ArrayList<>();

        try {
            Cursor cursor = ActiveAndroid.getDatabase().rawQuery(
                    "select substr(log_date,1,6) as log_date,sum(actived_time) as actived_time,sum(walk_actived_time) as walk_actived_time, sum(target) as target,sum(steps) as steps,sum(walkSteps) as walkSteps,sum(walkDistance) as walkDistance,sum(walkCalorie) as walkCalorie,sum(distance) as distance,sum(calorie) as calorie,count(*) as days from daily_logs where steps>0 and log_date>=? and log_date<=? group by substr(log_date,1,6)", range);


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
                int actived_time = cursor.getInt(cursor.getColumnIndex("actived_time"));
                int walk_actived_time = cursor.getInt(cursor.getColumnIndex("walk_actived_time"));

                SummaryQueryRetObject ret = new SummaryQueryRetObject(target, steps, walkSteps, walkDistance, walkCalorie, days, distance, calorie,actived_time,walk_actived_time, log_date);
                //get start and end weight for this month

                float[] weight_range = weightRangeForMonth(queryWeightLogs(DateUtils.getMonthRange(DateUtils.parseDate(log_date + "01", "yyyyMMdd"))), log_date);
                // The start weight is the weight in effect on the first day of the month and the
                // end weight the one in effect on its last day, as weightRangeForMonth computes
                // them.
                ret.setStartWeight(weight_range[0]);
                ret.setEndWeight(weight_range[1]);
                result.add(ret);
            }

            cursor.close();


        } catch (Exception ignored) {
        }
        return result;

    }

    /**
     * Returns one entry per DailyLog whose log_date lies within range. days is fixed at 1 and
     * there is no steps>0 filter, so idle days appear too. Each entry carries one weight, the one
     * in effect on that day, stored as its start weight.
     */
    public static List<SummaryQueryRetObject> queryDailySummaries(String[] range) {
        List<SummaryQueryRetObject> result = new ArrayList<>();

        try {
            List<WeightLog> weights = queryWeightLogs(range);
            List<DailyLog> logs = new Select().from(DailyLog.class).where("log_date>=? and log_date<=?", range[0], range[1]).execute();

            for (DailyLog log : logs) {
                SummaryQueryRetObject ret = new SummaryQueryRetObject(log.target, log.steps, log.walkSteps, log.walkDistance, log.walkCalorie, 1, log.distance, log.calorie,log.activedTime,log.walkActivedTime, String.valueOf(log.logDate));
                // weights comes from queryWeightLogs over the same range and is sorted by
                // create_at, which weightForDate needs for its early exit.
                float current_end = weightForDate(weights, String.valueOf(log.logDate));
                ret.setStartWeight(current_end);
                result.add(ret);
            }

        } catch (Exception ignored) {
        }
        return result;

    }


    /**
     * Returns the latest weight logged on or before currentDate, an eight-digit day key; the list
     * must be in ascending create_at order. With weights logged on the 3rd and the 10th of a
     * month, asking for the 7th returns the one from the 3rd. If nothing in the list qualifies, or
     * the weight found is 0, it asks WeightLog.lastWeight for that day. A parse error leaves 0.
     */
    private static float weightForDate(List<WeightLog> weights, String currentDate) {
        float result = 0;
        try {
            int i_date = Integer.parseInt(currentDate);
            for (WeightLog weightLog : weights) {
                int i_new = Integer.parseInt(df3.format(DateUtils.toDate(weightLog.createAt)));
                if (i_new <= i_date) {
                    result = weightLog.weight;
                } else {
                    // The first entry after currentDate ends the scan; in a sorted list no later
                    // entry can qualify.
                    break;
                }
            }
            if (result == 0) {
                WeightLog defaultWeight = WeightLog.lastWeight(DateUtils.parseDate(currentDate, "yyyyMMdd"));
                if (defaultWeight != null) {
                    result = defaultWeight.weight;
                }
            }

        } catch (Exception ignored) {

        }
        return result;
    }

    /**
     * Returns {first, last} weights whose day key starts with log_date, so a four-character year
     * prefix matches every day of that year. Slot 0 takes the earliest match; slot 1 is
     * overwritten by every match and ends with the latest. Both stay 0 when nothing matches.
     */
    private static float[] weightRange(List<WeightLog> weights, String log_date) {
        float[] result = new float[2];
        try {
            for (WeightLog weightLog : weights) {
                if (df3.format(DateUtils.toDate(weightLog.createAt)).startsWith(log_date)) {
                    if (result[0] == 0) {
                        result[0] = weightLog.weight;
                    }
                    result[1] = weightLog.weight;
                }
            }
        } catch (Exception ignored) {

        }
        return result;
    }

    /**
     * Returns the weights in effect on the first and last day of the month given by a
     * six-character log_date, calling weightForDate for each bound. If no start weight is found
     * but weights is not empty, the first entry of weights is used as the start.
     */
    private static float[] weightRangeForMonth(List<WeightLog> weights, String log_date) {
        float[] result = new float[2];
        try {
            // Appending 01 turns a year-and-month prefix into the first day of that month, which
            // DateUtils.getMonthRange then expands to the month's bounds.
            String[] range = DateUtils.getMonthRange(df3.parse(log_date + "01"));
            result[0] = weightForDate(weights, range[0]);
            result[1] = weightForDate(weights, range[1]);
            if (weights.size() > 0) {
                if (result[0] == 0) {
                    result[0] = weights.get(0).weight;
                }
            }


        } catch (Exception ignored) {

        }
        return result;
    }

    /**
     * Returns weight logs from the start of day range[0] to the end of day range[1], both given as
     * yyyyMMdd, in ascending create_at order as weightForDate expects. An unparsable bound or a
     * query error gives an empty list.
     */
    public static List<WeightLog> queryWeightLogs(String[] range) {
        List<WeightLog> result = new ArrayList<>();
        try {
            long start = DateUtils.startOfDay(df3.parse(range[0])).getTime();
            long end = DateUtils.endOfDay(df3.parse(range[1])).getTime();
            result = new Select().from(WeightLog.class)
                    .where("create_at>=? and create_at<=?", start, end)
                    .orderBy("create_at").execute();
        } catch (Exception ignored) {
        }
        return result;
    }

    /**
     * Returns the highest single-day step count in daily_logs, or 0 when the table is empty or the
     * query fails.
     */
    public static int getMostSteps() {
        int result = 0;
        try {
            DailyLog mostDay = new Select().from(DailyLog.class).orderBy("steps desc").limit(1).executeSingle();
            if (mostDay != null) {
                result = mostDay.steps;
            }
        } catch (Exception ignored) {
        }
        return result;
    }

    /**
     * Reads versionName from AppUtils.getPackageInfoMap for the app's own fixed package name.
     */
    public static String getVersionName() {
        return AppUtils.getPackageInfoMap(PedoApp.getInstance(), "mobi.ixvaren.app.pedometer").get("versionName");
    }

    /**
     * Returns the log_date of the day with the most steps as a string, using the same ordering as
     * getMostSteps. Returns null when there is no row or the query fails. Ties go to whichever row
     * the database returns first.
     */
    public static String getMostStepsDate() {
        String result = null;
        try {
            DailyLog log = new Select().from(DailyLog.class).orderBy("steps desc").limit(1).executeSingle();
            if (log != null) {
                result = String.valueOf(log.logDate);
            }
        } catch (Exception ignored) {
        }
        return result;
    }

    /**
     * Counts every daily_logs row, zero-step days included; a failing query returns 1, not 0.
     */
    public static int countDailyLogs() {
        int result = 1;
        try {
            result = new Select().from(DailyLog.class).count();
        } catch (Exception ignored) {
        }
        return result;
    }

    /**
     * A package counts as installed only when it has a launch intent, so installed packages
     * without a launcher entry report false.
     */
    public static boolean isPackageInstalled(String packageName) {
        Intent ascrIntent = PedoApp.getInstance().getPackageManager().getLaunchIntentForPackage(packageName);
        return ascrIntent != null;
    }

    /**
     * Looks up a TextView by id under view and sets a string resource on it. Returns null,
     * changing nothing, when no view has that id; the cast fails if the id belongs to a view that
     * is not a TextView.
     */
    public static TextView setPlainText(View view, int id, int stringId) {
        TextView result = (TextView) view.findViewById(id);
        if (result != null) {
            result.setText(PedoApp.getInstance().getString(stringId));
        }
        return result;
    }

    /**
     * Same lookup as the resource overload, but sets the given text directly.
     */
    public static TextView setPlainText(View view, int id, String text) {
        TextView result = (TextView) view.findViewById(id);
        if (result != null) {
            result.setText(text);
        }
        return result;
    }

    /**
     * The icon-font variants switch the found TextView to getIconTypeface before setting text, so
     * the text should hold glyph code points from iconfont.ttf. This overload searches an
     * Activity's content instead of a View.
     */
    public static TextView setIconText(Activity view, int id, int stringId) {
        TextView result = (TextView) view.findViewById(id);
        if (result != null) {
            result.setTypeface(getIconTypeface());
            result.setText(PedoApp.getInstance().getString(stringId));
        }
        return result;
    }

    /**
     * Despite its name, resId is used directly as the text to display.
     */
    public static TextView setIconText(View view, int id, String resId) {
        TextView result = (TextView) view.findViewById(id);
        if (result != null) {
            result.setTypeface(getIconTypeface());
            result.setText(resId);
        }
        return result;
    }

    public static TextView setIconText(View view, int id, int stringId) {
        TextView result = (TextView) view.findViewById(id);
        if (result != null) {
            result.setTypeface(getIconTypeface());
            result.setText(PedoApp.getInstance().getString(stringId));
        }
        return result;
    }

    /**
     * Shows a custom toast centred on screen, built from R.layout.toast_cust. Its background has
     * corner radius 10 and stroke width 4, with fill and border colours taken from the current
     * skin's main_bg_color and content_color. length goes straight to Toast.setDuration, so
     * Toast.LENGTH_SHORT or LENGTH_LONG is expected.
     */
    public static void showToast(Context context, String message, int length) {
        Drawable toastDrawable = roundedDrawable(10, solid.ren.skinlibrary.loader.SkinManager.getInstance().getColor(R.color.main_bg_color), solid.ren.skinlibrary.loader.SkinManager.getInstance().getColor(R.color.content_color), 4);
        View toastView = LayoutInflater.from(context).inflate(R.layout.toast_cust, null);
        toastView.setBackground(toastDrawable);
        Toast toast = new Toast(context);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(length);
        toast.setView(toastView);
        ((TextView) toastView.findViewById(R.id.toast_notice)).setText(message);
        toast.show();
    }

    /**
     * Converts bytes to mebibytes with two decimals: 1572864 bytes gives 1.50. String.format uses
     * the default locale, so the decimal separator can differ between devices.
     */
    public static String formatMegabytes(long bytes) {
        double size = bytes;
        return String.format("%.2f", size * 1.0 / 1024.0 / 1024.0);
    }


    /**
     * Spells a decimal number string using the ten digit characters in digits and the place units
     * in units, and returns it split on the empty pattern rather than as one string. The integer
     * part must be all decimal digits. A fractional part must have at least two digits; only the
     * first two are kept, after the decimal-point character.
     */
    public static String[] toChineseNumber(String number) {
        String digits = "零一二三四五六七八九";
        String units = "圆拾佰仟万亿";

        String[] num = number.split("\\.");
        String integer = num[0];
        String matissa;
        if (num.length > 1) {
            // Only two fractional digits are spelled; a one-digit fraction such as .5 throws
            // StringIndexOutOfBoundsException at charAt(1).
            matissa = "" + digits.charAt(Integer.parseInt("" + num[1].charAt(0)))
                    + digits.charAt(Integer.parseInt("" + num[1].charAt(1)));
        } else {
            matissa = "";
        }

        String result = "";
        // Walks the integer part from its last digit (i = 0) to its first and prepends each digit
        // character together with the unit for its place, so the result is built right to left.
        for (int i = 0; i < integer.length(); i++) {
            String part = "" + digits.charAt(Integer.parseInt(integer.substring(integer.length() - i - 1, integer.length() - i)));
            if (i != 0) {
                // Places 4 and 12 take units[4], places 8 and 16 take units[5], and every other
                // nonzero place takes units[i % 4], which is units 1–3 within each group of four.
                // The last digit gets no unit, so units[0] is never appended. For 1005 this gives
                // digit 1 + units[3], digit 0 + units[2], digit 0 + units[1], digit 5.
                if ((i + 4) % 8 == 0) {
                    part = part + units.charAt(4);
                } else if (i % 8 == 0) {
                    part = part + units.charAt(5);
                } else {
                    part = part + units.charAt(i % 4);
                }
            }
            result = part + result;
        }
        // The cleanup runs in order. A zero followed by a character outside the excluded class
        // keeps only the zero, which drops small units after zeros. units[5], zeros and units[4]
        // become units[5] and one zero. Runs of zeros collapse to one, and a zero just before
        // units[5], units[4] or units[0] is dropped. For 1005 the two zero-unit pairs become bare
        // zeros and then merge, leaving digit 1, units[3], one zero, digit 5.
        result = result.replaceAll("零([^亿万圆角分])", "零").replaceAll("亿零+万", "亿零").replaceAll("零+", "零")
                .replaceAll("零([亿万圆])", "$1");
        // A single character is kept as is, so 0 still spells the zero digit. Longer results lose
        // a trailing zero: 1000 becomes digit 1 plus units[3].
        if (result.length() > 1) {
            result = result.replaceAll("零$", "");
        }

        // A fraction, when present, follows the decimal-point character, and the combined string
        // is then split on the empty pattern.
        return (matissa.length() > 0 ? result + "点" + matissa : result).split("");
    }

    /**
     * Returns a square icon for a skin image, cached in BitmapMemoryCache under filePath + .icon.
     * On a cache miss it decodes the file with decodeSampledBitmap, crops and scales it to
     * MealConstants.referenceSize, recycles the decoded source and caches the result. Returns null
     * when the file cannot be decoded.
     */
    public static Bitmap getSkinIcon(String filePath, int bound) {
        BitmapMemoryCache bc = BitmapMemoryCache.getInstance();
        Bitmap result = bc.getBitmap(filePath + ".icon");
        if (result == null) {
            // 3 is the JPEG quality passed to compressBitmap; the sample size comes from
            // decodeSampledBitmap's pixel budget.
            Bitmap bmp = PedoUtils.decodeSampledBitmap(filePath, 3);
            if (bmp == null) {
                return null;
            }
            result = AppUtils.cropAndScaleSquare(bmp, MealConstants.referenceSize, 0, 1f);
            bmp.recycle();
            if (result != null) {
                bc.putBitmap(filePath + ".icon", result);
            }
        }

        return result;
    }

    /**
     * Decodes the skin's background JPEG from openSkinJpgStream and always closes the stream.
     * Reflection and I/O exceptions from opening the archive reach the caller.
     */
    public static Bitmap decodeSkinJpg(String filePath) throws IOException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        InputStream inputStream = openSkinJpgStream(filePath);
        try {
            return BitmapFactory.decodeStream(inputStream);
        } finally {
            if (inputStream != null) {
                inputStream.close();
            }
        }
    }

    /**
     * Opens the background JPEG of a skin archive in the skin directory. The archive's package
     * name, read with getPackageArchiveInfo, names the image. An extracted <package>.jpg next to
     * the archive is preferred; otherwise the <package>.jpg asset is read straight from the
     * archive. Returns null when the archive cannot be parsed, and the caller must close the
     * returned stream.
     */
    public static InputStream openSkinJpgStream(String skinFile) throws IOException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        InputStream ins = null;
        Context ctx = PedoApp.getInstance();
        String skin_path = solid.ren.skinlibrary.utils.SkinFileUtils.getSkinDir(ctx)
                + File.separator + skinFile;
        PackageInfo pi = ctx.getPackageManager()
                .getPackageArchiveInfo(skin_path, PackageManager.GET_ACTIVITIES);
        if (pi != null) {
            String packageName = pi.packageName;
            String jpgPath = solid.ren.skinlibrary.utils.SkinFileUtils.getSkinDir(ctx)
                    + File.separator + packageName + ".jpg";
            if (new File(jpgPath).exists()) {
                ins = new FileInputStream(jpgPath);
            } else {
                // An AssetManager is created by reflection and pointed at the archive through
                // addAssetPath, then wrapped in Resources that use the app's display metrics and
                // configuration, so the archive's assets open like the app's own.
                AssetManager am = AssetManager.class.newInstance();
                Method addAssetPath = am.getClass().getMethod("addAssetPath", String.class);
                addAssetPath.invoke(am, skin_path);
                Resources har = ctx.getResources();
                Resources res = solid.ren.skinlibrary.utils.ResourcesCompat.getResources(am, har.getDisplayMetrics(), har.getConfiguration());
                ins = res.getAssets().open(packageName + ".jpg");
            }
        }
        return ins;
    }

    /**
     * Gif version of openSkinJpgStream with one difference: a gif found only inside the archive is
     * first copied to <package>.gif in the skin directory, so later calls take the plain-file
     * branch.
     */
    public static InputStream openSkinGifStream(String skinFile) throws IOException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        InputStream ins = null;
        Context ctx = PedoApp.getInstance();
        String skin_path = solid.ren.skinlibrary.utils.SkinFileUtils.getSkinDir(ctx)
                + File.separator + skinFile;
        PackageInfo pi = ctx.getPackageManager()
                .getPackageArchiveInfo(skin_path, PackageManager.GET_ACTIVITIES);
        if (pi != null) {
            String packageName = pi.packageName;
            String gifPath = solid.ren.skinlibrary.utils.SkinFileUtils.getSkinDir(ctx)
                    + File.separator + packageName + ".gif";
            if (new File(gifPath).exists()) {
                ins = new FileInputStream(gifPath);
            } else {
                AssetManager am = AssetManager.class.newInstance();
                Method addAssetPath = am.getClass().getMethod("addAssetPath", String.class);
                addAssetPath.invoke(am, skin_path);
                Resources har = ctx.getResources();
                Resources res = solid.ren.skinlibrary.utils.ResourcesCompat.getResources(am, har.getDisplayMetrics(), har.getConfiguration());

                String assetname = packageName + ".gif";

                // writeStreamToFile uses up the first stream, so a second, fresh asset stream is
                // opened for the caller.
                InputStream inputStream = res.getAssets().open(assetname);
                AppUtils.writeStreamToFile(gifPath, inputStream);
                ins = res.getAssets().open(assetname);
            }
        }
        return ins;
    }

    /**
     * Decodes a 200×200 RGB_565 square around the image centre as a small sample of its middle.
     * Heights above 1920 are clamped first, so tall images are sampled around row 960: a 1080×2400
     * image gives the rectangle from 440,860 to 640,1060. Any failure returns null, and the
     * decoder is always recycled.
     */
    public static Bitmap decodeCenterRegion(String filePath) {
        Bitmap result = null;
        BitmapRegionDecoder decoder = null;
        try {
            int r = 100;

            decoder = BitmapRegionDecoder.newInstance(filePath, false);

            BitmapFactory.Options options = decodeBounds(filePath);
            int width = options.outWidth;
            int height = options.outHeight;

            if (height > 1920) {
                height = 1920;
            }

            BitmapFactory.Options opts = new BitmapFactory.Options();
            // RGB_565 stores 2 bytes per pixel, half of ARGB_8888, and has no alpha.
            opts.inPreferredConfig = Bitmap.Config.RGB_565;

            Rect rect = new Rect(width / 2 - r, height / 2 - r, width / 2 + r, height / 2 + r);
            result = decoder.decodeRegion(rect, opts);

        } catch (Exception ignored) {

        } finally {
            if (decoder != null) {
                decoder.recycle();
            }
        }
        return result;
    }

    /**
     * Decodes filePath scaled to stay near a budget of 2,138,400 pixels, with no minimum side
     * (-1). The bounds pass fills outWidth and outHeight, calcSampleSize turns them into a
     * power-of-two or multiple-of-8 factor, and the real decode uses that factor. A 4000×3000
     * photo gets factor 4 and decodes to 1000×750. Returns null when decoding fails or runs out of
     * memory.
     */
    public static Bitmap decodeSampledBitmap(String filePath, int quality) {

        final BitmapFactory.Options options = decodeBounds(filePath);
        int sampleSize = PedoUtils.calcSampleSize(options, -1, 2138400);
        options.inSampleSize = sampleSize;
        options.inJustDecodeBounds = false;

        try {
            Bitmap bmp = BitmapFactory.decodeFile(filePath, options);

            if (bmp != null) {
                return compressBitmap(bmp, quality);
            }
        } catch (OutOfMemoryError oex) {

        }
        return null;


    }

    private static Bitmap compressBitmap(Bitmap bmp, int quality) {
        ByteArrayOutputStream os = null;
        try {
            os = new ByteArrayOutputStream();
            bmp.compress(Bitmap.CompressFormat.JPEG, quality, os);
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException ignored) {
                }
            }
        }
        return bmp;

    }

    /**
     * True when either (steps + ts) / trip or steps / trip is below 0.1. With steps 50, ts 20 and
     * trip 1000 the first ratio is 0.07, giving true; with steps 200, ts 0 and trip 1000 both
     * ratios are 0.2, giving false. A trip of 0 makes the ratios infinite or NaN, and both
     * comparisons are then false.
     */
    public static boolean isLowRatio(float steps, float ts, float trip) {
        float c = (steps + ts) / trip;
        float d = steps / trip;

        return c < 0.1 || d < 0.1;

    }

    /**
     * Returns whatever AppUtils.isRewardDue reports; no other state is checked.
     */
    public static boolean isFirstRun() {
        return AppUtils.isRewardDue();
    }

    /**
     * Returns today's DailyLog by its eight-digit day key, or null if none exists or the lookup
     * fails. Unlike getOrCreateTodayLog, it never creates a row.
     */
    public static DailyLog getTodayLog() {
        DailyLog result = null;
        try {
            result = DailyLog.whereDate(DateUtils.format(DateUtils.now(), "yyyyMMdd"));

        } catch (Exception ignored) {
        }

        return result;
    }

    /**
     * Same as getTodayLog, for the previous day.
     */
    public static DailyLog getYesterdayLog() {
        DailyLog result = null;
        try {
            result = DailyLog.whereDate(DateUtils.format(DateUtils.yesterday(), "yyyyMMdd"));

        } catch (Exception ignored) {
        }

        return result;
    }

    /**
     * Divides the integer sensor setting by 100, so 120 gives 1.2; the float cast keeps the
     * fraction.
     */
    public static float getSensorFactor() {
        Setting setting = Setting.getInstance(false);
        return (float) setting.sensor / 100;
    }

    /**
     * Saves a HealthTest row and returns the id that save produced.
     */
    public static Long saveHealthTest(int testType, int testMoment, String value, long logDate) {
        HealthTest healthTest = new HealthTest();
        healthTest.logDate = logDate;
        healthTest.testType = testType;
        healthTest.testMoment = testMoment;
        healthTest.value = value;
        return healthTest.save();
    }

    // meal slot for the current hour of day
    public static int getMealType() {
        // Hours below 10 give 0, hours 12–14 give 1, 18–20 give 2, and 21 onward give 3. Hours
        // 10–11 and 15–17 fall through to 4. The hour is read in the device's default time zone.
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        if (hour < 10) {
            return 0;
        } else if (hour > 11 && hour < 15) {
            return 1;
        } else if (hour > 17 && hour < 21) {
            return 2;
        } else if (hour >= 21) {
            return 3;
        }
        return 4;
    }

    /**
     * Sends params as a Volley POST to url on the app's shared request queue. Offline, the
     * listener gets progress -1 with a message and nothing is sent; if building or queuing the
     * request throws, it gets 0. Replies come through ParamsRequest, and callers here treat
     * progress 1 as success with the body in message. listener may be null for posts whose result
     * is not needed.
     */
    public static void postRequest(final Context context, String url, final Map<String, String> params,
                                   String method, final ProgressListener listener) {
        if (AppUtils.isNetworkConnected(
                )) {
            try {

                // 1 is Volley's Request.Method.POST.
                com.android.volley.Request<String> request = new ParamsRequest(1, url, params, listener);


                // A 3000 ms timeout, no retries and a backoff multiplier of 1, so a slow server
                // produces one failure after about three seconds instead of repeated sends.
                request.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(
                        3000,
                        0,
                        1.0F));

                PedoApp.getInstance().getRequestQueue().add(request);
            } catch (Exception e) {
                if (listener != null) {
                    listener.onProgress(0, "服务器远程错误");
                }
            }
        } else {
            if (listener != null) {
                listener.onProgress(-1, "网络不可用");
            }
        }

    }

    /**
     * expire_time is a lifetime in seconds, stored as an absolute expiry in milliseconds: 7200
     * stores now + 7,200,000. A non-numeric value throws NumberFormatException before anything is
     * stored.
     */
    public static void saveQqLogin(String access_token, String openId, String expire_time) {
        long expires = System.currentTimeMillis() + Long.parseLong(expire_time) * 1000;
        AppUtils.setStringPref("qq_access_token", access_token);
        AppUtils.setStringPref("qq_open_id", openId);
        AppUtils.setLongPref("qq_expires_in", expires);

    }

    /**
     * Fills in coordinates for a CityTrack row whose latitude and longitude are both 0, using the
     * map SDK's district search on the city name. The search is asynchronous: the result callback
     * updates the row and saves it with SqlColumnMigrator.saveWithRetry. Nothing happens when the
     * city has no row, already has coordinates, or the result has no centre point.
     */
    public static void fillCityCoordinates(String city) {
        CityTrack cityTrack = new Select().from(CityTrack.class).where("city_tracks.city=?", city).executeSingle();
        if (cityTrack != null && cityTrack.latitude == 0 && cityTrack.longitude == 0) {
            DistrictSearch districtSearch = DistrictSearch.newInstance();
            districtSearch.setOnDistrictSearchListener(new OnGetDistricSearchResultListener() {
                @Override
                public void onGetDistrictResult(DistrictResult districtResult) {
                    if (districtResult != null && districtResult.centerPt != null) {
                        LatLng pt = districtResult.centerPt;
                        cityTrack.latitude = pt.latitude;
                        cityTrack.longitude = pt.longitude;
                        SqlColumnMigrator.saveWithRetry(cityTrack, 0);
                    }
                }
            });
            DistrictSearchOption districtSearchOption = new DistrictSearchOption();
            districtSearchOption.cityName(city);
            districtSearchOption.districtName("");
            districtSearch.searchDistrict(districtSearchOption);
        }
    }

    /**
     * Reports the current city to the server, but only while a valid session exists. The first
     * report after the start of each day is sent as an add; later ones that day carry the
     * timestamp of the last add instead. Outcomes go out as LightCityEvent on the EventBus:
     * success carries the parsed LightMyCityBean, and any other progress posts a null bean with
     * false.
     */
    public static void uploadCityLight(String city, double latitude, double longitude) {
        com.tencent.tauth.Tencent auth = getQqAuth();
        if (auth.isSessionValid()) {
            Map<String, String> param = new HashMap<String, String>();

            param.put("open_id", auth.getOpenId());
            param.put("city", city);
            param.put("latitude", String.valueOf(latitude));
            param.put("longitude", String.valueOf(longitude));

            long lastLightTime = AppUtils.getLongPref("citylight_timestamp", -1);
            // With no stored timestamp the default -1 lies before the start of today, so the first
            // report ever is always an add.
            boolean isAdd = lastLightTime < DateUtils.startOfDay(DateUtils.now()).getTime();

            if (isAdd) {
                param.put("add", "true");
            } else {
                param.put("timestamp", String.valueOf(lastLightTime));
            }

            PedoUtils.postRequest(PedoApp.getInstance(), "http://stepserver.example:10080/wb/lightmycity", param, null, new ProgressListener() {
                @Override
                public void onProgress(int progress, String message) {
                    if (progress == 1) {
                        Gson gson = new GsonBuilder().enableComplexMapKeySerialization().create();
                        LightMyCityBean ret = gson.fromJson(message, new TypeToken<LightMyCityBean>() {
                        }.getType());
                        if (ret != null) {
                            org.greenrobot.eventbus.EventBus.getDefault().post(new LightCityEvent(ret, true));
                        }
                        // The timestamp is stored only after the server accepted an add, so a
                        // failed add is sent as an add again on the next call.
                        if (isAdd) {
                            AppUtils.setLongPref("citylight_timestamp", System.currentTimeMillis());
                        }
                    } else {
                        org.greenrobot.eventbus.EventBus.getDefault().post(new LightCityEvent(null, false));
                    }
                }
            });

        }
    }

    /**
     * Adds nick_name and photo from the settings' extra data, plus the stored open id, which
     * defaults to notlogon when nobody is logged in.
     */
    private static void putUserInfo(Map<String, String> param) {
        SettingExtraData extra = Setting.getInstance(true).getExtraData2();
        param.put("nick_name", extra.getNickName());
        param.put("photo", extra.getPhoto());
        param.put("open_id", AppUtils.getStringPref("qq_open_id", "notlogon"));
    }

    /**
     * Posts only the device identifier; the listener receives postRequest's outcome unchanged.
     */
    public static void initAd(Context context, ProgressListener l) {
        Map<String, String> params = new ArrayMap<>();
        params.put("uuid", DeviceIdentifier.getInstance(context).getId().toString());
        postRequest(context, "http://stepserver.example:10080/wb/adinit", params, null, l);
    }

    /**
     * Asks the server for ad configuration and, on success, stores the returned ad position and ad
     * list in preferences. A non-empty ad list also calls reloadAds on the app's ad controller.
     * When that list contains a wb entry and AdMaterialCache is not ready, the cache is
     * initialised. Progress values other than 1 are ignored.
     */
    public static void requestAdConfig(Context context, String content) {
        Map<String, String> params = new ArrayMap<>();
        params.put("cont", content);
        params.put("app.code", AppUtils.getVersionCode(context));
        params.put("uuid", DeviceIdentifier.getInstance(context).getId().toString());
        postRequest(context, "http://stepserver.example:10080/wb/ad3", params, "ad", new ProgressListener() {
            @Override
            public void onProgress(int progress, String message) {
                if (progress == 1) {
                    JsonObject adJson = new JsonParser().parse(message).getAsJsonObject().get("ad").getAsJsonObject();
                    if (adJson.get("adposition") != null) {
                        AppUtils.setIntPref("adposition", adJson.get("adposition").getAsInt());
                    }
                    if (adJson.get("adlist") != null) {
                        String adList = adJson.get("adlist").getAsString();
                        if (adList != null && adList.length() > 0) {
                            AppUtils.setStringPref("adlist", adList);
                            PedoApp.getInstance().getAdController().reloadAds();
                            // wb matches as the whole list, as an entry after a comma, or as an
                            // entry followed by a comma: a,wb and wb,b match, web does not.
                            if ((adList.equals("wb") || adList.indexOf(",wb") > 0 || adList.indexOf("wb,") >= 0)
                                    && !AdMaterialCache.isReady()) {
                                AdMaterialCache.init();
                            }
                        }
                    }
                }
            }
        });
    }


    /**
     * Downloads an image with a Volley ImageRequest and saves it as a JPEG at path. The listener
     * gets 1 after a successful save, and 0 when saving throws or the request fails. When offline
     * it returns at once without calling the listener.
     */
    public static void downloadImage(final Context context, String url, final String path, final ProgressListener l) {
        if (!AppUtils.isNetworkConnected(
                )) {
            return;
        }
        try {
            // A maximum width and height of 0 ask Volley not to scale the decoded image; RGB_565
            // halves its memory use.
            com.android.volley.toolbox.ImageRequest imageRequest = new com.android.volley.toolbox.ImageRequest(
                    url, new com.android.volley.Response.Listener<Bitmap>() {
                @Override
                public void onResponse(Bitmap response) {
                    try {
                        AppUtils.saveBitmap(path, response, Bitmap.CompressFormat.JPEG);
                        if (l != null) {
                            l.onProgress(1, null);
                        }
                    } catch (Exception e) {
                        if (l != null) {
                            l.onProgress(0, null);
                        }
                    }
                }
            }, 0, 0, Bitmap.Config.RGB_565, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (l != null) {
                        l.onProgress(0, null);
                    }
                }
            });


            PedoApp.getInstance().getRequestQueue().add(imageRequest);
        } catch (Exception ignored) {

        }
    }


    /**
     * Issues a GET (method 0) on the shared queue, with replies routed through SoftStringListener
     * and SoftErrorListener wrapping l. Unlike postRequest, being offline and failing to queue
     * both report progress 0 with an empty message.
     */
    public static void getJson(final Context context, String url, final ProgressListener l) {
        if (AppUtils.isNetworkConnected(
                )) {
            try {
                com.android.volley.toolbox.StringRequest request = new com.android.volley.toolbox.StringRequest(
                        0, url, new SoftStringListener(l),
                        new SoftErrorListener(l));
                PedoApp.getInstance().getRequestQueue().add(request);
            } catch (Exception e) {
                if (l != null) {
                    l.onProgress(0, "");
                }
            }
        } else {
            if (l != null) {
                l.onProgress(0, "");
            }
        }

    }


    /**
     * Combines two bitmaps into a new ARGB_4444 bitmap sized from bitmap1; neither input is
     * recycled. Type 0 stacks bitmap2 under bitmap1 with a 15-pixel gap, so 1080×1500 over
     * 1080×300 gives 1080×1815, and anything of bitmap2 wider than bitmap1 is cut off. Type 1
     * draws bitmap2 first and bitmap1 on top at the origin. Any other type, or any error including
     * running out of memory, returns null.
     */
    private static Bitmap mergeBitmaps(Bitmap bitmap1, Bitmap bitmap2, int type) {
        try {
            Bitmap des = null;
            Canvas canvas = null;
            if (type == 0) {
                des = Bitmap.createBitmap(bitmap1.getWidth(), bitmap1.getHeight() + bitmap2.getHeight() + 15, Bitmap.Config.ARGB_4444);
                canvas = new Canvas(des);
                canvas.drawBitmap(bitmap1, 0, 0, null);
                canvas.drawBitmap(bitmap2, 0, bitmap1.getHeight() + 15, null);
            } else if (type == 1) {
                des = Bitmap.createBitmap(bitmap1.getWidth(), bitmap1.getHeight(), Bitmap.Config.ARGB_4444);
                canvas = new Canvas(des);
                canvas.drawBitmap(bitmap2, 0, 0, null);
                canvas.drawBitmap(bitmap1, 0, 0, null);
            }
            return des;
        } catch (Throwable ignored) {
        }
        return null;
    }

    /**
     * Creates a fresh social-login SDK instance on every call. If the stored expiry is still
     * ahead, it restores the saved open id and access token, with the remaining lifetime in
     * seconds: 90,500 ms left becomes 90. Otherwise the instance carries no stored credentials,
     * and callers use isSessionValid to tell the two cases apart.
     */
    public static com.tencent.tauth.Tencent getQqAuth() {
        com.tencent.tauth.Tencent mTencent = com.tencent.tauth.Tencent.createInstance("YOUR_QQ_APP_ID", PedoApp.getInstance());

        String access_token = AppUtils.getStringPref("qq_access_token");
        String openId = AppUtils.getStringPref("qq_open_id");
        long expires = AppUtils.getLongPref("qq_expires_in");

        long remaining = expires - System.currentTimeMillis();
        if (remaining > 0) {
            mTencent.setOpenId(openId);
            mTencent.setAccessToken(access_token, String.valueOf(remaining / 1000));
        }
        return mTencent;
    }

    /**
     * Online, returns the error's message or, when there is none, the error's class as
     * Class.toString prints it, with a leading class. Offline, returns a fixed error text whatever
     * the error was.
     */
    public static String getErrorMessage(VolleyError error) {
        String result = null;
        if (AppUtils.isOnline()) {
            if (error.getMessage() != null) {
                result = error.getMessage();
            } else {
                result = error.getClass().toString();
            }
        } else {
            result = "通讯错误";
        }

        return result;
    }

    /**
     * Sums food_calorie per meal type for one log_date and returns one DailyFood per type with
     * that total. Types 0 and up are named from MealConstants.mealNames by index, so a type beyond
     * that array throws and ends the scan. Negative types get no name.
     */
    public static List<DailyFood> queryFoodByType(String date_int) {
        List<DailyFood> result = new ArrayList<>();
        try {
            Cursor cursor = ActiveAndroid.getDatabase().rawQuery("select type, sum(food_calorie) as food_calorie from daily_foods where log_date=? group by type",
                    new String[]{date_int});
            while (cursor.moveToNext()) {
                DailyFood dailyFood = new DailyFood();
                dailyFood.type = cursor.getInt(cursor.getColumnIndex("type"));
                dailyFood.calorie = cursor.getInt(cursor.getColumnIndex("food_calorie"));
                if (dailyFood.type >= 0) {
                    dailyFood.name = MealConstants.mealNames[dailyFood.type];
                }
                result.add(dailyFood);
            }
            cursor.close();
        } catch (Exception ignored) {
        }
        return result;
    }

    /**
     * Every weight log in ascending create_at order, the order weightRange relies on; empty on
     * failure.
     */
    public static List<WeightLog> getAllWeightLogs() {
        List<WeightLog> result = new ArrayList<>();
        try {
            result = new Select().from(WeightLog.class)
                    .orderBy("create_at").execute();
        } catch (Exception ignored) {
        }
        return result;
    }

    /**
     * Sums steps over every day with positive steps; returns 0 when the query fails.
     */
    public static int getTotalSteps() {
        int result = 0;
        try {
            Cursor cursor = ActiveAndroid.getDatabase().rawQuery(
                    "select sum(steps) as steps from daily_logs where steps>0", null);
            if (cursor.moveToFirst()) {
                result = cursor.getInt(cursor.getColumnIndex("steps"));
            }
            cursor.close();


        } catch (Exception ignored) {
        }

        return result;
    }

    /**
     * True only if every permission is granted, and true for an empty array. Once one check fails,
     * && short-circuits and the remaining permissions are not queried.
     */
    public static boolean hasPermissions(Context context, String[] permissions) {
        boolean result = true;
        for (int i = 0; i < permissions.length; i++) {
            result = result && (ContextCompat.checkSelfPermission(context, permissions[i]) == PackageManager.PERMISSION_GRANTED);
        }
        return result;
    }

    /**
     * Returns false when a valid session exists. Otherwise it starts SocialLoginActivity with
     * autoclose set and returns true, so true means the login screen has been launched.
     */
    public static boolean requireLogin(Activity from) {
        com.tencent.tauth.Tencent auth = getQqAuth();
        if (!auth.isSessionValid()) {
            Intent intent = new Intent();
            intent.putExtra("autoclose", true);
            intent.setClass(from, SocialLoginActivity.class);
            from.startActivity(intent);
            return true;
        }
        return false;
    }

    /**
     * Formats the track's city address, three spaces, then its start time as month and day;
     * without a location only the date is returned.
     */
    public static String trackLocationText(TrackLog trackLog) {
        StringBuffer loadingDesc = new StringBuffer();
        if (trackLog.gpsLocation != null) {
            loadingDesc.append(trackLog.gpsLocation.makeCityAdress());
            loadingDesc.append("   ");
        }
        loadingDesc.append(DateUtils.format(DateUtils.toDate(trackLog.startTime), "M月d日"));
        return loadingDesc.toString();
    }

    /**
     * Picks a travel title in this order: the title stored in the track data, the longest photo
     * description on the track, the location's city address, then an empty string.
     */
    public static String getTravelTitle(TrackLog trackLog) {
        TrackData trackData = trackLog.getTrackData();
        String description;
        if (trackData.getTravelTitle() == null) {
            // Sorting by description length, longest first, picks the longest caption. If that
            // photo's description is null, the method goes on to the location instead of trying
            // other photos.
            Photo photo = new Select().from(Photo.class).where("track_log_id=? ", trackLog.getId())
                    .orderBy("LENGTH(description) desc").executeSingle();
            if (photo != null) {
                description = photo.description;
                if (description != null) {
                    return description;
                }
            }
            if (trackLog.gpsLocation != null) {
                description = trackLog.gpsLocation.makeCityAdress();
            } else {
                description = "";
            }
        } else {
            description = trackData.getTravelTitle();
        }
        return description;
    }


    /**
     * Copies a fixed text to the clipboard under the label gzh and confirms with a toast. Below
     * Honeycomb it does nothing.
     */
    public static void copyWechatId(Activity activity) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("gzh", "pedometer_official");
            clipboard.setPrimaryClip(clip);
            PedoUtils.showToast(activity, activity.getString(R.string.follow_toast), Toast.LENGTH_SHORT);
        }
    }

    /**
     * Renders v to a bitmap, adds a captioned code image below it and saves the result as a PNG in
     * the cache under fileName. Returns true after saving, false if any step throws. The capture,
     * code image, caption, optional rounded copy and merged image are all recycled, and v's
     * drawing cache is released afterwards.
     */
    public static boolean shareViewAsImage(View v, String fileName, boolean withAppName) {
        Context context = PedoApp.getInstance().getApplicationContext();
        Bitmap ret = captureView(v);
        try {
            //这个地方绘制二维码
            Bitmap qrCode = AppUtils.blurImage(v.getContext(),
                    "http://a.app.qq.com/o/simple.jsp?pkgname=mobi.ixvaren.app.pedometer",
                    R.drawable.ic_launcher,
                    AppUtils.dpToPx(context, 40),
                    AppUtils.dpToPx(context, 40));

            // The caption image is built at the capture's width so the vertical merge below lines
            // up.
            Bitmap qrCaptionImage = AppUtils.addQrCaption(qrCode, ret.getWidth());
            Bitmap combined;

            // withAppName replaces the capture with a notched, rounded copy before stacking; the
            // copy is recycled right after the merge.
            if (withAppName) {

                Bitmap roundCorner = AppUtils.toNotchedRounded(ret);
                combined = mergeBitmaps(roundCorner, qrCaptionImage, 0);
                roundCorner.recycle();
            } else {
                combined = mergeBitmaps(ret, qrCaptionImage, 0);
            }
            qrCaptionImage.recycle();
            qrCode.recycle();
            AppUtils.saveBitmapToCache(fileName, combined, Bitmap.CompressFormat.PNG);
            combined.recycle();
            return true;
        } catch (Exception ignored) {
        } finally {
            // ret may be v's own drawing cache when there is no ring view, so it is recycled here,
            // after every use, before the cache is destroyed and disabled.
            try {
                ret.recycle();
                v.destroyDrawingCache();
                v.setDrawingCacheEnabled(false);
            } catch (Exception ignored) {
            }
        }
        return false;
    }

    /**
     * Depth-first search for the first SurfaceRingView below view, testing each child before
     * descending into it. The root itself is not tested, and a view that is not a group returns
     * null.
     */
    private static SurfaceRingView findRingView(View view) {
        if (view instanceof ViewGroup) {
            ViewGroup vp = (ViewGroup) view;
            for (int i = 0; i < vp.getChildCount(); i++) {
                View viewchild = vp.getChildAt(i);
                if (viewchild instanceof SurfaceRingView) {
                    return (SurfaceRingView) viewchild;
                }
                SurfaceRingView ret = findRingView(viewchild);
                if (ret != null) {
                    return ret;
                }
            }
            return null;
        } else {
            return null;
        }
    }


    /**
     * Snapshots glView through its drawing cache. When a SurfaceRingView lies underneath, its
     * captureBitmap result is painted over a copy of the snapshot at the ring's offset from
     * glView, and that copy is returned. Otherwise, or if the compositing throws, the
     * drawing-cache bitmap itself is returned. The drawing cache stays enabled, and callers here
     * recycle the result and then destroy the cache.
     */
    public static Bitmap captureView(View glView) {
        glView.setDrawingCacheEnabled(true);
        glView.buildDrawingCache();
        Bitmap bmp = glView.getDrawingCache();
        try {
            SurfaceRingView ring = findRingView(glView);
            if (ring != null) {
                Bitmap ringbmp = ring.captureBitmap();
                int[] parentloc = new int[2], ringloc = new int[2];
                glView.getLocationOnScreen(parentloc);
                ring.getLocationOnScreen(ringloc);

                int[] loc = new int[2];
                // Offset example: glView at screen position (0, 200) and the ring at (100, 500)
                // place the ring bitmap at (100, 300).
                loc[0] = ringloc[0] - parentloc[0];
                loc[1] = ringloc[1] - parentloc[1];
                // The drawing is done on a fresh ARGB_8888 copy rather than on the drawing-cache
                // bitmap.
                Bitmap cb = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(cb);
                canvas.drawBitmap(bmp, 0, 0, null);
                canvas.drawBitmap(ringbmp, loc[0], loc[1], null);
                return cb;
            }
        } catch (Exception ignored) {
        }
        return bmp;
    }

    /**
     * Finds the current top activity
     *
     * @return a name of current top activity
     */
    public static String getTopActivityName() {
        // Takes the top activity of the first running task; getRunningTasks(1) must return at
        // least one task, or get(0) throws.
        return ((ActivityManager) PedoApp.getInstance().getSystemService(Context.ACTIVITY_SERVICE))
                .getRunningTasks(1).get(0).topActivity.getClassName();
    }

    /**
     * Saves v, merged with bottom through mergeBitmaps(wayOfOrder), plus a captioned code image,
     * as a PNG at saveFile. wayOfOrder 0 puts bottom under v's snapshot, and 1 draws it behind.
     * Returns false if anything throws, running out of memory included, because Throwable is
     * caught. The snapshot and merged background are recycled and v's drawing cache is released in
     * every case.
     */
    public static boolean saveViewAsPng(View v, Bitmap bottom,
                                        String saveFile, int wayOfOrder, boolean withAppName) {
        Context context = PedoApp.getInstance().getApplicationContext();

        boolean result = true;
        v.setDrawingCacheEnabled(true);
        v.buildDrawingCache();
        Bitmap bmp = v.getDrawingCache();

        Bitmap shareBg = mergeBitmaps(bmp, bottom, wayOfOrder);
        FileOutputStream out = null;
        File file = new File(saveFile);
        try {
            Bitmap qrCode = AppUtils.blurImage(v.getContext(),
                    "http://a.app.qq.com/o/simple.jsp?pkgname=mobi.ixvaren.app.pedometer",
                    R.drawable.ic_launcher,
                    AppUtils.dpToPx(context, 40),
                    AppUtils.dpToPx(context, 40));

            Bitmap qrCaptionImage = AppUtils.addQrCaption(qrCode, shareBg.getWidth());
            Bitmap combined;
            if (withAppName) {
                Bitmap roundCorner = AppUtils.toNotchedRounded(shareBg);
                combined = mergeBitmaps(roundCorner, qrCaptionImage, 0);
                roundCorner.recycle();
            } else {
                combined = mergeBitmaps(shareBg, qrCaptionImage, 0);
            }
            qrCaptionImage.recycle();
            qrCode.recycle();
            out = new FileOutputStream(file);
            // PNG is lossless and ignores the quality value of 100.
            combined.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            combined.recycle();

        } catch (Throwable e) {
            result = false;
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
                bmp.recycle();
                shareBg.recycle();
            } catch (Exception ignored) {
            }
            v.destroyDrawingCache();
            v.setDrawingCacheEnabled(false);
        }

        return result;
    }

    /**
     * Maps its argument to the largest level not above it in the ladder 0, 1, 2, 5, 10, 20, 50,
     * 100, 200, 500, 1000, 2000, 5000, then loads the Achievement row with that steps value. 37
     * gives 20, 4999 gives 2000, and 5000 or more gives 5000. Returns null when no row has that
     * level. checkAchievement passes total steps divided by 10,000.
     */
    public static Achievement findAchievement(long steps) {
        int level = steps < 1 ? 0
                : steps < 2 ? 1
                : steps < 5 ? 2
                : steps < 10 ? 5
                : steps < 20 ? 10
                : steps < 50 ? 20
                : steps < 100 ? 50
                : steps < 200 ? 100
                : steps < 500 ? 200
                : steps < 1000 ? 500
                : steps < 2000 ? 1000
                : steps < 5000 ? 2000 : 5000;
        return new Select().from(Achievement.class).where("steps=?", level).executeSingle();
    }

    /**
     * Unlocks the achievement for totalSteps if it is still locked and returns its level. Returns
     * -1 when it was already unlocked, when no row exists, or when anything throws. Example:
     * 372,000 total steps become 37, which maps to level 20.
     */
    public static int checkAchievement(long totalSteps) {
        int result = -1;
        try {
            // Integer division drops the remainder, so 19,999 steps count as 1.
            Achievement achievement = findAchievement(totalSteps / 10000);
            if (achievement != null && achievement.achievedAt == 0) {
                SummaryQueryRetObject summary = querySummaryTotal();
                achievement.achievedAt = System.currentTimeMillis();
                if (PedoApp.getInstance().getLastLocation() != null) {
                    achievement.gpsLocation = PedoApp.getInstance().getLastLocation();
                }
                // Level 0 gets only the time and location; higher levels also store lifetime
                // distance and calories from querySummaryTotal.
                if (achievement.steps > 0) {
                    achievement.distance = summary.getDistance();
                    achievement.calorie = summary.getCalorie();
                }
                SqlColumnMigrator.saveWithRetry(achievement, 0);
                result = achievement.steps;
            }
        } catch (Exception ignored) {
        }
        return result;
    }

    /**
     * Maps a daily step count to a medal glyph string from the icon font and a label, using the
     * upper bounds 1000, 2000, 3000, 5000, 8000, 10000 and 12000; 12000 and above get the top
     * medal. Example: 7500 falls in the band below 8000.
     */
    public static MedalObject getStepMedal(int steps) {
        MedalObject medalObject = new MedalObject();
        Context context = PedoApp.getInstance();
        int medalRes;
        String text;
        if (steps < 1000) {
            medalRes = R.string.iconfont_medal_sloth;
            text = "树懒";
        } else if (steps < 2000) {
            medalRes = R.string.iconfont_medal_tortoise;
            text = "忍者神龟";
        } else if (steps < 3000) {
            medalRes = R.string.iconfont_medal_sheep;
            text = "懒羊羊";
        } else if (steps < 5000) {
            medalRes = R.string.iconfont_medal_cow;
            text = "耕地牛";
        } else if (steps < 8000) {
            medalRes = R.string.iconfont_medal_dog;
            text = "牧羊犬";
        } else if (steps < 10000) {
            medalRes = R.string.iconfont_medal_tiger;
            text = "虎虎生风";
        } else if (steps < 12000) {
            medalRes = R.string.iconfont_medal_horse;
            text = "千里马";
        } else {
            medalRes = R.string.iconfont_medal_superman;
            text = "超人";
        }
        medalObject.setText(text);
        medalObject.setMedal(context.getResources().getString(medalRes));
        return medalObject;
    }

    /**
     * Maps a distance to the medal for the largest threshold it reaches among 42000, 21000, 10000,
     * 5000 and 3000; 12500 earns the 10000 medal. Below 3000, both text and medal string are
     * empty.
     */
    public static MedalObject getDistanceMedal(double distance) {
        MedalObject medalObject = new MedalObject();
        Context context = PedoApp.getInstance();
        int medalRes;
        String text;
        if (distance >= 42000) {
            medalRes = R.string.medal_42km;
            text = "全程马拉松";
        } else if (distance >= 21000) {
            medalRes = R.string.medal_21km;
            text = "半程马拉松";
        } else if (distance >= 10000) {
            medalRes = R.string.medal_10km;
            text = "1万米跑";
        } else if (distance >= 5000) {
            medalRes = R.string.medal_5km;
            text = "5公里跑";
        } else if (distance >= 3000) {
            medalRes = R.string.medal_3km;
            text = "3公里跑";
        } else {
            text = "";
            medalRes = R.string.empty;
        }
        medalObject.setText(text);
        medalObject.setMedal(context.getResources().getString(medalRes));
        return medalObject;
    }

    /**
     * Checks only that the archive file exists in the skin directory; it is not opened or checked.
     */
    public static boolean isSkinFileDownloaded(String skinFile) {
        Context context = PedoApp.getInstance();
        String skin_path = solid.ren.skinlibrary.utils.SkinFileUtils.getSkinDir(context)
                + File.separator + skinFile;
        File newSkin = new File(skin_path);
        return newSkin.exists();
    }

    /**
     * True when PhoneFactory's adapter for this device reports a non-null name.
     */
    public static boolean hasPhoneAccount(Context context) {
        PhoneAdapter phone = PhoneFactory.createPhone(context);
        return phone.getName() != null;
    }

    /**
     * Sends a local broadcast for this package carrying act 1 for on and 0 for off; only receivers
     * registered with LocalBroadcastManager in this process get it.
     */
    public static void broadcastSwitch(Context context, boolean on) {
        Intent intent = new Intent();
        intent.setAction("mobi.ixvaren.app.pedometer.SWITCH_ACTION");
        intent.setPackage(context.getPackageName());
        intent.putExtra("act", (on ? 1 : 0));
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Adds buildCommonParams to the caller's map, changing it in place, and posts it to the social
     * login endpoint. The reply is ignored, and true is returned whether or not the request
     * succeeds.
     */
    public static boolean socialLogin(Context context, Map<String, String> params) {
        params.putAll(buildCommonParams(context));
        PedoUtils.postRequest(context, "http://stepserver.example:10080/wb/login/social",
                params, null, new ProgressListener() {
                    @Override
                    public void onProgress(int progress, String message) {

                    }
                });

        return true;
    }

    /**
     * Collects device, app and preference values sent with several server requests, all as
     * strings; missing weather info and device id become empty strings. If any lookup throws,
     * filling stops there, and the map returned holds only the keys added before the failure.
     */
    public static Map<String, String> buildCommonParams(final Context context) {
        Map<String, String> param = new ArrayMap<>();
        try {
            param.put("uuid", DeviceIdentifier.getInstance(context).getId().toString());
            param.put("storeid", "xiaomi");
            param.put("app.version", AppUtils.getVersionName(context));
            param.put("app.code", AppUtils.getVersionCode(context));
            param.put("build.version", android.os.Build.VERSION.RELEASE);
            param.put("sdk.version", String.valueOf(android.os.Build.VERSION.SDK_INT));
            param.put("model", android.os.Build.MODEL);
            param.put("accelerometer", AppUtils.getSensorInfo(context));
            param.put("imsi", AppUtils.getUnknownId(context));
            param.put("screen", AppUtils.getScreenInfoJson(context));
            param.put("brand", android.os.Build.BRAND);
            param.put("manufacturer", Build.MANUFACTURER);
            String weatherInfo = AppUtils.getStringPref("weather");
            param.put("weather.info", weatherInfo != null ? weatherInfo : "");
            param.put("support.ads", PedoApp.getInstance().getAdController().joinAdKeys());
            param.put("daily.remind", String.valueOf(AppUtils.getBooleanPref("dailyremind", true) ? 1 : 0));
            param.put("package", context.getPackageName());
            String imei = AppUtils.getDeviceId2(context);
            param.put("imei", imei != null ? imei : "");
        } catch (Exception ignored) {

        }
        return param;
    }

    /**
     * Clears the nickname and photo from the stored settings and deletes the avatar named after
     * openId from the image cache and from disk. It also removes the three stored login
     * preferences, so getQqAuth no longer restores a session.
     */
    public static void logout(String openId) {
        Setting setting = Setting.getInstance(true);
        SettingExtraData extra = setting.getExtraData2();
        extra.setPhoto(null);
        extra.setNickName(null);
        setting.extraData = extra.toJson();
        Setting.save(setting);
        StringBuffer photoPath = new StringBuffer(AppUtils.getPhotoDir());
        photoPath.append(File.separator);
        photoPath.append(openId);
        photoPath.append(".png");
        ImageCache.remove(photoPath.toString());
        File photoFile = new File(photoPath.toString());
        if (photoFile.exists()) {
            photoFile.delete();
        }
        AppUtils.removePref("qq_access_token");
        AppUtils.removePref("qq_open_id");
        AppUtils.removePref("qq_expires_in");
    }

    /**
     * Shows the first of a two-step prompt. The first listener passed to AppUtils.buildDialog
     * leads to showRateThenRate and the second to showFeedThenOpen; task is passed along so the
     * follow-up dialog can stop it.
     */
    public static void showChoiceDialog(final Activity activity, final PendingTask task) {
        DialogVariable dv = new DialogVariable();
        dv.title = R.string.eval_title;
        dv.cancelTxt = R.string.eval_alert1_but2;
        dv.okTxt = R.string.eval_alert1_but1;
        dv.msgRes = R.string.eval_alert1;
        AppUtils.buildDialog(activity, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                showRateThenRate(activity, task);

            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                showFeedThenOpen(activity, task);
            }
        }, dv);
    }

    /**
     * Feedback follow-up: its first action stops task and opens FeedActivity; no listener is
     * passed for the second button.
     */
    private static void showFeedThenOpen(final Activity activity, final PendingTask task) {
        DialogVariable dv = new DialogVariable();
        dv.title = R.string.eval_title;
        dv.cancelTxt = R.string.eval_alert23_but2;
        dv.okTxt = R.string.eval_alert23_but1;
        dv.msgRes = R.string.eval_alert3;
        AppUtils.buildDialog(activity, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                task.dispatchStop();
                Intent intent = new Intent(activity, FeedActivity.class);
                activity.startActivity(intent);
            }
        }, null, dv);
    }

    /**
     * Rating follow-up: its first action opens the market page through rateApp and then stops
     * task.
     */
    private static void showRateThenRate(final Activity activity, final PendingTask task) {
        DialogVariable dv = new DialogVariable();
        dv.title = R.string.eval_title;
        dv.cancelTxt = R.string.string_no;
        dv.okTxt = R.string.eval_alert23_but1;
        dv.msgRes = R.string.eval_alert2;
        AppUtils.buildDialog(activity, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                rateApp(activity);
                task.dispatchStop();
            }
        }, null, dv);
    }

    /**
     * Sets the ue preference to 1 and opens this app's page in the first market app MarketUtils
     * finds, or with no market package when none is found. One market package prefix gets the
     * comments page instead of the details page.
     */
    public static void rateApp(Activity activity) {
        AppUtils.setIntPref("ue", 1);

        String pkg = null;
        String defaultMarket = "details";
        List<ApplicationInfo> list = MarketUtils.getMarketApps(activity);
        if (list.size() > 0) {
            pkg = list.get(0).packageName;
            if (pkg != null && pkg.startsWith("com.xiaomi.market")) {
                defaultMarket = "comments";
            }
        }
        MarketUtils.openMarketPage(activity, activity.getPackageName(), pkg, defaultMarket);
    }


    /**
     * Posts a theme comment with the common parameters, the user's nickname, photo and open id,
     * the comment text, the theme package, and the id of the comment being replied to (replayId,
     * sent as reply_id).
     */
    public static void postThemeComment(String comments, String themePkg, long replayId, ProgressListener l) {

        PedoApp app = PedoApp.getInstance();

        Map<String, String> param = buildCommonParams(app);

        putUserInfo(param);
        param.put("comments", comments);
        param.put("themepkg", themePkg);
        param.put("reply_id", replayId + "");
        postRequest(app, "http://stepserver.example:10080/comment/theme/add", param, null, l);
    }

    /**
     * Travel version of postThemeComment, sending travel_id instead of themepkg.
     */
    public static void postTravelComment(String comments, long travelId, long replayId, ProgressListener l) {

        PedoApp app = PedoApp.getInstance();

        Map<String, String> param = buildCommonParams(app);

        putUserInfo(param);
        param.put("comments", comments);
        param.put("travel_id", travelId + "");
        param.put("reply_id", replayId + "");
        postRequest(app, "http://stepserver.example:10080/comment/travel/add", param, null, l);

    }

    /**
     * Deletes a comment using only the stored open id (or notlogon), the theme package and the
     * comment id; the common parameters are not sent.
     */
    public static void deleteThemeComment(String themePkg, long commentId, ProgressListener l) {
        Map<String, String> param = new ArrayMap<>();
        param.put("open_id", AppUtils.getStringPref("qq_open_id", "notlogon"));
        param.put("themepkg", themePkg);
        param.put("commentid", commentId + "");
        postRequest(PedoApp.getInstance(), "http://stepserver.example:10080/comment/theme/del", param, null, l);

    }

    public static void deleteTravelComment(long travelId, long commentId, ProgressListener l) {
        Map<String, String> param = new ArrayMap<>();
        param.put("open_id", AppUtils.getStringPref("qq_open_id", "notlogon"));
        param.put("travelid", travelId + "");
        param.put("commentid", commentId + "");
        postRequest(PedoApp.getInstance(), "http://stepserver.example:10080/comment/travel/del", param, null, l);

    }

    /**
     * Likes are GET requests whose path carries the target id and the stored open id, or notlogon
     * when nobody is logged in.
     */
    public static void likeThemeComment(long commentId, ProgressListener l) {
        String url = "http://stepserver.example:10080/comment/theme/zan/" + commentId + "/" + AppUtils.getStringPref("qq_open_id", "notlogon");
        getJson(PedoApp.getInstance(), url, l);
    }

    public static void likeTravelComment(long commentId, ProgressListener l) {
        String url = "http://stepserver.example:10080/comment/travel/zan/" + commentId + "/" + AppUtils.getStringPref("qq_open_id", "notlogon");
        getJson(PedoApp.getInstance(), url, l);
    }

    public static void likeTheme(String themePkg, ProgressListener l) {
        String url = "http://stepserver.example:10080/theme/zan/" + themePkg + "/" + AppUtils.getStringPref("qq_open_id", "notlogon");
        getJson(PedoApp.getInstance(), url, l);
    }

    public static void likeArticle(String themePkg, ProgressListener l) {
        String url = "http://stepserver.example:10080/article/zan/" + themePkg + "/" + AppUtils.getStringPref("qq_open_id", "notlogon");
        getJson(PedoApp.getInstance(), url, l);
    }

    public static void likeTravel(long trackId, ProgressListener l) {
        String url = "http://stepserver.example:10080/travel/zan/" + trackId + "/" + AppUtils.getStringPref("qq_open_id", "notlogon");
        getJson(PedoApp.getInstance(), url, l);
    }

    /**
     * MP4 version of openSkinGifStream: a video found only inside the archive is copied to
     * <package>.mp4 in the skin directory before a fresh asset stream is returned, so later calls
     * read the copied file.
     */
    public static InputStream openSkinMp4Stream(String skinFile) throws IOException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        InputStream ins = null;
        Context ctx = PedoApp.getInstance();
        String skin_path = solid.ren.skinlibrary.utils.SkinFileUtils.getSkinDir(ctx)
                + File.separator + skinFile;
        PackageInfo pi = ctx.getPackageManager()
                .getPackageArchiveInfo(skin_path, PackageManager.GET_ACTIVITIES);
        if (pi != null) {
            String packageName = pi.packageName;
            String mp4Path = solid.ren.skinlibrary.utils.SkinFileUtils.getSkinDir(ctx)
                    + File.separator + packageName + ".mp4";
            if (new File(mp4Path).exists()) {
                ins = new FileInputStream(mp4Path);
            } else {
                AssetManager am = AssetManager.class.newInstance();
                Method addAssetPath = am.getClass().getMethod("addAssetPath", String.class);
                addAssetPath.invoke(am, skin_path);
                Resources har = ctx.getResources();
                Resources res = solid.ren.skinlibrary.utils.ResourcesCompat.getResources(
                        am, har.getDisplayMetrics(),
                        har.getConfiguration());

                String assetname = packageName + ".mp4";

                InputStream inputStream = res.getAssets().open(assetname);
                AppUtils.writeStreamToFile(mp4Path, inputStream);
                ins = res.getAssets().open(assetname);

            }
        }
        return ins;
    }

    /**
     * Starts downloading a skin's MP4 background to <package>.mp4.unready in the skin directory.
     * The whole method is synchronized on PedoUtils, so the OTMP check and add cannot interleave
     * between threads. It gives up when either path would resolve outside the skin directory, and
     * does nothing when the same URL is already in flight. Once the path check passes, the
     * preview's click listener is cleared even if the download is skipped as a duplicate.
     */
    public static void downloadMp4Skin(final Activity activity, SkinData skinData, SkinPreviewControl skinPreview) {
        synchronized (PedoUtils.class) {
            String fileName = skinData.getPackageName() + ".mp4";
            String skinDir = solid.ren.skinlibrary.utils.SkinFileUtils.getSkinDir(activity);
            String filePath = skinDir
                    + File.separator + fileName + ".unready";
            // A package name such as ../x would put the file outside skinDir; isInsideDir rejects
            // such names for both the final and the temporary path.
            if (!isInsideDir(skinDir, skinDir + File.separator + fileName)
                    || !isInsideDir(skinDir, filePath)) {
                return;
            }
            skinPreview.setOnClickListener(null);

            String imageUrl = "http://stepserver.example:10080/tp" + File.separator + fileName;
            if (OTMP.contains(imageUrl)) {
                return;
            }
            OTMP.add(imageUrl);
            // VideoDownloadListener gets the temporary path, and the package name becomes the tag
            // stored in dmap.
            startDownload(imageUrl, filePath,
                    new VideoDownloadListener(skinPreview, filePath, activity, fileName, skinData), skinData.getPackageName());
        }
    }

    /**
     * Gif version of downloadMp4Skin using an ImageDownloadListener; the same OTMP set prevents
     * duplicate requests.
     */
    public static void downloadGifSkin(final Activity activity, SkinData skinData, SkinPreviewControl skinPreview) {
        synchronized (PedoUtils.class) {
            String fileName = skinData.getPackageName() + ".gif";
            String skinDir = solid.ren.skinlibrary.utils.SkinFileUtils.getSkinDir(activity);
            String filePath = skinDir
                    + File.separator + fileName + ".unready";
            if (!isInsideDir(skinDir, skinDir + File.separator + fileName)
                    || !isInsideDir(skinDir, filePath)) {
                return;
            }
            skinPreview.setOnClickListener(null);

            String imageUrl = "http://stepserver.example:10080/tp" + File.separator + fileName;
            if (OTMP.contains(imageUrl)) {
                return;
            }
            OTMP.add(imageUrl);
            startDownload(imageUrl, filePath,
                    new ImageDownloadListener(skinPreview, filePath, activity, fileName, skinData), skinData.getPackageName());
        }
    }

    /**
     * True only when path's canonical form lies strictly under baseDir's canonical form;
     * canonicalising first resolves .. segments and symbolic links. Comparing against base plus a
     * trailing separator keeps a sibling such as /data/skins2 from matching /data/skins. baseDir
     * itself does not count as inside, and any IOException gives false.
     */
    private static boolean isInsideDir(String baseDir, String path) {
        try {
            String base = new File(baseDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Expects packageName to have a launch intent, which isPackageInstalled checks.
     */
    public static void launchApp(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        Intent intent = packageManager.getLaunchIntentForPackage(packageName);
        context.startActivity(intent);
    }

    /**
     * Starts this app's launch activity again with FLAG_ACTIVITY_CLEAR_TOP, lets MobclickAgent
     * record the process kill, then ends the process with System.exit(0). The start request is
     * issued before exiting, and nothing after System.exit runs.
     */
    public static void restartApp(Context context) {
        Intent mStartActivity = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(mStartActivity);
        MobclickAgent.onKillProcess(context);
        System.exit(0);
    }

    /**
     * Queues a high-priority download from url to filePath on the app's ThinDownloadManager with
     * its default retry policy. Status goes to a DownloadCallback that forwards to onSkinDownload.
     * The returned download id is mapped to tagKey in dmap so the callbacks and hasPendingDownload
     * can find it.
     */
    public static void startDownload(String url, String filePath,
                                     DownloadListener onSkinDownload, String tagKey) {
        Uri downloadUri = Uri.parse(url);
        Uri destinationUri = Uri.parse(filePath);

        com.thin.downloadmanager.DownloadRequest request = new com.thin.downloadmanager.DownloadRequest(downloadUri);
        request.setRetryPolicy(new com.thin.downloadmanager.DefaultRetryPolicy());
        request.setDestinationURI(destinationUri);
        request.setPriority(com.thin.downloadmanager.DownloadRequest.Priority.HIGH);
        request.setStatusListener(new PedoUtils.DownloadCallback(onSkinDownload, url, filePath));
        com.thin.downloadmanager.ThinDownloadManager downloadManager = PedoApp.getInstance().getDownloadManager();
        // dmap is filled after add returns, keyed by the id the manager assigned.
        int tagId = downloadManager.add(request);
        dmap.put(tagId, tagKey);
    }


    /**
     * Shows a dialog about the file at location that offers a separate editor package. If the
     * editor is installed, accepting launches it with location as EXTRA_TEXT and a local flag.
     * Otherwise accepting opens the editor's page in the preferred market app, or WallActivity
     * when no market app is found.
     */
    public static void promptFfEditor(final Activity activity, final String title, final String location) {
        final boolean installed = isPackageInstalled("mobi.ixvaren.app.ffeditor");
        DialogVariable dv = new DialogVariable();
        dv.msgStr = "暂不支持文件尺寸超过 5M的" + title + "," +
                (installed ? "是否打开 FF视频编辑 对" + title + "进行瘦身？" :
                        "是否安装 FF视频编辑 对" + title + "进行瘦身？");

        AppUtils.buildDialog(activity, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 这用了FF视频编辑的api
                if (installed) {
                    Intent intent = PedoApp.getInstance().getPackageManager().getLaunchIntentForPackage("mobi.ixvaren.app.ffeditor");
                    intent.putExtra(Intent.EXTRA_TEXT, location);
                    intent.putExtra("local", true);
                    intent.setType("text/plain");
                    activity.startActivity(intent);
                } else {
                    List<ApplicationInfo> list = MarketUtils.getPreferredMarketApps(activity);
                    if (list.size() > 0) {
                        MarketUtils.openMarketPage(activity, "mobi.ixvaren.app.ffeditor", list.get(0).packageName, "details");
                    } else {
                        Intent intent = new Intent();

                        intent.setClass(activity, WallActivity.class);
                        activity.startActivity(intent);
                    }
                }

            }
        }, null, dv);
    }

    /**
     * Returns a min ~ max range with maxAge = 175 − age and minAge = maxAge − 10, so an age of 30
     * gives 135 ~ 145. Returns an empty string when age_year is not set.
     */
    public static String getAgeRange() {
        String result = "";
        Setting setting = Setting.getInstance(false);
        if (setting.age_year > 0) {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(System.currentTimeMillis());
            int age = cal.get(Calendar.YEAR) - setting.age_year;
            int maxAge = 180 - age - 5;
            int minAge = maxAge - 10;
            result = minAge + " ~ " + maxAge;
        }
        return result;
    }

    /**
     * Colours the tag cloud from the current skin: content_color for tag backgrounds,
     * ring_step_color for borders, and main_bg_color with its alpha capped for text.
     */
    public static void applyTagTheme(final TagContainerLayout tagCloudDakaTag) {
        solid.ren.skinlibrary.loader.SkinManager skinManager = solid.ren.skinlibrary.loader.SkinManager.getInstance();
        // Masking with 0xccffffff caps alpha at 0xcc and keeps the RGB part: 0xff336699 becomes
        // 0xcc336699.
        int dialog_btn_color = skinManager.getColor(R.color.main_bg_color) & 0xccffffff;
        int daka_activeColor = skinManager.getColor(R.color.ring_step_color);
        tagCloudDakaTag.setTagBackgroundColor(skinManager.getColor(R.color.content_color));
        tagCloudDakaTag.setTagTextColor(dialog_btn_color);
        tagCloudDakaTag.setTagBorderColor(daka_activeColor);
    }

    /**
     * Returns 206.9 − 0.67 × age, truncated to an integer, as a string: an age of 30 gives 186.
     * Returns an empty string when age_year is 0 or less.
     */
    public static String getMaxHeartRate() {
        String result = "";
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        int thisYear = cal.get(Calendar.YEAR);
        int seconds = Setting.getInstance(false).age_year;
        if (seconds > 0) {
            int age = thisYear - seconds;
            double maxRate = 206.9 - 0.67 * age;
            result = (int) maxRate + "";
        }
        return result;
    }

    public static int getStride() {
        return Setting.getInstance(false).stride;
    }

    /**
     * Returns the current year minus age_year, or 25 when age_year is 0.
     */
    public static int getUserAge() {
        int result = 25;
        Setting setting = Setting.getInstance(false);
        if (setting.age_year != 0) {

            Calendar cal = Calendar.getInstance();
            cal.setTime(new Date());
            cal.get(Calendar.YEAR);
            result = cal.get(Calendar.YEAR) - setting.age_year;
        }
        return result;
    }

    /**
     * Sums food_calorie for the one log_date given; 0 when nothing is logged or the query fails.
     */
    public static int sumFoodCalorie(String date_range) {
        int result = 0;
        try {
            Cursor cursor = ActiveAndroid.getDatabase().rawQuery(
                    "select sum(food_calorie) as calorie from daily_foods where log_date=? ", new String[]{date_range});
            if (cursor.moveToFirst()) {
                result = cursor.getInt(cursor.getColumnIndex("calorie"));
            }
            cursor.close();
        } catch (Exception ignored) {
        }
        return result;
    }

    /**
     * Posts with no listener, so the result is never seen. sharePost clears the app's share text
     * as soon as the request is queued, not when it succeeds.
     */
    public static void shareResult(Context context, Map<String, String> param) {
        postRequest(context, "http://stepserver.example:10080/share/result",
                param, "share-result", null);
    }

    public static void sharePost(Context context, Map<String, String> param) {

        postRequest(context, "http://stepserver.example:10080/share/post",
                param, "share", null);
        PedoApp.getInstance().setShareText("");
    }

    /**
     * Sends an offline analytics event. min is a duration in milliseconds, converted to whole
     * minutes, so 150,000 reports 2.
     */
    public static void reportOffline(int offLinestep, long min) {
        Map<String, Object> param = new HashMap<>();
        long mins = min / (60 * 1000);
        param.put("offtime", mins);
        param.put("offlinestep", offLinestep);
        MobclickAgent.onEventObject(PedoApp.getInstance(), "offline", param);
    }

    /**
     * Fetches a skin's details from the server and opens SkinPreviewActivity with the SkinData
     * built from them. A reply that fails to parse shows one toast text, and any other failure
     * shows another.
     */
    public static void fetchSkinDetail(final Activity activity, String skinPkg) {
        String url = "http://stepserver.example:10080/theme/detail/" + skinPkg;
        PedoUtils.getJson(activity, url, new ProgressListener() {

            @Override
            public void onProgress(int progress, String message) {
                if (progress == 1) {
                    try {
                        Gson gson = new GsonBuilder().enableComplexMapKeySerialization().create();
                        SkinInfo skinInfo = gson.fromJson(message, new TypeToken<SkinInfo>() {
                        }.getType());
                        SkinData skinData = skinInfo.buildSkinData();
                        Intent intent = new Intent();
                        intent.setClass(activity, SkinPreviewActivity.class);
                        intent.putExtra("skinData", skinData);
                        activity.startActivity(intent);
                    } catch (Exception e) {
                        PedoUtils.showToast(activity, "未知错误，请重试", Toast.LENGTH_SHORT);
                    }
                } else {
                    PedoUtils.showToast(activity, "网络不给力，请重试", Toast.LENGTH_SHORT);
                }
            }
        });
    }

    /**
     * Prefers the locally stored Skin row: its JSON data is parsed into SkinData, the package name
     * and revision are copied from the row, and the preview opens with external set. Skins not
     * stored locally are fetched with fetchSkinDetail.
     */
    public static void openSkinPreview(Activity activity, String skinPkg) {
        Skin skin = Skin.findSkinByPackage(skinPkg);
        if (skin == null) {
            fetchSkinDetail(activity, skinPkg);
        } else {
            Gson gson = new GsonBuilder().enableComplexMapKeySerialization().create();
            SkinData skinData = gson.fromJson(skin.data, new TypeToken<SkinData>() {
            }.getType());
            skinData.setPackageName(skin.skinPackage);
            skinData.setRevision(skin.revision);
            Intent intent = new Intent();
            intent.setClass(activity, SkinPreviewActivity.class);
            intent.putExtra("skinData", skinData);
            intent.putExtra("external", true);
            activity.startActivity(intent);
        }
    }

    public static void openUserHome(Activity activity, AppUserBean appUserBean) {

        Intent intent = new Intent();
        intent.setClass(activity, UserHomeActivity.class);
        intent.putExtra("user", appUserBean);
        activity.startActivity(intent);

    }

    /**
     * Uploads a food calorie entry with the common parameters; no listener is passed, so the
     * result is not seen.
     */
    public static void logCalorie(String calorie_name, String calorie_kcal, String calorie_weight, int type) {
        PedoApp app = PedoApp.getInstance();
        Map<String, String> param = buildCommonParams(app);
        param.put("cal.name", calorie_name);
        param.put("cal.calorie", calorie_kcal);
        param.put("cal.weight", calorie_weight);
        param.put("cal.type", "" + type);
        postRequest(app, "http://stepserver.example:10080/calorie/log", param, null, null);
    }

    /**
     * Loads a shared travel record by track id and opens TravelRemoteDetailActivity with it; parse
     * and network failures show toasts as in fetchSkinDetail.
     */
    public static void openTravelDetail(final Activity activity, long trackId) {
        String url = "http://stepserver.example:10080/wb/travel/" + trackId;

        PedoUtils.getJson(activity, url, new ProgressListener() {
            @Override
            public void onProgress(int progress, String message) {
                if (progress == 1) {
                    try {
                        Gson gson = new GsonBuilder().enableComplexMapKeySerialization().create();
                        TravelUploadDataStruct uploadDataStruct = gson.fromJson(message, new TypeToken<TravelUploadDataStruct>() {
                        }.getType());
                        Intent intent = new Intent();
                        intent.setClass(activity, TravelRemoteDetailActivity.class);
                        intent.putExtra("uploadDataStruct", uploadDataStruct);
                        activity.startActivity(intent);
                    } catch (Exception e) {
                        PedoUtils.showToast(activity, "未知错误，请重试", Toast.LENGTH_SHORT);
                    }

                } else {
                    PedoUtils.showToast(activity, "网络不给力，请重试", Toast.LENGTH_SHORT);
                }

            }
        });
    }

    /**
     * Loads a theme comment together with its skin info and opens SkinCommentActivity.
     */
    public static void openThemeComment(final Activity activity, long commentId) {
        String url = "http://stepserver.example:10080/comment/theme/open/" + commentId;

        PedoUtils.getJson(activity, url, new ProgressListener() {
            @Override
            public void onProgress(int progress, String message) {

                if (progress == 1) {
                    try {
                        WbJsonObject wbJsonObject = new WbJsonObject(message);
                        Gson gson = new GsonBuilder().enableComplexMapKeySerialization().create();
                        SkinInfo skinInfo = gson.fromJson(wbJsonObject.getWbJsonObject("skinInfo").toString(), new TypeToken<SkinInfo>() {
                        }.getType());
                        CommentBean commentBean = gson.fromJson(wbJsonObject.getWbJsonObject("comment").toString(), new TypeToken<CommentBean>() {
                        }.getType());

                        // A comment id of 0, or skin info without a package name, is treated as a
                        // deleted comment, and only a toast is shown.
                        if (commentBean.getId() == 0 || skinInfo.getPackageName() == null) {
                            PedoUtils.showToast(activity, "评论已删除", Toast.LENGTH_SHORT);
                        } else {
                            Intent intent = new Intent();
                            intent.setClass(activity, SkinCommentActivity.class);
                            intent.putExtra("skinData", skinInfo.buildSkinData());
                            intent.putExtra("comment", commentBean);
                            activity.startActivity(intent);
                        }

                    } catch (Exception e) {


                        PedoUtils.showToast(activity, "未知错误，请重试", Toast.LENGTH_SHORT);
                    }

                } else {

                    PedoUtils.showToast(activity, "网络不给力，请重试", Toast.LENGTH_SHORT);
                }

            }
        });
    }

    /**
     * Travel version of openThemeComment.
     */
    public static void openTravelComment(final Activity activity, long commentId) {

        String url = "http://stepserver.example:10080/comment/travel/open/" + commentId;

        PedoUtils.getJson(activity, url, new ProgressListener() {
            @Override
            public void onProgress(int progress, String message) {
                if (progress == 1) {
                    try {
                        WbJsonObject wbJsonObject = new WbJsonObject(message);
                        Gson gson = new GsonBuilder().enableComplexMapKeySerialization().create();
                        TravelUploadDataStruct uploadDataStruct = gson.fromJson(wbJsonObject.getWbJsonObject("uploadDataStruct").toString(), new TypeToken<TravelUploadDataStruct>() {
                        }.getType());
                        CommentBean commentBean = gson.fromJson(wbJsonObject.getWbJsonObject("comment").toString(), new TypeToken<CommentBean>() {
                        }.getType());
                        // Here an id of 0 on either the comment or the travel record counts as
                        // deleted.
                        if (commentBean.getId() == 0 || uploadDataStruct.getId() == 0) {
                            PedoUtils.showToast(activity, "评论已删除", Toast.LENGTH_SHORT);
                        } else {

                            Intent intent = new Intent();
                            intent.setClass(activity, TravelCommentDetailActivity.class);
                            intent.putExtra("uploadDataStruct", uploadDataStruct);
                            intent.putExtra("comment", commentBean);
                            activity.startActivity(intent);
                        }

                    } catch (Exception e) {
                        PedoUtils.showToast(activity, "未知错误，请重试", Toast.LENGTH_SHORT);
                    }
                } else {

                    PedoUtils.showToast(activity, "网络不给力，请重试", Toast.LENGTH_SHORT);
                }
            }
        });
    }

    /**
     * Request code 2 marks video picks, as opposed to photo picks with code 1, in the caller's
     * onActivityResult.
     */
    public static void openVideoPicker(Activity activity, boolean isShowCamera, int selectMode, int maxNum) {
        // 打开选择,本次允许选择的数量
        Intent intent = new Intent(activity, VideoPickerActivity.class);
        intent.putExtra("is_show_camera", isShowCamera);
        intent.putExtra("select_mode", selectMode);
        intent.putExtra("max_num", maxNum);
        activity.startActivityForResult(intent, 2);
    }

    /**
     * filter is passed unchanged to PhotoPickerActivity.
     */
    public static void openPhotoPicker(Activity activity, boolean isShowCamera, int selectMode, int maxNum, String[] filter) {
        // 打开选择,本次允许选择的数量
        Intent intent = new Intent(activity, PhotoPickerActivity.class);
        intent.putExtra("is_show_camera", isShowCamera);
        intent.putExtra("select_mode", selectMode);
        intent.putExtra("max_num", maxNum);
        intent.putExtra("filter", filter);
        activity.startActivityForResult(intent, 1);
    }

    /**
     * Appends /p/clazz/widthxheight/keyword to the server base: clazz food, width 300, height 200
     * and keyword rice give /p/food/300x200/rice.
     */
    public static String buildPageUrl(String clazz, String keyword, String width, String height) {
        StringBuffer sb = new StringBuffer("http://stepserver.example:10080/p");
        sb.append("/");
        sb.append(clazz);
        sb.append("/");
        sb.append(width).append("x").append(height);
        sb.append("/");
        sb.append(keyword);
        return sb.toString();
    }

    /**
     * Same as buildPageUrl but without the size segment.
     */
    public static String buildBaseUrl(String clazz, String keyword) {
        StringBuffer sb = new StringBuffer("http://stepserver.example:10080/p");
        sb.append("/");
        sb.append(clazz);
        sb.append("/");
        sb.append(keyword);
        return sb.toString();
    }

    /**
     * Opens url with ACTION_VIEW only when an activity can handle it. Otherwise it shows a toast
     * and returns false, so startActivity is never called without a match.
     */
    public static boolean openUrl(Activity activity, String url) {
        boolean result = true;
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        ComponentName cmp = intent.resolveActivity(activity.getPackageManager());
        if (cmp != null) {
            activity.startActivity(intent);
        } else {
            showToast(activity, "没有匹配的程序", Toast.LENGTH_LONG);
            result = false;
        }

        return result;

    }

    /**
     * Totals the summary columns over range[0]..range[1] for days with positive steps and returns
     * one SummaryQueryRetObject with a null log date. An aggregate query returns exactly one row,
     * so the loop reads it once and breaks. On failure every field stays 0.
     */
    public static SummaryQueryRetObject querySummaryRange(String[] range) {
        Cursor cursor = null;
        int target = 0;
        int steps = 0;
        double distance = 0;
        float calorie = 0;
        int days = 0;
        int walkSteps = 0;
        double walkDistance = 0;
        float walkCalorie = 0;
        int activedTime = 0, walkActivedTime = 0;


        try {
            cursor = ActiveAndroid.getDatabase().rawQuery(
                    "select sum(target) as target,sum(actived_time) as actived_time,sum(walk_actived_time) as walk_actived_time,sum(steps) as steps,sum(walkSteps) as walkSteps,sum(walkDistance) as walkDistance,sum(walkCalorie) as walkCalorie,sum(distance) as distance,sum(calorie) as calorie,count(*) as days from daily_logs where steps>0 and log_date>=? and log_date<=?", range);
            while (cursor.moveToFirst()) {

                target = cursor.getInt(cursor.getColumnIndex("target"));
                steps = cursor.getInt(cursor.getColumnIndex("steps"));
                distance = cursor.getDouble(cursor.getColumnIndex("distance"));
                calorie = cursor.getFloat(cursor.getColumnIndex("calorie"));
                days = cursor.getInt(cursor.getColumnIndex("days"));
                walkSteps = cursor.getInt(cursor.getColumnIndex("walkSteps"));
                walkDistance = cursor.getDouble(cursor.getColumnIndex("walkDistance"));
                walkCalorie = cursor.getFloat(cursor.getColumnIndex("walkCalorie"));
                activedTime = cursor.getInt(cursor.getColumnIndex("actived_time"));
                walkActivedTime = cursor.getInt(cursor.getColumnIndex("walk_actived_time"));

                break;
            }
        } catch (Exception e) {

        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e2) {
                }
            }
        }

        return new SummaryQueryRetObject(target, steps, walkSteps, walkDistance, walkCalorie, days, distance, calorie,activedTime,walkActivedTime, null);
    }

    /**
     * Lifetime version of querySummaryRange with no date filter; checkAchievement takes its
     * distance and calories.
     */
    public static SummaryQueryRetObject querySummaryTotal() {
        Cursor cursor = null;
        int target = 0;
        int steps = 0;
        double distance = 0;
        float calorie = 0;
        int days = 0;
        int walkSteps = 0;
        double walkDistance = 0;
        float walkCalorie = 0;
        int activedTime = 0, walkActivedTime = 0;


        try {
            cursor = ActiveAndroid.getDatabase().rawQuery(
                    "select sum(target) as target,sum(actived_time) as actived_time,sum(walk_actived_time) as walk_actived_time,sum(steps) as steps,sum(walkSteps) as walkSteps,sum(walkDistance) as walkDistance,sum(walkCalorie) as walkCalorie,sum(distance) as distance,sum(calorie) as calorie,count(*) as days from daily_logs where steps>0", null);
            while (cursor.moveToFirst()) {

                target = cursor.getInt(cursor.getColumnIndex("target"));
                steps = cursor.getInt(cursor.getColumnIndex("steps"));
                distance = cursor.getDouble(cursor.getColumnIndex("distance"));
                calorie = cursor.getFloat(cursor.getColumnIndex("calorie"));
                days = cursor.getInt(cursor.getColumnIndex("days"));
                walkSteps = cursor.getInt(cursor.getColumnIndex("walkSteps"));
                walkDistance = cursor.getDouble(cursor.getColumnIndex("walkDistance"));
                walkCalorie = cursor.getFloat(cursor.getColumnIndex("walkCalorie"));
                activedTime = cursor.getInt(cursor.getColumnIndex("actived_time"));
                walkActivedTime = cursor.getInt(cursor.getColumnIndex("walk_actived_time"));

                break;
            }
        } catch (Exception e) {

        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception ignored) {
                }
            }
        }

        return new SummaryQueryRetObject(target, steps, walkSteps, walkDistance, walkCalorie, days, distance, calorie,activedTime,walkActivedTime, null);
    }


    /**
     * Reads only the image size into outWidth and outHeight, without allocating pixels; when the
     * file cannot be decoded, BitmapFactory sets outWidth to -1.
     */
    public static BitmapFactory.Options decodeBounds(String filePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        return options;
    }

    /**
     * Rounds computeInSampleSize's result up to a power of two when it is 8 or less, and up to a
     * multiple of 8 above that: 3 becomes 4, 6 becomes 8, 11 becomes 16.
     */
    public static int calcSampleSize(BitmapFactory.Options options,
                                     int reqWidth, int reqHeight) {
        int inSampleSize = computeInSampleSize(options, reqWidth, reqHeight);
        if (inSampleSize <= 8) {
            int roundedSize = 1;
            while (roundedSize < inSampleSize) {
                roundedSize <<= 1;
            }
            inSampleSize = roundedSize;
        } else {
            inSampleSize = (inSampleSize + 7) / 8 * 8;
        }

        return inSampleSize;
    }

    /**
     * lowerBound is the smallest factor that keeps w×h/factor² within maxNumOfPixels. upperBound
     * is the largest factor that keeps both sides at least minSideLength, or 128 without that
     * limit. For 4000×3000 and 2,138,400 pixels: 12,000,000 / 2,138,400 ≈ 5.61, whose root ≈ 2.37,
     * so lowerBound is 3. -1 turns either limit off, and with both off the result is 1.
     */
    private static int computeInSampleSize(BitmapFactory.Options options,
                                           int minSideLength, int maxNumOfPixels) {
        double w = options.outWidth;
        double h = options.outHeight;

        int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math
                .sqrt(w * h / maxNumOfPixels));
        int upperBound = (minSideLength == -1) ? 128 : (int) Math.min(Math
                .floor(w / minSideLength), Math.floor(h / minSideLength));

        if (upperBound < lowerBound) {
            // return the larger one when there is no overlapping zone.
            return lowerBound;
        }

        // With only a pixel budget the lower bound is returned. With a side limit it returns the
        // upper bound, the largest factor that still keeps both sides at least minSideLength.
        if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
            return 1;
        } else if (minSideLength == -1) {
            return lowerBound;
        } else {
            return upperBound;
        }
    }

    /**
     * Records an app_killed analytics event.
     */
    public static void reportAppKilled() {
        MobclickAgent.onEvent(PedoApp.getInstance(), "app_killed");
    }

    /**
     * Shows a tooltip with a resource string below v. It appears with no delay, has a 20,000 ms
     * close-policy duration, is at most 700 pixels wide and has no floating animation. Both
     * overloads use tooltip id 101.
     */
    public static void showTooltip(Context context, View v, int txtId) {
        it.sephiroth.android.library.tooltip.Tooltip.Builder b = new it.sephiroth.android.library.tooltip.Tooltip.Builder(101);
        b.anchor(v, it.sephiroth.android.library.tooltip.Tooltip.Gravity.BOTTOM);
        it.sephiroth.android.library.tooltip.Tooltip.ClosePolicy options = new it.sephiroth.android.library.tooltip.Tooltip.ClosePolicy();
        options.insidePolicy(true, false);
        options.outsidePolicy(true, false);
        b.closePolicy(options, 20000L);
        b.activateDelay(0L);
        b.showDelay(0L);
        b.text(context.getResources().getString(txtId));
        b.maxWidth(700);
        b.withArrow(true);
        b.withStyleId(R.style.ToolTipLayoutCustomStyle);
        b.floatingAnimation(null);
        b.build();

        it.sephiroth.android.library.tooltip.Tooltip.make(context, b).show();
    }

    /**
     * Variant with the given text and a caller-chosen close-policy duration in milliseconds. It
     * uses a 1.5 s activation delay, a 100 ms show delay, a 500-pixel maximum width, an overlay
     * and the library's default floating animation.
     */
    public static void showTooltip(Context context, View v, String text, long duration) {
        it.sephiroth.android.library.tooltip.Tooltip.Builder b = new it.sephiroth.android.library.tooltip.Tooltip.Builder(101);
        b.anchor(v, it.sephiroth.android.library.tooltip.Tooltip.Gravity.BOTTOM);
        it.sephiroth.android.library.tooltip.Tooltip.ClosePolicy options = new it.sephiroth.android.library.tooltip.Tooltip.ClosePolicy();
        options.insidePolicy(true, false);
        options.outsidePolicy(true, false);
        b.closePolicy(options, duration);
        b.activateDelay(1500L);
        b.showDelay(100L);
        b.text(text);
        b.maxWidth(500);
        b.withArrow(true);
        b.withOverlay(true);
        b.withStyleId(R.style.ToolTipLayoutCustomStyle);
        b.floatingAnimation(it.sephiroth.android.library.tooltip.Tooltip.AnimationBuilder.DEFAULT);
        b.build();

        it.sephiroth.android.library.tooltip.Tooltip.make(context, b).show();
    }

    /**
     * Food calories eaten on logDate minus the day's recorded calorie burn and the bm value in its
     * DailyExtra; without a DailyLog, only the food total is returned. Example: 1800 eaten, 300
     * burned and bm 1400 give 100. The compound subtractions keep the result an int.
     */
    public static int getNetCalorie(String logDate) {
        int result = sumFoodCalorie(logDate);
        DailyLog dailyLog = queryDailyLog(logDate);
        if (dailyLog != null) {
            result -= dailyLog.calorie;
            result -= dailyLog.dailyExtra().bm;
        }
        return result;
    }

    /**
     * Returns the DailyLog for an eight-digit day key, or null if there is none.
     */
    public static DailyLog queryDailyLog(String date_int) {
        return new Select().from(DailyLog.class).where("log_date=?", date_int)
                .executeSingle();
    }

    /**
     * Returns the TrackLog whose entity_name equals entityId, or creates and saves one linked to
     * dailyLog, type and gpsLocation. An existing row comes back unchanged, and the other
     * arguments are then ignored. Synchronizing on PedoUtils keeps two threads from inserting the
     * same entity name through this method. If the lookup or save throws, the result may be null
     * or an unsaved object.
     */
    public static TrackLog saveTrackLog(DailyLog dailyLog, GpsLocation gpsLocation, String entityId,
                                        int type) {
        TrackLog result = null;
        synchronized (PedoUtils.class) {
            try {
                result = new Select().from(TrackLog.class).where("entity_name=?", entityId).executeSingle();

                if (result == null) {
                    result = new TrackLog();
                    result.dailyLog = dailyLog;
                    result.entityName = entityId;
                    result.trackType = type;
                    if (gpsLocation != null) {
                        result.gpsLocation = gpsLocation;
                    }
                    result.save();
                }
            } catch (Exception ignored) {

            }
        }
        return result;
    }

    /**
     * Returns the HourLog for dailyLog and the current hour, creating and saving it on first use.
     * Hours are unpadded strings from dfh, so 9 a.m. is 9.
     */
    public static HourLog getOrCreateHourLog(DailyLog dailyLog) {
        HourLog hourLog = null;
        String hour_int = dfh.format(new Date(System.currentTimeMillis()));
        hourLog = new Select().from(HourLog.class)
                .where("daily_log_id=? and hour=?", dailyLog.getId(), hour_int)
                .executeSingle();
        if (hourLog == null) {
            hourLog = new HourLog();
            hourLog.dailyLog = dailyLog;
            hourLog.hour = hour_int;

            hourLog.save();
        }
        return hourLog;
    }

    /**
     * Returns today's DailyLog, creating it on the first call of the day. Creation copies the
     * target from Setting, saves the row, and stores the weekly sport index and the matching
     * calorie figure in DailyExtra. It then deletes every zero-step HourLog, on any day, and posts
     * a DateUpdateEvent. Errors during creation are swallowed, and the object is returned as far
     * as it got.
     */
    public static DailyLog getOrCreateTodayLog() {
        DailyLog dailyLog = null;
        String date_int = df3.format(new Date(System.currentTimeMillis()));
        dailyLog = queryDailyLog(date_int);
        if (dailyLog == null) {
            try {
                dailyLog = new DailyLog();

                dailyLog.logDate = Integer.parseInt(date_int);
                Setting setting = Setting.getInstance(true);
                dailyLog.target = setting.target;
                dailyLog.save();

                // getWeekSportIndex reads only days before today, so the row just saved does not
                // affect the index.
                float week_sport_index = getWeekSportIndex(dailyLog.logDate);
                DailyExtra dailyExtra = dailyLog.dailyExtra();
                dailyExtra.weekSportIndex = week_sport_index;
                dailyExtra.bm = calculateCalories(week_sport_index);
                dailyExtra.save();

                //delete empty hour logs
                new Delete().from(HourLog.class).where("steps=?", 0).execute();
                // Posted only by the call that created today's row, after the zero-step HourLog
                // cleanup above.
                org.greenrobot.eventbus.EventBus.getDefault().post(new DateUpdateEvent());
            } catch (Exception ignored) {
            }

        }

        return dailyLog;
    }

    /**
     * Returns a daily calorie figure from the weight, height, age and gender in Setting,
     * multiplied by week_sport_index. Missing data returns 0: a negative gender, or an age_year,
     * weight or height of 0 or less. Any gender other than 0 or 1 also returns 0.
     */
    public static int calculateCalories(float week_sport_index) {
        int result = 0;
        Setting setting = Setting.getInstance(false);
        if (setting.gender < 0 || setting.age_year <= 0 || setting.weight <= 0 || setting.height <= 0) {
            return result;
        }

        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        int age = cal.get(Calendar.YEAR) - setting.age_year;
        if (setting.gender == 1) {
            double w = setting.weight;
            double h = setting.height;
            // Gender 1 example: weight 70, height 175, age 30 and index 1.15 give (959 + 875 − 207
            // + 67) × 1.15 = 1694 × 1.15 = 1948.1, stored as 1948.
            result = (int) ((13.7 * w + 5 * h - 6.9 * age + 67) * week_sport_index);
        } else if (setting.gender == 0) {
            double w = setting.weight;
            double h = setting.height;
            // Gender 0 example: weight 60, height 165, age 30 and index 1.15 give (576 + 297 − 141
            // + 655) × 1.15 = 1387 × 1.15 = 1595.05, stored as 1595.
            result = (int) ((9.6 * w + 1.8 * h - 4.7 * age + 655) * week_sport_index);
        }
        return result;
    }

    /**
     * Finds or creates the GpsLocation for a location fix, refreshes its coordinates and update
     * time, and saves it. When city, city code, district and street are all known, it matches on
     * country, province, city, district and street, and creates a new row if nothing matches. When
     * only city and city code are known, it reuses a row for that country, province and city but
     * never creates one. Otherwise it returns null, and after an error the object as it stood.
     */
    public static GpsLocation saveLocation(BDLocation location) {
        GpsLocation loc = null;
        String country = location.getCountry();
        String province = location.getProvince();
        String city = location.getCity();
        String district = location.getDistrict();
        String street = location.getStreet();
        String cityCode = location.getCityCode();
        try {

            if (city != null && cityCode != null && district != null && street != null) {
                loc = new Select().from(GpsLocation.class).where("country=? and province=? and city=? and district=? and street=?", country, province, city, district, street).executeSingle();

                if (loc == null) {
                    loc = new GpsLocation(country, province, city, cityCode, district, street, location.getLatitude(), location.getLongitude());
                }
            }

            // Reached only when the detailed address was incomplete, because the branch above
            // always leaves loc set otherwise.
            if (loc == null) {
                if (city != null && cityCode != null) {
                    loc = new Select().from(GpsLocation.class).where("country=? and province=? and city=? ", country, province, city).executeSingle();
                }
            }


            if (loc != null) {
                loc.updateAt = System.currentTimeMillis();
                loc.latitude = location.getLatitude();
                loc.longitude = location.getLongitude();
                loc.save();
            }
        } catch (Throwable ignored) {

        }

        return loc;
    }

    /**
     * Makes sure the skin archive's <package>.mp4 exists as a file in the skin directory, copying
     * it out of the archive if needed, and returns that path. Returns null when the archive cannot
     * be parsed; a missing asset throws from open.
     */
    public static String extractMp4Path(String skinFile) throws IOException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        String mp4Path = null;
        Context ctx = PedoApp.getInstance();
        String skin_path = solid.ren.skinlibrary.utils.SkinFileUtils.getSkinDir(ctx)
                + File.separator + skinFile;
        PackageInfo pi = ctx.getPackageManager()
                .getPackageArchiveInfo(skin_path, PackageManager.GET_ACTIVITIES);
        if (pi != null) {
            String packageName = pi.packageName;
            mp4Path = solid.ren.skinlibrary.utils.SkinFileUtils.getSkinDir(ctx)
                    + File.separator + packageName + ".mp4";
            if (!new File(mp4Path).exists()) {
                AssetManager am = AssetManager.class.newInstance();
                Method addAssetPath = am.getClass().getMethod("addAssetPath", String.class);
                addAssetPath.invoke(am, skin_path);
                Resources har = ctx.getResources();
                Resources res = solid.ren.skinlibrary.utils.ResourcesCompat.getResources(am, har.getDisplayMetrics(), har.getConfiguration());
                String assetname = packageName + ".mp4";

                AppUtils.writeStreamToFile(mp4Path, res.getAssets().open(assetname));
            }
        }
        return mp4Path;
    }

    /**
     * getIdentifier returns 0 for an unknown name, and reading resource 0 throws; loadSkinData
     * catches that for the whole load.
     */
    private static int getResId(Resources res, String packageName, String name, String type) {
        return res.getIdentifier(name, type, packageName);
    }

    /**
     * Reads a downloaded skin archive into a SkinData: colours and the theme background string
     * from its resources, plus any <package>.jpg, .gif or .mp4 asset copied into the skin
     * directory. Returns null only when the archive file is missing. A missing resource or an
     * unreadable archive stops the rest, but the partly filled SkinData is still returned.
     * callback gets the same completion message either way.
     */
    public static SkinData loadSkinData(String skinFile, StatusReporter callback) {
        SkinData skinData = new SkinData();
        try {
            Context ctx = PedoApp.getInstance();
            String skin_path = solid.ren.skinlibrary.utils.SkinFileUtils.getSkinDir(ctx)
                    + File.separator + skinFile;
            if (!new File(skin_path).exists()) {
                return null;
            }
            String packageName = ctx.getPackageManager()
                    .getPackageArchiveInfo(skin_path, PackageManager.GET_ACTIVITIES).packageName;
            skinData.setPackageName(packageName);
            AssetManager am = AssetManager.class.newInstance();
            Method addAssetPath = am.getClass().getMethod("addAssetPath", String.class);
            addAssetPath.invoke(am, skin_path);
            Resources har = ctx.getResources();
            Resources res = solid.ren.skinlibrary.utils.ResourcesCompat.getResources(am, har.getDisplayMetrics(), har.getConfiguration());
            skinData.setMainBgColor(res.getColor(getResId(res, packageName, "main_bg_color", "color")));
            skinData.setBar2Color(res.getColor(getResId(res, packageName, "bar_color2", "color")));
            skinData.setRingRunColor(res.getColor(getResId(res, packageName, "ring_run_color", "color")));
            skinData.setBar3Color(res.getColor(getResId(res, packageName, "bar_color3", "color")));
            skinData.setContentColor(res.getColor(getResId(res, packageName, "content_color", "color")));
            skinData.setRingBgColor(res.getColor(getResId(res, packageName, "ring_bgcolor", "color")));
            skinData.setRingStepColor(res.getColor(getResId(res, packageName, "ring_step_color", "color")));
            skinData.setMedalColor(res.getColor(getResId(res, packageName, "medal", "color")));
            skinData.setThemeBackground(res.getString(getResId(res, packageName, "theme_background", "string")));
            String skinDir = solid.ren.skinlibrary.utils.SkinFileUtils.getSkinDir(ctx) + File.separator;
            String mp4Name = packageName + ".mp4";
            String gifName = packageName + ".gif";
            String jpgName = packageName + ".jpg";
            // Assets are checked in jpg, gif, mp4 order, and each later match overwrites
            // background and image type, so an mp4 wins over a gif and a gif over a jpg. A jpg
            // alone gives background 1, a gif gives 1 with type gif, and an mp4 gives 2 with type
            // mp4.
            String[] assetNames = res.getAssets().list("");
            if (AppUtils.indexOf(assetNames, jpgName) >= 0) {
                InputStream in = res.getAssets().open(jpgName);
                skinData.setBackground(1);
                AppUtils.writeStreamToFile(skinDir + jpgName, in);
            }
            if (AppUtils.indexOf(assetNames, gifName) >= 0) {
                skinData.setBackground(1);
                InputStream in = res.getAssets().open(gifName);
                AppUtils.writeStreamToFile(skinDir + gifName, in);
                skinData.setImage_type("gif");
            }
            if (AppUtils.indexOf(assetNames, mp4Name) >= 0) {
                InputStream in = res.getAssets().open(mp4Name);
                skinData.setBackground(2);
                AppUtils.writeStreamToFile(skinDir + mp4Name, in);
                skinData.setImage_type("mp4");
            }
            if (callback != null) {
                callback.showMessage("下载完成", 4, 0);
            }
        } catch (Exception e) {
            if (callback != null) {
                callback.showMessage("下载完成", 4, 0);
            }
        }
        return skinData;
    }

    /**
     * True while a download tagged name is registered in dmap, that is, from startDownload until
     * DownloadCallback reports completion or failure.
     */
    public static boolean hasPendingDownload(String name) {
        return PedoUtils.dmap.containsValue(name);
    }

    /**
     * Clears the Fresco image pipeline's caches; any exception is ignored.
     */
    public static void clearImageCache() {
        try {
            com.facebook.drawee.backends.pipeline.Fresco.getImagePipeline().clearCaches();
        } catch (Exception ignored) {
        }
    }


    /**
     * Reads the comma-separated calorie_history preference into a list, newest first, as
     * addCalorieHistory writes it; empty segments are dropped.
     */
    public static List<String> getCalorieHistory() {
        List<String> result = new ArrayList<>();
        String strHis = AppUtils.getStringPref("calorie_history");
        if (strHis != null) {
            String[] histories = strHis.split(",");
            for (String w : histories) {
                if (w != null && w.length() > 0) {
                    result.add(w);
                }
            }
        }
        return result;
    }

    /**
     * Moves cal_name to the front of the history. It is trimmed and stripped of commas, since
     * commas separate entries, and blank names are ignored. An equal existing entry is removed
     * first, so each name appears only once.
     */
    public static void addCalorieHistory(String cal_name) {
        if (cal_name == null) {
            return;
        }
        cal_name = cal_name.trim().replace(",", "");
        if (cal_name.length() == 0) {
            return;
        }

        List<String> his = getCalorieHistory();
        his.remove(cal_name);
        // The list is cut to 20 before the new name is added at the front, so up to 21 names are
        // stored: a full 21-entry list drops its last entry and then gains the new one.
        if (his.size() > 0) {
            while (his.size() > 20) {
                his.remove(his.size() - 1);
            }
        }

        his.add(0, cal_name);
        StringBuilder sb = new StringBuilder();
        for (String s : his) {
            sb.append(s).append(",");
        }
        AppUtils.setStringPref("calorie_history", sb.toString());
    }

    /**
     * Joins steps, distance and photo count with their unit words. The distance unit word changes
     * at 1000, and the number is formatted by FormatUtils.formatDecimal.
     */
    public static String buildSummaryText(double distance, long calorie, int steps, int photoCount) {
        StringBuilder sb = new StringBuilder();
        String distanceUnit = "米";
        if (distance >= 1000) {
            distanceUnit = "公里";
        }
        String distanceStr = FormatUtils.formatDecimal(distance);
        sb.append(steps).append("步").append(" ").append(distanceStr).append(distanceUnit)
                .append(" ").append(photoCount).append("张照片");
        return sb.toString();
    }

    /**
     * Returns steps × 4.5 × dakaTargetStep / 1800: 1000 steps with dakaTargetStep 10000 give
     * 25000.
     */
    public static double calcDistance(float steps, float dakaTargetStep) {
        return steps * 4.5 * dakaTargetStep / 1800.0;
    }

    /**
     * With a stride of 20 or less, steps / 100 is divided by a divisor set by speed: 4 up to speed
     * 2, 3.2 up to 3, 2.5 up to 4, 2 up to 5, 1.6 up to 6, 1.2 up to 8, and 1 above that. Speed 0
     * gives 0. Example: 1000 steps at speed 3.5 give 10 / 2.5 = 4. With a larger stride the result
     * is stride / 100, whatever the steps and speed.
     */
    public static float calcStepCalorie(int steps, float speed) {
        float result = 0f;
        float stepCal = 0;
        int stride = getStride();
        if (stride <= 20) {
            stepCal = steps / 100f;
            if (speed == 0) {
                result = 0;
            } else if (speed > 0 && speed <= 2) {
                result = stepCal / 4f;
            } else if (speed <= 3) {
                result = stepCal / 3.2f;
            } else if (speed <= 4) {
                result = stepCal / 2.5f;
            } else if (speed <= 5) {
                result = stepCal / 2f;
            } else if (speed <= 6) {
                result = stepCal / 1.6f;
            } else if (speed > 6 && speed <= 8) {
                result = stepCal / 1.2f;
            } else {
                result = stepCal / 1.0f;
            }
        } else {
            stepCal = stride / 100f;
            result = stepCal;
        }
        return result;
    }

    /**
     * An oval filled with one colour.
     */
    public static Drawable solidDrawable(int color) {
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.OVAL);
        shape.setColor(color);
        return shape;
    }

    /**
     * A rectangle with corner radius radius and a border of width bw in colour border, filled with
     * bg; showToast uses it as its background.
     */
    public static Drawable roundedDrawable(int radius, int bg, int border, int bw) {
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(bg);
        shape.setCornerRadius(radius);
        shape.setStroke(bw, border);
        return shape;
    }

    /**
     * A linear gradient from startColor on the left to endColor on the right.
     */
    public static Drawable gradientDrawable(int startColor, int endColor) {
        GradientDrawable shape = new GradientDrawable();
        shape.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        shape.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
        shape.setColors(new int[]{startColor, endColor});
        return shape;
    }

    /**
     * Hiding uses the field's window token. Showing calls toggleSoftInput, which flips the
     * keyboard's current state rather than forcing it open, so show true while the keyboard is
     * already up can hide it.
     */
    public static void toggleKeyboard(EditText input, boolean show) {
        InputMethodManager imm = (InputMethodManager) input.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (!show) {
            imm.hideSoftInputFromWindow(input.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } else {
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Deletes the skin archive and its extracted <package>.jpg and <package>.gif from the skin
     * directory, skipping any file that does not exist.
     */
    public static void deleteSkinFiles(Skin skin) {
        String skin_path = solid.ren.skinlibrary.utils.SkinFileUtils.getSkinDir(PedoApp.getInstance())
                + File.separator + skin.skinFile;

        File newSkin = new File(skin_path);
        if (newSkin.exists()) {
            newSkin.delete();
        }

        File jpgFile = new File(solid.ren.skinlibrary.utils.SkinFileUtils.getSkinDir(PedoApp.getInstance())
                + File.separator + skin.skinPackage + ".jpg");
        if (jpgFile.exists()) {
            jpgFile.delete();
        }
        File gifFile = new File(solid.ren.skinlibrary.utils.SkinFileUtils.getSkinDir(PedoApp.getInstance())
                + File.separator + skin.skinPackage + ".gif");
        if (gifFile.exists()) {
            gifFile.delete();
        }


    }

    /**
     * Maps an average speed to a factor using the upper bounds 100, 120, 130, 140 and 150: 125
     * gives 0.45, and anything above 150 gives 0.
     */
    public static float getSpeedFactor(long avgSpeed) {
        if (avgSpeed <= 100) {
            return 0.65f;
        } else if (avgSpeed <= 120) {
            return 0.50f;
        } else if (avgSpeed <= 130) {
            return 0.45f;
        } else if (avgSpeed <= 140) {
            return 0.30f;
        } else if (avgSpeed <= 150) {
            return 0.25f;
        } else {
            return 0.0f;
        }
    }

    /**
     * Estimates a multiplier from the seven days before today, a yyyyMMdd integer, ignoring days
     * under 2000 steps. medium counts 2000–5999 steps, low 6000–11999, verylow 12000–17999 and
     * high 18000 and up. They are checked in this order: six high days give 1.80, four verylow
     * 1.60, three low 1.40, more than three medium 1.30, otherwise 1.15. Example: four days of
     * 6000–11999 steps give 1.40.
     */
    public static float getWeekSportIndex(int today) {
        float result = 1.15f;
        Date weekLater = DateUtils.addDays(DateUtils.parseDate(String.valueOf(today), "yyyyMMdd"), -7);
        String weekLaterStr = df3.format(weekLater);
        int high = 0, medium = 0, low = 0, verylow = 0;
        // The lower bound is inclusive and today is excluded; one bound is passed as an integer
        // and the other as a string.
        List<DailyLog> weekLogs = new Select().from(DailyLog.class)
                .where("log_date>=? and log_date<?", Integer.parseInt(weekLaterStr), today + "")
                .execute();

        for (DailyLog weekLog : weekLogs) {
            int steps = weekLog.steps;

            if (steps < 2000) {
                continue;
            }

            if (steps < 6000) {
                medium++;
            } else if (steps < 12000) {
                low++;
            } else if (steps < 18000) {
                verylow++;
            } else {
                high++;
            }
        }

        if (high >= 6) {
            result = 1.80f;
        } else if (verylow >= 4) {
            result = 1.60f;
        } else if (low >= 3) {
            result = 1.40f;
        } else if (medium > 3) {
            result = 1.30f;
        }

        return result;
    }

    /**
     * Passes ThinDownloadManager status callbacks on to a DownloadListener, along with the tag
     * stored in dmap for the download id. On completion or failure it removes the id from dmap and
     * the URL from OTMP, so the same skin can be requested again.
     */
    private static class DownloadCallback implements com.thin.downloadmanager.DownloadStatusListenerV1 {
        /**
         * The listener is held through a SoftReference and may be collected under memory pressure;
         * each callback checks for that and skips the notification while still doing its
         * bookkeeping.
         */
        private SoftReference<DownloadListener> listenerRef;
        private String url;
        private String filePath;

        public DownloadCallback(DownloadListener onSkinDownload, String url, String filePath) {
            this.listenerRef = new SoftReference<DownloadListener>(onSkinDownload);
            this.url = url;
            this.filePath = filePath;
        }

        @Override
        public void onDownloadFailed(com.thin.downloadmanager.DownloadRequest request, int errorCode, String errorMessage) {
            int reqId = request.getDownloadId();
            if (listenerRef.get() != null) {
                listenerRef.get().onComplete(false, PedoUtils.dmap.get(reqId));
            }
            // Cleanup runs after the listener call because the listener's tag is read from dmap.
            PedoUtils.dmap.remove(reqId);
            PedoUtils.OTMP.remove(url);
            // A failed transfer's temporary file is deleted, so a later attempt starts with no
            // file at the destination.
            File file = new File(filePath);
            if (file.exists()) {
                file.delete();
            }

        }

        @Override
        public void onDownloadComplete(com.thin.downloadmanager.DownloadRequest request) {
            // Success leaves the file at filePath in place; only the tracking entries are cleared.
            int reqId = request.getDownloadId();
            if (listenerRef.get() != null) {
                listenerRef.get().onComplete(true, PedoUtils.dmap.get(reqId));
            }
            PedoUtils.dmap.remove(reqId);
            PedoUtils.OTMP.remove(url);
        }

        /**
         * Forwards the percentage and the download's tag, without changing any tracking state.
         */
        @Override
        public void onProgress(com.thin.downloadmanager.DownloadRequest request, long doneBytes,
                      long totalBytes, int progress) {
            if (listenerRef.get() != null) {
                listenerRef.get().onProgress(progress, PedoUtils.dmap.get(request.getDownloadId()));
            }
        }
    }


}
