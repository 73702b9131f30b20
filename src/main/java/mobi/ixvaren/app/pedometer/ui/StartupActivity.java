/*
 * Runs the app's startup work on a background AsyncTask while a status text and progress bar show
 * how far it has got, then opens MainActivity and finishes itself. doInBackground calls its steps
 * in a fixed order: refresh reminders, seed settings, today's logs and achievement rows, build
 * per-city totals from the daily logs once, add a settings column, start loading the saved theme
 * skin, and delete cache files. Each step reports a (status text, step) pair through
 * publishProgress. onProgressUpdate passes that pair to showProgress. initCityTracks also sets the
 * bar's target to the daily-log count, so its step values are row positions.
 */
package mobi.ixvaren.app.pedometer.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.TextView;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.io.File;
import java.util.List;

import mobi.ixvaren.app.pedometer.PedoApp;
import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.controls.WbProgressBar;
import mobi.ixvaren.app.pedometer.sqlite.Achievement;
import mobi.ixvaren.app.pedometer.sqlite.CityTrack;
import mobi.ixvaren.app.pedometer.sqlite.DailyLog;
import mobi.ixvaren.app.pedometer.sqlite.GpsLocation;
import mobi.ixvaren.app.pedometer.sqlite.Setting;
import mobi.ixvaren.app.pedometer.sqlite.Skin;
import mobi.ixvaren.app.pedometer.sqlite.TrackLog;
import mobi.ixvaren.app.pedometer.sqlite.Weather;
import mobi.ixvaren.app.pedometer.utils.AppUtils;
import mobi.ixvaren.app.pedometer.utils.PedoUtils;
import mobi.ixvaren.app.pedometer.utils.SqlColumnMigrator;

import solid.ren.skinlibrary.SkinLoaderListener;
import solid.ren.skinlibrary.loader.SkinManager;

public class StartupActivity extends BaseModeActivity {
    private TextView statusText;
    private WbProgressBar progressBar;

    /**
     * Every publishProgress call in this task passes exactly two values: a String status and an
     * int step. onProgressUpdate depends on that.
     */
    private class StartupTask extends AsyncTask<Object, Object, Object> {
        private void ensureExtraDataColumn() {
            try {
                // Any failure in the check or the ALTER is swallowed, so startup goes on without
                // the column.
                if (!AppUtils.hasColumn("settings", "extraData")) {
                    AppUtils.addColumn("settings", "extraData", "TEXT");
                }
            } catch (Exception e) {
            }
        }

        private void initAchievements() {
            publishProgress("初始化数据", 65);

            // The setting row and today's daily and hour logs are fetched or created here, so
            // later steps can find them.
            Setting.getInstance(true);
            PedoUtils.getOrCreateHourLog(PedoUtils.getOrCreateTodayLog());

            try {
                // Unachieved rows (achieved_at=0) with steps up to 12 are removed. The loop below
                // then recreates any of thresholds 0–12 that went missing. For example, an
                // unachieved row for 5 is deleted and re-inserted fresh, while an achieved row for
                // 10 survives and is found. Rows above 12 are only inserted when absent.
                new Delete().from(Achievement.class).where("steps<=12 and achieved_at=0").execute();
                int[] achs = {0, 1, 2, 5, 10, 20, 50, 100, 200, 500, 1000, 2000, 5000};
                // The bound 13 equals the length of achs, so every threshold is checked once.
                for (int x = 0; x < 13; x++) {
                    Achievement a = new Select().from(Achievement.class).where("steps=?", achs[x]).executeSingle();
                    if (a == null) {
                        a = new Achievement();
                        a.steps = achs[x];
                        SqlColumnMigrator.saveWithRetry(a, 0);
                    }
                }
            } catch (Exception e) {
            }
        }

