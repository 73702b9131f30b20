/*
 * Keeps an in-memory queue of PendingTask reminders and hands them out one at a time. Local
 * entries come from persisted Task rows through refreshTasks, which seeds missing rows in
 * loadTasks. Remote entries come from syncWithServer, whose reply handleServerResponse parses into
 * preferences, Weather rows, EventBus events and more reminders. Each reminder's callbacks write
 * the user's answer back to its Task row by key, either rescheduling it or closing it.
 * refresh(type) chooses which of the two sources runs, and pollReminder drains the queue
 * oldest-first, discarding entries whose day has passed.
 */
package mobi.ixvaren.app.pedometer.ui.controllers;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.support.v4.util.ArrayMap;

import com.activeandroid.query.Select;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import mobi.ixvaren.app.pedometer.PedoApp;
import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.beans.SummaryQueryRetObject;
import mobi.ixvaren.app.pedometer.events.AppUpdateEvent;
import mobi.ixvaren.app.pedometer.events.NotifyEvent;
import mobi.ixvaren.app.pedometer.events.WallSwitchEvent;
import mobi.ixvaren.app.pedometer.events.WeatherEvent;
import mobi.ixvaren.app.pedometer.sqlite.DailyLog;
import mobi.ixvaren.app.pedometer.sqlite.GpsLocation;
import mobi.ixvaren.app.pedometer.sqlite.Setting;
import mobi.ixvaren.app.pedometer.sqlite.Skin;
import mobi.ixvaren.app.pedometer.sqlite.Task;
import mobi.ixvaren.app.pedometer.sqlite.Weather;
import mobi.ixvaren.app.pedometer.utils.AppUtils;
import mobi.ixvaren.app.pedometer.utils.DateUtils;
import mobi.ixvaren.app.pedometer.utils.DeviceIdentifier;
import mobi.ixvaren.app.pedometer.utils.FormatUtils;
import mobi.ixvaren.app.pedometer.utils.MarketUtils;
import mobi.ixvaren.app.pedometer.utils.SqlColumnMigrator;
import mobi.ixvaren.app.pedometer.utils.PedoUtils;
import mobi.ixvaren.app.pedometer.utils.ProgressListener;

public class ReminderController {

    /**
     * Oldest-first queue; every reminder's priority equals the Task key its callbacks look up, and
     * each one expires at the end of the day it was queued.
     */
    private final List<PendingTask> reminders;
    /**
     * Time the last sync started; syncs closer together than 10 s are skipped.
     */
    private long lastSyncTime;
    /**
     * Help-config version sent with the last sync; a larger "hpv" in the reply triggers a
     * download.
     */
    private int helpVersion;
    /**
     * True while a request is in flight; cleared by the reply listener, an offline check or an
     * exception.
     */
    boolean syncing = false;

    /**
     * The callbacks built here treat the int they receive as the Task key to load and update.
     */
    public interface ReminderCallback {
        void onReminderAccepted(int priority);

        void onReminderDismissed(int priority);
    }

