/*
 * Keeps a queue of tips for the UI, each an ActionTask tagged with a task key, with a callback
 * that records in the database or preferences what happens when the tip is shown or closed.
 * refresh either rebuilds tips from stored Task rows, or posts a throttled keep-alive request
 * whose reply adds weather and update tips and posts events. Each tip expires at the end of the
 * day it was queued. pollTip and hasTip drop expired tips before reading, so consumers only see
 * tips from the current day. The tips list doubles as the lock for queue edits.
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
import mobi.ixvaren.app.pedometer.utils.AppStoreUtils;
import mobi.ixvaren.app.pedometer.utils.DateUtils;
import mobi.ixvaren.app.pedometer.utils.DeviceIdHelper;
import mobi.ixvaren.app.pedometer.utils.FormatUtils;
import mobi.ixvaren.app.pedometer.utils.ModelSaver;
import mobi.ixvaren.app.pedometer.utils.PedoHelper;
import mobi.ixvaren.app.pedometer.utils.PedometerUtils;
import mobi.ixvaren.app.pedometer.utils.StatusCallback;

public class TipManager {

    /**
     * Both methods get the key of the tip's task, so one callback body can serve several keys.
     */
    public interface TipCallback {
        void onShown(int key);
        void onClosed(int key);
    }

    /**
     * Queue in insertion order; its createTime is used as an expiry time rather than a creation
     * time.
     */
    private final List<ActionTask> tips = new ArrayList<>();
    /**
     * Set while a keep-alive request is in flight and cleared by its callback or by any early
     * exit, so overlapping sends are refused.
     */
    boolean sending = false;
    private long lastAliveTime;
    /**
     * Help config version sent with the last keep-alive; a reply is compared against it to decide
     * whether to download a newer config.
     */
    private int helpVersion;

    /**
     * First drops every tip whose expiry is already past, then removes and returns the oldest
     * remaining one, or null when none is left.
     */
    public ActionTask pollTip() {
        Date date = DateUtils.now();
        synchronized(tips) {
            Iterator<ActionTask> iterator = tips.iterator();
            while (iterator.hasNext()) {
                ActionTask value = iterator.next();
                if (date.after(value.getCreateTime())) {
                    iterator.remove();
                }
            }
            if(tips.size() > 0) {
                return tips.remove(0);
            }
        }
        return null;
    }

    /**
     * Id 0 rebuilds task tips, 1 sends a keep-alive, and 2 empties the queue before doing both;
     * any other id does nothing.
     */
    public void refresh(int taskId) {
        switch (taskId) {
            case 0:
                this.addTaskTips();
                break;
            case 1:
                this.sendAlive();
                break;
            case 2:
                // Clearing first lets tasks that are already queued be rebuilt, since addTaskTips
                // skips keys that are still queued.
                synchronized(tips) {
                    tips.clear();
                }
                this.addTaskTips();
                this.sendAlive();
                break;
        }
    }

    /**
     * Queues the key 4 tip once per occurrence of the stored flag, and only when an account
     * exists.
     */
    private void addAppKilledTip() {
        if(!PedoHelper.getPrefBoolean("appkilled", false) || !PedometerUtils.hasAccount(PedoApp.getInstance())) {
            return;
        }
        // The flag is removed before the tip is built, so a later refresh won't report or queue it
        // again.
        PedoHelper.removePref("appkilled");
        // Creates the key 4 row on first use so onClosed can later mark it closed; once closed,
        // the tip is never offered again.
        Task task = new Select().from(Task.class).where("key=?", 4).executeSingle();
        if(task == null) {
            task = new Task();
            task.key = 4;
            task.startAt = DateUtils.now().getTime();
            ModelSaver.saveWithRetry(task, 0);
        }
        if(this.hasTip(task.key) || task.closed) {
            return;
        }

        ActionTask actionTask = new ActionTask(task.key, PedoApp.getInstance().getString(R.string.app_killed_tips), new TipCallback() {
            @Override
            public void onShown(int key) {
            }

            @Override
            public void onClosed(int key) {
                Task task = new Select().from(Task.class).where("key=?", 4).executeSingle();
                if(task != null) {
                    task.closed = true;
                    ModelSaver.saveWithRetry(task, 0);
                }
            }
        });
        actionTask.setCreateTime(DateUtils.endOfDay(DateUtils.now()));
        tips.add(actionTask);
        // Reported only when the tip is actually queued, after the closed and duplicate checks.
        PedometerUtils.reportAppKilled();
    }

    /**
     * Loads the candidate tasks first and then adds the app-killed tip, so the key 4 tip is queued
     * ahead of the looped tasks.
     */
    private synchronized void addTaskTips() {
        List<Task> tasks = loadTasks();
        //add apk killed tips
        addAppKilledTip();

        //build tasks
        ActionTask actionTask;
        for(Task task : tasks) {
            if(task.closed) {
                continue;
            }
            Date startAt = DateUtils.toDate(task.startAt);
            // A task is due only when its start is strictly before now; a startAt at or after this
            // instant waits for a later refresh.
            if(!startAt.before(DateUtils.now())) {
                continue;
            }
            if(this.hasTip(task.key)) {
                continue;
            }
            // Keys 0 and 5 get a message here; every other key is queued with an empty message.
            String msg = "";
            if(task.key == 0) {
                msg = PedoApp.getInstance().getString(R.string.mi_tips);
            }else if(task.key == 5) {
                msg = String.format(PedoApp.getInstance().getString(R.string.migration_found), PedometerUtils.getVersionName());
            }
            actionTask = new ActionTask(task.key, msg, new TipCallback() {
                @Override
                public void onShown(int key) {
                    // Each time a tip is shown, its start is pushed to midnight a few days ahead:
                    // key 8 by 7 days, key 1 by 2, others by 1. A key 1 tip shown at any hour of
                    // day D returns at 00:00 of day D+2.
                    Task dbTask = new Select().from(Task.class).where("key=?", key).executeSingle();
                    if(dbTask != null) {
                        dbTask.showed = true;
                        int days = 1;
                        if(key == 8) {
                            days = 7;
                        }else if(key == 1) {
                            days = 2;
                        }
                        dbTask.startAt = DateUtils.startOfDay(DateUtils.addDays(DateUtils.now(), days)).getTime();
                        ModelSaver.saveWithRetry(dbTask, 0);
                    }
                }

                @Override
                public void onClosed(int key) {
                    // Closing key 1 only snoozes it, for closedCount times 7 days: the first close
                    // waits 7 days, the second 14, the third 21. Closing any other key marks it
                    // closed for good.
                    Task dbTask = new Select().from(Task.class).where("key=?", key).executeSingle();
                    if(dbTask != null) {
                        if(key == 1) {
                            dbTask.closedCount ++;
                            dbTask.startAt = DateUtils.startOfDay(DateUtils.addDays(DateUtils.now(), dbTask.closedCount*7)).getTime();
                        }else {
                            dbTask.closed = true;
                        }
                        ModelSaver.saveWithRetry(dbTask, 0);
                    }
                }
            });
            // Expires at the end of today, the same expiry used for every tip this class queues.
            actionTask.setCreateTime(DateUtils.endOfDay(DateUtils.now()));
            tips.add(actionTask);
        }
    }

    /**
     * Makes sure the Task rows for keys 0, 1, 3, 6, 8 and 9 exist, creating missing ones, and
     * returns those offered as tips in the order 0, 1, 6, 8, 9. Closed and not-yet-due tasks are
     * mostly filtered later by addTaskTips.
     */
    private List<Task> loadTasks() {
        List<Task> tasks = new ArrayList<>();
        Task task;

        // Key 0 is created and offered only when an account exists, and is dropped here when
        // closed.
        if(PedometerUtils.hasAccount(PedoApp.getInstance())) {
            //first add xiaomi tips
            task = Task.whereKey(0);
            if(task == null) {
                task = new Task();
                task.key = 0;
                task.startAt = DateUtils.now().getTime();
                ModelSaver.saveWithRetry(task, 0);
            }
            if(!task.closed) {
                tasks.add(task);
            }
        }

        task = Task.whereKey(1);
        if(task == null) {
            task = new Task();
            task.key = 1;
            // A new key 1 or key 8 row first becomes due at midnight tomorrow, while other new
            // rows are due at once.
            task.startAt = DateUtils.startOfDay(DateUtils.addDays(DateUtils.now(), 1)).getTime();
            ModelSaver.saveWithRetry(task, 0);
        }
        tasks.add(task);

        //created only, not offered as a tip
        if(Task.whereKey(3) == null) {
            task = new Task();
            task.key = 3;
            task.startAt = DateUtils.now().getTime();
            ModelSaver.saveWithRetry(task, 0);
        }

        task = Task.whereKey(6);
        if(task == null) {
            task = new Task();
            task.key = 6;
            task.startAt = DateUtils.now().getTime();
            ModelSaver.saveWithRetry(task, 0);
        }
        //offered only when the daily log has steps
        DailyLog dailyLog = DailyLog.whereDate(FormatUtils.formatDateWithPattern(DateUtils.now(), "yyyyMMdd"));
        if(dailyLog != null && dailyLog.steps > 0) {
            tasks.add(task);
        }

        task = Task.whereKey(8);
        if(task == null) {
            task = new Task();
            task.key = 8;
            task.startAt = DateUtils.startOfDay(DateUtils.addDays(DateUtils.now(), 1)).getTime();
            ModelSaver.saveWithRetry(task, 0);
        }
        tasks.add(task);

        task = Task.whereKey(9);
        if(task == null) {
            task = new Task();
            task.key = 9;
            task.startAt = DateUtils.now().getTime();
            ModelSaver.saveWithRetry(task, 0);
        }
        tasks.add(task);
        return tasks;
    }

    /**
     * Adds the given tip unless a tip with the same task id is already queued; unlike hasTip it
     * does not drop expired tips first.
     */
    public void addTip(ActionTask actionTask) {
        boolean added = false;
        synchronized(tips) {
            Iterator<ActionTask> iterator = tips.iterator();
            while (iterator.hasNext()) {
                ActionTask value = iterator.next();
                if (actionTask.getTaskId() == value.getTaskId()) {
                    added = true;
                    break;
                }
            }
        }
        if(!added) {
            tips.add(actionTask);
        }
    }

    /**
     * Sends at most one keep-alive per 10 seconds and only one at a time. The time is recorded
     * before the online check, so an offline attempt also starts the 10 second wait.
     */
    private synchronized void sendAlive(){

        if(System.currentTimeMillis() - lastAliveTime < 10*1000){
            return;
        }
        if(sending){
            return;
        }
        sending = true;
        lastAliveTime = System.currentTimeMillis();
        try {
            // Complex map key serialization lets the skin map be written as a JSON object of
            // package to revision.
            Gson gson = new GsonBuilder().enableComplexMapKeySerialization().create();
            final Context context = PedoApp.getInstance().getApplicationContext();
            // Offline exits must clear sending themselves, since no callback will run.
            if(!PedoHelper.isOnline()){
                sending = false;
                return;
            }
            Task aliveTask = new Select().from(Task.class)
                    .where("key=? and closed=?", 3, false)
                    .executeSingle();

            StatusCallback statusCallback = new StatusCallback(){

                @Override
                public void onStatus(int status, String result) {
                    if(status == 1){
                        try {
                            handleReply(result);
                        }catch(Throwable e){
                        }
                    }
                    sending = false;
                }
            };
            Map<String, String> params = new ArrayMap<>();

            // Stored in the field so handleReply can compare the reply's hpv against the value
            // that was sent.
            helpVersion = PedometerUtils.getHelpVersion(context);
            params.put("app.code", PedoHelper.getVersionCode(context));
            params.put("help.ver", helpVersion + "");

            List<ApplicationInfo> appInfoList = AppStoreUtils.getMarketApps(context);
            // Package names are joined with a comma after each one, including the last, so two
            // apps give "a,b," and none gives an empty string.
            StringBuilder sb = new StringBuilder();
            for(ApplicationInfo appInfo : appInfoList){
                sb.append(appInfo.packageName).append(",");
            }
            params.put("store.pkgs", sb.toString());

            params.put("uuid", DeviceIdHelper.getInstance(context).getDeviceUuid().toString());
            // A missing open id reads as the default, which also means no step totals are sent.
            String openId = PedoHelper.getPrefString("qq_open_id", "notlogon");
            params.put("open_id", openId);

            params.put("maxid", "" + PedoHelper.getPrefLong("max_article_id", 0));
            if(!"notlogon".equals(openId)){
                SummaryQueryRetObject retObject = PedometerUtils.querySummaryAll();
                // The daily log is fetched by today's yyyyMMdd string and its values are sent
                // under the yesterday keys.
                String dateStr = DateUtils.format(DateUtils.now(), "yyyyMMdd");
                DailyLog yesterdayLog = PedometerUtils.getDailyLog(dateStr);
                params.put("totalSteps", "" + retObject.getSteps());
                params.put("totalDistance", "" + retObject.getDistance());
                params.put("totalCalorie", "" + retObject.getCalorie());

                if(yesterdayLog != null) {
                    params.put("yesterday", dateStr);
                    params.put("yesterdaySteps", "" + yesterdayLog.steps);
                    params.put("yesterdayDistance", "" + yesterdayLog.distance);
                    params.put("yesterdayCalorie", "" + yesterdayLog.calorie);
                }
            }
            // Only external skins are reported, and the themes parameter is left out when there
            // are none.
            List<Skin> skins = new Select().from(Skin.class).where("external=1").execute();
            Map<String, String> skinMap = new ArrayMap<>();
            for(Skin skin : skins) {
                skinMap.put(skin.skinPackage, String.valueOf(skin.revision));
            }
            if(skinMap.size() > 0) {
                params.put("themes", gson.toJson(skinMap));
            }

            // Location is sent only when no weather is stored for today, which lets the reply
            // supply it.
            Weather weather = Weather.today();
            if(weather == null) {
                mobi.ixvaren.app.pedometer.sqlite.GpsLocation gpsLocation = PedoApp.getInstance().getLastLocation();
                if(gpsLocation != null) {
                    params.put("province", gpsLocation.province);
                    params.put("city", gpsLocation.city);
                }
            }

            // Common parameters are added after the specific ones, so on equal keys they replace
            // what was put above; needCreateTerm is set last and always sends "1".
            params.putAll(PedometerUtils.buildCommonParams(context));
            //need create term.
            params.put("needCreateTerm", "1");
            PedometerUtils.postRequest(context, "http://api.stepcounter.example:10080/svc/alive4", params, "", statusCallback);
        }catch(Exception e){
            // Any exception while building or posting the request clears sending, so the next call
            // is not blocked.
            sending = false;
        }
    }

    /**
     * Applies a keep-alive reply in a fixed order: alive task, ads, message count, weather, help
     * config, update, then the wall switch. The t, ad, n and upd fields are read without null
     * checks, so a reply missing one throws there and the later steps are skipped.
     */
    private void handleReply(String result){
        JsonObject obj = new JsonParser().parse(result).getAsJsonObject();
        int t = obj.get("t").getAsInt();
        // A reply with t equal to 1 marks the open key 3 task closed, the row created by loadTasks
        // but never queued as a tip.
        if(t == 1){
            Task aliveTask = new Select().from(Task.class)
                    .where("key=? and closed=?", 3, false)
                    .executeSingle();
            if(aliveTask != null){
                aliveTask.closed = true;
                ModelSaver.saveWithRetry(aliveTask, 0);
            }
        }
        JsonObject adObj = obj.get("ad").getAsJsonObject();
        if(adObj.get("adposition") != null) {
            PedoHelper.putPrefInt("adposition", adObj.get("adposition").getAsInt());
        }

        // The ad list is saved only when present, and the ad controller reloads so it picks up the
        // new list.
        if(adObj.get("adlist") != null) {
            String json = adObj.get("adlist").getAsString();
            if(json != null) {
                PedoHelper.putPrefString("adlist", json);
                PedoApp.getInstance().getAdController().reloadAds();
            }
        }

        int messages = obj.get("n").getAsInt();
        if(messages > 0) {
            EventBus.getDefault().post(new NotifyEvent(NotifyEvent.FROM_NOTIFY, messages));
        }
        if(obj.get("w") != null) {
            JsonObject weatherObj = obj.get("w").getAsJsonObject();
            // An empty weather object changes nothing. Otherwise today's row, keyed by the
            // yyyyMMdd string parsed as an int, is updated or created.
            if(weatherObj.keySet().size() >= 1) {
                int today = Integer.parseInt(DateUtils.format(DateUtils.now(), "yyyyMMdd"));
                Weather weather = Weather.findWeather(today);
                if(weather == null) {
                    weather = new Weather();
                    weather.date = today;
                }
                GpsLocation gpsLocation = PedoApp.getInstance().getLastLocation();
                if(gpsLocation != null) {
                    weather.city = gpsLocation.city;
                }
                weather.name = weatherObj.get("cond").getAsString();
                // Falls back to a fixed condition name so setWeatherIcon always has a name to
                // test.
                if(weather.name == null) {
                    weather.name = "晴";
                }
                weather.temperature = weatherObj.get("tmp").getAsString();
                // Strips the fixed label words and all spaces from the temperature text before it
                // is saved and shown.
                weather.temperature = weather.temperature.replace("高温", "").replace("低温", "").replace(" ", "");
                weather.aqi = weatherObj.get("aqi").getAsString();
                weather.fengxiang = weatherObj.get("wind_dir").getAsString();
                weather.fengli = weatherObj.get("wind_sc").getAsString();
                weather.clothesSuggest = weatherObj.get("drsg").getAsString();
                weather.sportSuggest = weatherObj.get("sport_sug").getAsString();
                // The icon must be set before saving and before building the event text, since
                // both use weather.icon.
                setWeatherIcon(weather);
                ModelSaver.saveWithRetry(weather, 0);
                String weatherMsg = weather.buildMsg();
                EventBus.getDefault().post(new WeatherEvent(weather.icon + " " + weather.temperature, weatherMsg, weather.city));
                // The weather tip is queued only while the weather setting is on and no key 2 tip
                // is already queued; closing it turns the setting off, so it is not offered again.
                if(Setting.getInstance(true).weather) {
                    if(!hasTip(2)) {
                        ActionTask actionTask = new ActionTask(2, weatherMsg, new TipCallback() {
                            @Override
                            public void onShown(int key) {
                                PedoHelper.putPrefLong("weather", DateUtils.endOfDay(DateUtils.now()).getTime());
                            }

                            @Override
                            public void onClosed(int key) {
                                Setting setting = Setting.getInstance(true);
                                setting.weather = false;
                                Setting.save(setting);
                            }
                        });
                        actionTask.setCreateTime(DateUtils.endOfDay(DateUtils.now()));
                        tips.add(actionTask);
                    }

                }
            }
        }
        // A missing hpv leaves the help config alone; a value above the version just sent triggers
        // a download.
        if(obj.get("hpv") != null && obj.get("hpv").getAsInt() > helpVersion) {
            PedometerUtils.downloadHelpConfig(PedoApp.getInstance());
        }
        JsonObject updateObj = obj.getAsJsonObject("upd");
        int versionCode = Integer.parseInt(PedoHelper.getVersionCode(PedoApp.getInstance().getApplicationContext()));
        if(updateObj.get("code") != null && updateObj.get("code").getAsInt() > versionCode) {
            // With no stored time the default is one second in the past, so the first newer
            // version shows at once. Once the tip is shown, the stored end of today keeps it from
            // returning until tomorrow.
            long nextUpdateTime = PedoHelper.getPrefLong("update", System.currentTimeMillis() - 1000);
            if(System.currentTimeMillis() > nextUpdateTime) {
                // Key 10 carries no message; the update object attached as data holds the content.
                ActionTask actionTask = new ActionTask(10, null, new TipCallback() {
                    @Override
                    public void onShown(int key) {
                        PedoHelper.putPrefLong("update", DateUtils.endOfDay(DateUtils.now()).getTime());
                    }

                    @Override
                    public void onClosed(int key) {

                    }
                });
                actionTask.setData(updateObj);
                actionTask.setCreateTime(DateUtils.endOfDay(DateUtils.now()));
                tips.add(actionTask);
            }
            // The update event goes out whenever the reply's code is newer, even when the daily
            // limit keeps the tip back; otherwise a null event is posted.
            EventBus.getDefault().post(new AppUpdateEvent(updateObj));
        }else {
            EventBus.getDefault().post(new AppUpdateEvent(null));
        }
        // A missing wall field counts as 0, and any value other than 1 turns the wall off.
        int showWall = 0;
        if(obj.get("wall") != null) {
            showWall = obj.get("wall").getAsInt();
        }
        EventBus.getDefault().post(new WallSwitchEvent(showWall == 1));
    }

    /**
     * Drops expired tips, as pollTip does, and then reports whether a tip with this task id
     * remains queued.
     */
    private boolean hasTip(int taskId) {
        boolean hasTip = false;
        Date date = DateUtils.now();
        Iterator<ActionTask> iterator = tips.iterator();
        while (iterator.hasNext()) {
            ActionTask value = iterator.next();
            if (date.after(value.getCreateTime())) {
                iterator.remove();
            }
        }
        for(ActionTask tip : tips) {
            if(tip.getTaskId() == taskId) {
                hasTip = true;
                break;
            }
        }
        return hasTip;
    }

    /**
     * Matches substrings of the condition name in a fixed order of rain, overcast, snow and
     * cloudy, with sun as the default. A name holding both the rain and cloudy words gets the rain
     * icon, because rain is checked first.
     */
    private void setWeatherIcon(Weather weather) {
        Resources res = PedoApp.getInstance().getApplicationContext().getResources();
        if(weather.name.indexOf("雨") >= 0) {
            weather.icon = res.getString(R.string.iconfont_weather_rain);
        }else if(weather.name.indexOf("阴") >= 0) {
            weather.icon = res.getString(R.string.iconfont_weather_overcast);
        }else if(weather.name.indexOf("雪") >= 0) {
            weather.icon = res.getString(R.string.iconfont_weather_snow);
        }else
        if(weather.name.indexOf("多云") >= 0) {
            weather.icon = res.getString(R.string.iconfont_weather_cloudy);
        }else {
            weather.icon = res.getString(R.string.iconfont_weather_sun);
        }
    }
}