        private void initCityTracks() {
            // The preference flag makes this aggregation run only once per install. A second run
            // would add every day's totals to the CityTrack rows again.
            if (!AppUtils.getBooleanPref("citytrack_init_flag", false)) {
                int logCount = PedoUtils.countDailyLogs();
                // This is ceiling division into pages of 10. For example, 23 logs give 2 full
                // pages plus 1 for the remainder: 3 pages at offsets 0, 10 and 20.
                int pageCount = logCount / 10;
                if (logCount % 10 > 0) {
                    pageCount += 1;
                }

                progressBar.setTargetStep(logCount);

                for (int x = 0; x < pageCount; x++) {
                    int offset = x * 10;
                    try {
                        List<DailyLog> list = new com.activeandroid.query.Select().from(DailyLog.class).offset(offset).limit(10).execute();
                        int size = list.size();
                        for (int y = 0; y < size; y++) {
                            try {
                                DailyLog log = list.get(y);
                                Weather weather = Weather.findWeather(log.logDate);
                                String cityName = null;
                                // The city comes from the weather record for the log's date. When
                                // there is none, it comes from the first track log's GPS location,
                                // but only if that location has nonzero coordinates and a city
                                // other than the excluded string. Otherwise the day is not
                                // counted.
                                if (weather == null) {
                                    List<TrackLog> trackLogs = log.trackLogs();
                                    if (trackLogs.size() > 0) {
                                        TrackLog trackLog = trackLogs.get(0);
                                        if (trackLog.gpsLocation != null && trackLog.gpsLocation.latitude != 0 && trackLog.gpsLocation.longitude != 0 && !"未知".equals(trackLog.gpsLocation.city)) {
                                            cityName = trackLog.gpsLocation.city;
                                        }
                                    }
                                } else {
                                    cityName = weather.city;
                                }
                                if (cityName != null) {
                                    GpsLocation location = new Select().from(GpsLocation.class).where("city=?", cityName).executeSingle();
                                    CityTrack ct = new Select().from(CityTrack.class).where("city=?", cityName).executeSingle();
                                    if (ct == null) {
                                        // A new CityTrack is made only for a non-empty name. An
                                        // empty name leaves ct null, so the day is skipped.
                                        if (cityName != null && cityName.length() > 0) {
                                            ct = new CityTrack();
                                            ct.createAt = System.currentTimeMillis();
                                            ct.city = cityName;
                                            ct.customed = false;
                                        }
                                    }
                                    if (ct != null) {
                                        // The day's steps, distance, calories and active time are
                                        // added to the running city totals.
                                        ct.steps += log.steps;
                                        ct.distance += log.distance;
                                        ct.calorie += log.calorie;
                                        ct.activedTime += log.activedTime;
                                        // Coordinates are copied only when the matched GpsLocation
                                        // has both values positive. Otherwise the row is saved
                                        // without them, and the city name is passed to
                                        // PedoUtils.fillCityCoordinates.
                                        if (location != null && location.latitude > 0 && location.longitude > 0) {
                                            ct.latitude = location.latitude;
                                            ct.longitude = location.longitude;
                                            SqlColumnMigrator.saveWithRetry(ct, 0);
                                        } else {
                                            SqlColumnMigrator.saveWithRetry(ct, 0);
                                            PedoUtils.fillCityCoordinates(cityName);
                                        }
                                    }
                                }

                                // offset + y is the zero-based row index across all pages. It is
                                // measured against the target of logCount set above.
                                publishProgress("正在统计足迹数据", offset + y);
                            } catch (Exception dex) {
                                // The rest of this page is skipped after a failure
                                break;
                            }
                        }
                    } catch (Exception e) {
                    }
                }
                // The flag is set even if some pages or rows failed. Those days are not retried on
                // later launches.
                AppUtils.setBooleanPref("citytrack_init_flag", true);
            }
        }

        private void cleanCache() {
            try {
                String path = AppUtils.getCacheDirectory(PedoApp.getInstance());
                File f = new File(path);
                if (f.exists() && f.isDirectory()) {
                    File[] files = f.listFiles();
                    for (File file : files) {
                        // Only regular files whose names start with the prefix are deleted from
                        // the app cache directory. Subdirectories are left alone.
                        if (file.isFile() && file.getName().startsWith("wewalk")) {
                            file.delete();
                        }
                    }
                }

                path = AppUtils.getPhotoCacheDir();
                f = new File(path);
                if (f.exists() && f.isDirectory()) {
                    File[] files = f.listFiles();
                    for (File file : files) {
                        // In the photo cache directory, every regular file is deleted, whatever
                        // its name.
                        if (file.isFile()) {
                            file.delete();
                        }
                    }
                }
            } catch (Exception e) {
            }

            // This step is reported whether or not the deletions threw.
            publishProgress("清理缓存", 40);
        }

        private void downloadTheme() {
            final String currTheme = AppUtils.getStringPref("currTheme");
            // Nothing happens, and no progress is reported, when no theme preference is stored.
            // When one is stored but has no matching Skin record, only the completion status is
            // published.
            if (currTheme != null) {
                Skin skin = Skin.findSkinByPackage(currTheme);
                if (skin != null) {
                    // The download address is the theme endpoint followed by the skin's package
                    // and file names, joined with File.separator.
                    String downloadFile = "http://api.pedometer.example:10080/theme/download" + File.separator + skin.skinPackage + File.separator + skin.skinFile;

                    // The skin is loaded through SkinManager. Its listener reports start, success
                    // and failure as progress statuses, and ignores per-percent progress.
                    SkinManager.getInstance().loadSkinFromUrl(downloadFile, new SkinLoaderListener() {

                        @Override
                        public void onStart() {
                            publishProgress("准备主题", 0);
                        }

                        @Override
                        public void onSuccess() {
                            publishProgress("主题装载完成", 20);
                        }

                        @Override
                        public void onFailed(String s) {
                            publishProgress("主题装载出错", 20);
                        }

                        @Override
                        public void onProgress(int i) {
                        }
                    });
                } else {
                    publishProgress("主题装载完成", 30);
                }
            }
        }

        @Override
        protected Object doInBackground(Object... params) {
            // All steps share one try block. An exception escaping any step skips the remaining
            // ones, yet null is still returned and onPostExecute still opens the main screen.
            try {
                publishProgress("开始启动", 20);

                PedoApp.getInstance().getReminderController().refresh(0);

                initAchievements();

                initCityTracks();

                ensureExtraDataColumn();

                downloadTheme();

                cleanCache();
            } catch (Exception e) {

            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            launchMain();
        }

        @Override
        protected void onProgressUpdate(Object[] values) {
            // The first value is the status text; the second is unboxed to the step.
            showProgress(values[0].toString(), (Integer) values[1]);
        }
    }

    private void showProgress(final String status, final int step) {
        // The text and bar are only updated from within runOnUiThread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                statusText.setText(status);
                progressBar.setCurrentStep(step);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().setBackgroundDrawable(null);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_startup);

        statusText = findViewById(R.id.status);
        progressBar = findViewById(R.id.progressBar);

        // A new StartupTask is created and started on every onCreate.
        StartupTask st = new StartupTask();
        st.execute();
    }

    @Override
    public void onBackPressed() {
        // Back navigation is ignored while starting up
    }

    public void launchMain() {
        Intent intent = new Intent();
        intent.setClass(this, MainActivity.class);
        startActivity(intent);

        // Finishing removes this screen from the back stack, so Back from MainActivity does not
        // return here.
        finish();
    }
}