    /**
     * Queues a reminder for each loaded task that is open, whose startAt has passed, and whose key
     * is not already queued. The app-killed check runs first, so its reminder precedes the others.
     */
    private synchronized void refreshTasks() {
        List<Task> tasks = loadTasks();

        addAppKilledReminder();

        for (Task t : tasks) {
            if (!t.closed
                    && DateUtils.toDate(t.startAt).before(DateUtils.now())
                    && !hasReminder(t.key)) {
                // Keys other than 0 and 5 get an empty title.
                String title = "";
                if (t.key == 0) {
                    title = PedoApp.getInstance().getString(R.string.rem_phone_stats);
                } else if (t.key == 5) {
                    title = String.format(PedoApp.getInstance().getString(R.string.rem_rate), PedoUtils.getVersionName());
                }

                PendingTask reminder = new PendingTask(t.key, title,
                        new ReminderCallback() {
                            @Override
                            public void onReminderAccepted(int priority) {
                                // Accepting pushes the task to the start of a later day: 7 days
                                // for key 8, 2 for key 1, and 1 for any other key. For example,
                                // accepting key 8 today reschedules it to the start of today + 7.
                                Select s = new Select();
                                Task t = s.from(Task.class).where("key=?", priority).executeSingle();
                                if (t != null) {
                                    t.showed = true;

                                    int a = 1;
                                    if (priority == 8) {
                                        a = 7;
                                    } else if (priority == 1) {
                                        a = 2;
                                    }
                                    t.startAt = DateUtils
                                            .startOfDay(DateUtils.addDays(DateUtils.now(), a)).getTime();
                                    SqlColumnMigrator.saveWithRetry(t, 0);
                                }
                            }

                            @Override
                            public void onReminderDismissed(int priority) {
                                Select s = new Select();
                                Task t = s.from(Task.class).where("key=?", priority).executeSingle();
                                // Key 1 is never closed by a dismissal; each one backs it off
                                // further. The first dismissal waits 7 days, the second 14, and so
                                // on. Any other key is closed for good.
                                if (t != null) {
                                    if (priority == 1) {
                                        t.closedCount++;
                                        t.startAt = DateUtils.startOfDay(DateUtils.addDays(DateUtils.now(), t.closedCount * 7)).getTime();
                                    } else {
                                        t.closed = true;
                                    }
                                    SqlColumnMigrator.saveWithRetry(t, 0);
                                }
                            }
                        }
                );

                // Expires at the end of today, after which pollReminder and hasReminder drop it.
                reminder.setDate(DateUtils.endOfDay(DateUtils.now()));
                reminders.add(reminder);
            }
        }
    }


    /**
     * Fires only when the "appkilled" flag is set and a phone account exists. The flag is removed
     * first, so one flag yields at most one attempt. Row 4 is created on demand, and a dismissal
     * closes it permanently.
     */
    private void addAppKilledReminder() {
        if (AppUtils.getBooleanPref("appkilled", false)
                && PedoUtils.hasPhoneAccount(PedoApp.getInstance())) {
            AppUtils.removePref("appkilled");
            Task t = new Select().from(Task.class).where("key=?", 4).executeSingle();
            if (t == null) {
                t = new Task();
                t.key = 4;
                t.startAt = DateUtils.now().getTime();
                SqlColumnMigrator.saveWithRetry(t, 0);
            }

            if (!hasReminder(t.key)
                    && !t.closed) {
                PendingTask reminder = new PendingTask(t.key, PedoApp.getInstance().getString(R.string.rem_app_killed),
                        new ReminderCallback() {
                            @Override
                            public void onReminderAccepted(int priority) {

                            }

                            @Override
                            public void onReminderDismissed(int priority) {
                                Select s = new Select();
                                Task t = s.from(Task.class).where("key=?", 4).executeSingle();
                                if (t != null) {
                                    t.closed = true;
                                    SqlColumnMigrator.saveWithRetry(t, 0);
                                }
                            }
                        }
                );

                reminder.setDate(DateUtils.endOfDay(DateUtils.now()));
                reminders.add(reminder);
                // Reported only when a reminder was actually queued.
                PedoUtils.reportAppKilled();
            }
        }
    }

    /**
     * Returns and removes the oldest unexpired reminder, or null when none is left.
     */
    public PendingTask pollReminder() {
        // 若提醒日期已过，则丢弃
        Date d = DateUtils.now();
        synchronized (reminders) {
            for (Iterator<PendingTask> iterator = reminders.iterator(); iterator.hasNext(); ) {
                PendingTask r = iterator.next();
                // A reminder stays valid through its date and is dropped once now is after it.
                if (d.after(r.getDate())) {
                    iterator.remove();
                }
            }

            if (reminders.size() > 0) {
                return reminders.remove(0);
            }
        }

        return null;
    }

    /**
     * Also prunes expired entries, so an expired reminder with this key counts as absent and can
     * be queued again.
     */
    private boolean hasReminder(int priority) {
        Date d = DateUtils.now();
        for (Iterator<PendingTask> iterator = reminders.iterator(); iterator.hasNext(); ) {
            PendingTask r = iterator.next();
            if (d.after(r.getDate())) {
                iterator.remove();
            }
        }
        for (PendingTask r : reminders) {
            if (r.getPriority() == priority) {
                return true;
            }
        }
        return false;
    }

    /**
     * Makes sure each known task row exists, creating any that are missing, and returns the ones
     * eligible this time. Closed rows that are added here are still filtered out later by
     * refreshTasks.
     */
    private List<Task> loadTasks() {
        List<Task> tasks = new ArrayList<>();

        if (PedoUtils.hasPhoneAccount(PedoApp.getInstance())) {
            // Key 0 is considered only when a phone account exists.
            Task t = Task.whereKey(0);
            if (t == null) {
                t = new Task();
                t.key = 0;
                t.startAt = DateUtils.now().getTime();
                SqlColumnMigrator.saveWithRetry(t, 0);
            }
            if (!t.closed) {
                tasks.add(t);
            }
        }

        // Key 15 becomes eligible only after at least 7 daily logs exist.
        if (PedoUtils.countDailyLogs() >= 7) {
            Task t = Task.whereKey(15);
            if (t == null) {
                t = new Task();
                t.key = 15;
                t.startAt = DateUtils.now().getTime();
                SqlColumnMigrator.saveWithRetry(t, 0);
            }
            if (!t.closed) {
                tasks.add(t);
            }
        }
        {
            Task t = Task.whereKey(1);
            if (t == null) {
                t = new Task();
                t.key = 1;
                // Keys 1 and 8 first start at the start of tomorrow, so they cannot be shown on
                // the day the row is created.
                t.startAt = DateUtils.startOfDay(DateUtils.addDays(DateUtils.now(), 1)).getTime();
                SqlColumnMigrator.saveWithRetry(t, 0);
            }
            tasks.add(t);
        }
        {
            // Key 3 is created but never returned. It is the row that syncWithServer queries and
            // that handleServerResponse closes when "t" is 1.
            Task t = Task.whereKey(3);
            if (t == null) {
                t = new Task();
                t.key = 3;
                t.startAt = DateUtils.now().getTime();
                SqlColumnMigrator.saveWithRetry(t, 0);
            }
        }
        {
            Task t = Task.whereKey(6);
            if (t == null) {
                t = new Task();
                t.key = 6;
                t.startAt = DateUtils.now().getTime();
                SqlColumnMigrator.saveWithRetry(t, 0);
            }

            DailyLog l = DailyLog.whereDate(FormatUtils.formatDateWithPattern(DateUtils.yesterday(), "yyyyMMdd"));
            // Key 6 is offered only if yesterday's log exists with a positive step count.
            if (l != null && l.steps > 0) {
                tasks.add(t);
            }
        }
        {
            Task t = Task.whereKey(8);
            if (t == null) {
                t = new Task();
                t.key = 8;
                t.startAt = DateUtils.startOfDay(DateUtils.addDays(DateUtils.now(), 1)).getTime();
                SqlColumnMigrator.saveWithRetry(t, 0);
            }
            tasks.add(t);
        }
        {
            Task t = Task.whereKey(9);
            if (t == null) {
                t = new Task();
                t.key = 9;
                t.startAt = DateUtils.now().getTime();
                SqlColumnMigrator.saveWithRetry(t, 0);
            }
            tasks.add(t);
        }
        {
            Task t = Task.whereKey(12);
            if (t == null) {
                t = new Task();
                t.key = 12;
                t.startAt = DateUtils.now().getTime();
                t.save();
            }

            if (!t.closed) {
                tasks.add(t);
            }
        }
        return tasks;
    }

    /**
     * The steps run in order, and any missing required member ("t", "ad", "n", "upd") throws. The
     * caller swallows that exception, so every later step is skipped.
     */
    private void handleServerResponse(String result) {
        JsonObject j = new JsonParser().parse(result).getAsJsonObject();
        if (j.get("t").getAsInt() == 1) {
            Select s = new Select();
            Task t = s.from(Task.class).where("key=? and closed=?", 3, false).executeSingle();
            if (t != null) {
                t.closed = true;
                SqlColumnMigrator.saveWithRetry(t, 0);
            }
        }

        // "adlist" updates the stored list and reloads the ads; "adposition" only updates its
        // preference.
        JsonObject ad = j.get("ad").getAsJsonObject();
        if (ad.get("adposition") != null) {
            AppUtils.setIntPref("adposition", ad.get("adposition").getAsInt());
        }
        if (ad.get("adlist") != null) {
            String adlist = ad.get("adlist").getAsString();
            if (adlist != null) {
                AppUtils.setStringPref("adlist", adlist);
                PedoApp.getInstance().getAdController().reloadAds();
            }
        }

        int n = j.get("n").getAsInt();
        if (n > 0) {
            EventBus.getDefault().post(new NotifyEvent(NotifyEvent.FROM_NOTIFY, n));
        }

        if (j.get("w") != null) {
            // Today as an eight-digit yyyyMMdd integer; it keys one Weather row per day, which is
            // reused if it already exists.
            int dateNum = Integer.parseInt(DateUtils.format(DateUtils.now(), "yyyyMMdd"));
            JsonObject w = j.get("w").getAsJsonObject();
            if (w.keySet().size() >= 1) {
                Weather weather = Weather.findWeather(dateNum);
                if (weather == null) {
                    weather = new Weather();
                    weather.date = dateNum;
                }

                GpsLocation loc = PedoApp.getInstance().getLastLocation();
                if (loc != null) {
                    weather.city = loc.city;
                }

                weather.name = w.get("cond").getAsString();
                if (weather.name == null) {
                    weather.name = "晴";

                }

                weather.temperature = w.get("tmp").getAsString();
                // Removes the 高温 and 低温 markers and all spaces, e.g. "高温 30℃" becomes "30℃".
                weather.temperature = weather.temperature.replace("高温", "").replace("低温", "");
                weather.temperature = weather.temperature.replace(" ", "");
                weather.aqi = w.get("aqi").getAsString();
                weather.fengxiang = w.get("wind_dir").getAsString();
                weather.fengli = w.get("wind_sc").getAsString();
                weather.clothesSuggest = w.get("drsg").getAsString();
                weather.sportSuggest = w.get("sport_sug").getAsString();

                setWeatherIcon(weather);

                SqlColumnMigrator.saveWithRetry(weather, 0);

                String msg = weather.buildMsg();
                EventBus.getDefault().post(new WeatherEvent(weather.icon + " " + weather.temperature,
                        msg, weather.city));
                // The weather reminder is queued only while the weather setting is on. Accepting
                // stores the end of today in "weather"; dismissing turns the setting off.
                if (Setting.getInstance(true).weather &&
                        !hasReminder(2)) {
                    PendingTask reminder = new PendingTask(2, msg,
                            new ReminderCallback() {
                                @Override
                                public void onReminderAccepted(int p) {
                                    AppUtils.setLongPref("weather",
                                            DateUtils.endOfDay(DateUtils.now()).getTime());
                                }

                                @Override
                                public void onReminderDismissed(int priority) {
                                    Setting s = Setting.getInstance(true);
                                    s.weather = false;
                                    Setting.save(s);
                                }
                            }
                    );
                    reminder.setDate(DateUtils.endOfDay(DateUtils.now()));
                    reminders.add(reminder);
                }
            }
        }
        if (j.get("hpv") != null && j.get("hpv").getAsInt() > helpVersion) {
            PedoUtils.downloadHelpConfig(PedoApp.getInstance());
        }
        JsonObject upd = j.getAsJsonObject("upd");
        int code = Integer.parseInt(AppUtils.getVersionCode(PedoApp.getInstance().
                getApplicationContext()));
        if (upd.get("code") != null && upd.get("code").getAsInt() > code) {
            // Without an "update" preference, the default is one second in the past, so the
            // reminder is queued. Accepting stores the end of today, which suppresses further
            // update reminders until then.
            if (System.currentTimeMillis() > AppUtils.getLongPref("update", System.currentTimeMillis() - 1000L)) {
                PendingTask reminder = new PendingTask(10, null,
                        new ReminderCallback() {
                            @Override
                            public void onReminderAccepted(int priority) {
                                AppUtils.setLongPref("update", DateUtils.endOfDay(DateUtils.now()).getTime());
                            }

                            @Override
                            public void onReminderDismissed(int priority) {
                            }
                        }
                );
                // The raw "upd" object rides along as the tag for whoever shows the reminder.
                reminder.setTag(upd);
                reminder.setDate(DateUtils.endOfDay(DateUtils.now()));
                reminders.add(reminder);
            }
            // The event is posted whether or not the reminder was suppressed; null means no newer
            // version.
            EventBus.getDefault().post(new AppUpdateEvent(upd));
        } else {
            EventBus.getDefault().post(new AppUpdateEvent(null));
        }
        int wall = 0;
        if (j.get("wall") != null) {
            wall = j.get("wall").getAsInt();
        }
        // A missing "wall" counts as 0, so the event carries false.
        EventBus.getDefault().post(new WallSwitchEvent(wall == 1 ? true : false));
    }

    /**
     * Sends device, login, activity and theme data to the server and handles the reply
     * asynchronously. The method does nothing if the previous start was under 10 s ago or a
     * request is still pending.
     */
    private synchronized void syncWithServer() {
        if (System.currentTimeMillis() - lastSyncTime < 10 * 1000) {
            return;
        }

        if (syncing) {
            return;
        }
        syncing = true;
        // Set before the online check, so an offline attempt still starts the 10 s wait.
        lastSyncTime = System.currentTimeMillis();

        try {
            final Gson gson = new GsonBuilder()
                    .enableComplexMapKeySerialization()
                    .create();
            final Context context = PedoApp.getInstance().getApplicationContext();

            if (!AppUtils.isOnline()) {
                syncing = false;
                return;
            }

            Select select = new Select();
            Task task = select.from(Task.class).where("key=? and closed=?",
                    3, false).executeSingle();
            ProgressListener listener = new ProgressListener() {
                @Override
                public void onProgress(int status, String result) {
                    // Only status 1 is parsed; any status clears syncing, so a failed request does
                    // not block later syncs.
                    if (status == 1) {
                        try {
                            handleServerResponse(result);
                        } catch (Throwable t) {
                        }
                    }
                    syncing = false;
                }
            };

            Map<String, String> params = new ArrayMap<>();
            // Stored so handleServerResponse compares "hpv" against the same value that was sent.
            helpVersion = PedoUtils.getHelpVersion(context);
            params.put("app.code", AppUtils.getVersionCode(context));
            params.put("help.ver", helpVersion + "");
            List<ApplicationInfo> installedApps = MarketUtils.getMarketApps(context);
            StringBuilder packages = new StringBuilder();
            for (ApplicationInfo appInfo : installedApps) {
                packages.append(appInfo.packageName);
                // Every name is followed by a comma, e.g. "a,b,".
                packages.append(",");
            }

            params.put("store.pkgs", packages.toString());
            params.put("uuid", DeviceIdentifier.getInstance(context).getId().toString());

            // qq登陆
            String openId = AppUtils.getStringPref("qq_open_id",
                    "notlogon");
            params.put("open_id", openId);

            params.put("maxid", AppUtils.getLongPref("max_article_id", 0L) + "");

            // Step totals and yesterday's figures are sent only for a logged-in user; the
            // yesterday fields are added only if that log exists.
            if (!"notlogon".equals(openId)) {
                SummaryQueryRetObject summary = PedoUtils.querySummaryTotal();
                String dateStr = DateUtils.format(DateUtils.yesterday(), "yyyyMMdd");
                DailyLog dailyLog = PedoUtils.queryDailyLog(dateStr);

                params.put("totalSteps", "" + summary.getSteps());
                params.put("totalDistance", "" + summary.getDistance());
                params.put("totalCalorie", "" + summary.getCalorie());
                if (dailyLog != null) {
                    params.put("yesterday", dateStr);
                    params.put("yesterdaySteps", "" + dailyLog.steps);
                    params.put("yesterdayDistance", "" + dailyLog.distance);
                    params.put("yesterdayCalorie", "" + dailyLog.calorie);
                }
            }

            List<Skin> themes = new Select().from(Skin.class)
                    .where("external=1").execute();
            Map<String, Object> themeMap = new ArrayMap<>();
            for (Skin t : themes) {
                // Maps each external skin's package to its revision and sends it as JSON only when
                // at least one such skin exists.
                themeMap.put(t.skinPackage, t.revision);
            }
            if (themeMap.size() > 0) {
                params.put("themes", gson.toJson(themeMap));
            }

            Weather weather = Weather.today();
            // Location is sent only when today has no Weather row yet.
            if (weather == null) {
                GpsLocation loc = PedoApp.getInstance().getLastLocation();
                if (loc != null) {
                    params.put("province", loc.province);
                    params.put("city", loc.city);
                }
            }

            params.putAll(PedoUtils.buildCommonParams(context));
            params.put("needCreateTerm", "1");

            PedoUtils.postRequest(context, "http://api.pedometer-service.example:10080/wb/alive4", params, "", listener);
        } catch (Exception e) {
            syncing = false;
        }
    }

    /**
     * The first match wins in the order rain, 阴, snow, 多云, else sunny. So a name containing both 雨
     * and 多云 gets the rain icon.
     */
    private void setWeatherIcon(Weather weather) {
        Context c = PedoApp.getInstance().getApplicationContext();
        Resources res = c.getResources();

        if (weather.name.indexOf("雨") >= 0) {
            weather.icon = res.getString(R.string.f_icon_weather_rain);
        } else if (weather.name.indexOf("阴") >= 0) {
            weather.icon = res.getString(R.string.f_icon_weather_cloudy);
        } else if (weather.name.indexOf("雪") >= 0) {
            weather.icon = res.getString(R.string.f_icon_weather_snow);
        } else if (weather.name.indexOf("多云") >= 0) {
            weather.icon = res.getString(R.string.f_icon_weather_overcast);
        } else {
            weather.icon = res.getString(R.string.f_icon_weather_sunny);
        }
    }

    public ReminderController() {
        reminders = new ArrayList<>();
    }

    /**
     * Type 2 empties the queue and rebuilds it from local tasks before syncing; 1 only syncs; 0
     * only rebuilds locally; any other value does nothing.
     */
    public void refresh(int type) {
        switch (type) {
            case 2:
                synchronized (reminders) {
                    reminders.clear();
                }
                refreshTasks();
                syncWithServer();
                break;
            case 1:
                syncWithServer();
                break;
            case 0:
                refreshTasks();
                break;
        }
    }

    /**
     * The About page's update check: the same server sync as refresh(type), whose reply posts an
     * AppUpdateEvent (the "upd" object, or null when this version is the newest).
     */
    public void checkUpdate(int type) {
        // Asked for by the user, so the 10 s gap kept between automatic syncs does not hold it
        // back; a sync already running still does.
        lastSyncTime = 0;
        refresh(type);
    }

    /**
     * Deduplicates by priority: if a reminder with the same priority is queued, the new one is
     * dropped and the old one keeps its place, even if it has expired.
     */
    public void addReminder(PendingTask reminder) {
        boolean exists = false;
        synchronized (reminders) {
            for (Iterator<PendingTask> iterator = reminders.iterator(); iterator.hasNext(); ) {
                PendingTask r = iterator.next();

                if (r.getPriority() == reminder.getPriority()) {
                    exists = true;
                    break;
                }
            }
        }

        if (!exists) {
            reminders.add(reminder);
        }
    }
}
