/*
 * Counts steps from either the step-detector sensor or the accelerometer and keeps today's daily
 * and hourly logs up to date. Each detected step goes through stepListener, which rolls the logs
 * over on a new day or hour, adds the raw count to both logs and notifies listeners. A timer
 * drains the counters every 2 seconds into onStepsCounted, which derives distance, calories and
 * walking status, saves them, updates the city track and sends a local broadcast. Both paths lock
 * on the manager instance. start() and stop() register the sensor and event-bus subscriptions, and
 * destroy() also ends the timer.
 */
package mobi.ixvaren.app.pedometer.core;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.support.v4.content.LocalBroadcastManager;

import com.activeandroid.query.Select;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import mobi.ixvaren.app.pedometer.PedoApp;
import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.beans.extra.SettingExtraData;
import mobi.ixvaren.app.pedometer.core.offline.OfflineStepCounter;
import mobi.ixvaren.app.pedometer.events.LocationEvent;
import mobi.ixvaren.app.pedometer.events.OfflineEvent;
import mobi.ixvaren.app.pedometer.events.RefreshSensorEvent;
import mobi.ixvaren.app.pedometer.events.SingleStepEvent;
import mobi.ixvaren.app.pedometer.events.WeatherEvent;
import mobi.ixvaren.app.pedometer.sqlite.CityTrack;
import mobi.ixvaren.app.pedometer.sqlite.DailyLog;
import mobi.ixvaren.app.pedometer.sqlite.GpsLocation;
import mobi.ixvaren.app.pedometer.sqlite.HourLog;
import mobi.ixvaren.app.pedometer.sqlite.Setting;
import mobi.ixvaren.app.pedometer.ui.controllers.PendingTask;
import mobi.ixvaren.app.pedometer.utils.AppUtils;
import mobi.ixvaren.app.pedometer.utils.DateUtils;
import mobi.ixvaren.app.pedometer.utils.SqlColumnMigrator;
import mobi.ixvaren.app.pedometer.utils.PedoUtils;
import mobi.ixvaren.app.pedometer.utils.StepEventBus;

/**
 * 计步管理器
 * <p>
 * 记录即时的步数，卡路里，距离等计步数据。
 */

public class PedoManager {
    private SensorManager sensorManager;
    /**
     * Steps received since the last flush; flushTask reads and clears it.
     */
    private int pendingSteps = 0;
    private DailyLog dailyLog;
    private HourLog hourLog;
    private boolean started = false;

    private Context context;
    private String cityName;
    /**
     * Sum of the measured values reported since the last flush, weighed against the step count
     * when deciding whether a batch is walking.
     */
    private int measuredSteps;
    /**
     * Sum of every step interval in ms since the last flush, reset together with pendingSteps.
     */
    private long achieveChecker;
    private long measuredMs;
    /**
     * Time of the previous flush that found steps. It starts at 0, so the first flush sees a huge
     * elapsed time and uses achieveChecker alone.
     */
    private long beginTs;
    /**
     * Unpadded hour of day, compared with HourLog.hour as a string.
     */
    private SimpleDateFormat hour_format = new SimpleDateFormat("H");
    /**
     * Compared with DailyLog.logDate, which holds the date as a yyyyMMdd number.
     */
    private SimpleDateFormat log_date_format = new SimpleDateFormat("yyyyMMdd");
    /**
     * One intent reused for every broadcast; its extras are overwritten on each flush.
     */
    private Intent stepIntent = new Intent("mobi.ixvaren.app.pedometer.StepReceiver");



    /**
     * Single entry point for steps from the hardware handler, the accelerometer counter and
     * offline batches. It locks the manager so flushTask cannot read or clear the counters midway.
     */
    private StepListener stepListener = new StepListener() {
        @Override
        public void onStep(int steps, long ms, int measured) {
            synchronized (PedoManager.this) {
                // Runs before recording, so the step lands in the current period's logs. A new day
                // replaces both logs and refreshes reminders, while an hour change alone replaces
                // only the hour log.
                if (!isDailyLogToday()) {
                    dailyLog = PedoUtils.getOrCreateTodayLog();
                    hourLog = PedoUtils.getOrCreateHourLog(dailyLog);
                    PedoApp.getInstance().getReminderController().refresh(2);
                    PedoApp.getInstance().onDayChanged();

                } else if (!isHourLogCurrent()) {
                    hourLog = PedoUtils.getOrCreateHourLog(dailyLog);
                }

                recordSteps(steps, ms, measured);
                notifyStepListeners(steps);
            }
        }
    };

    /**
     * Step counts reach both logs at once; distance, calories and time wait for the next flush.
     * Measured counts and their durations are added only when measured is positive, but
     * achieveChecker takes every duration.
     */
    private void recordSteps(long steps, long ms, int measured) {
        pendingSteps += steps;
        if (measured > 0) {
            measuredSteps += measured;
            measuredMs += ms;
        }
        achieveChecker += ms;

        dailyLog.steps += steps;
        SqlColumnMigrator.saveWithRetry(dailyLog, 0);

        hourLog.steps += steps;
        // Keeps the hour log pointing at the daily log currently in use.
        hourLog.dailyLog = dailyLog;
        SqlColumnMigrator.saveWithRetry(hourLog, 0);
    }

    /**
     * Sampling period given to registerListener by start and on a sensor refresh; setupSensor sets
     * it.
     */
    private int sensorDelay;

    /**
     * The values are sampling periods in microseconds: 0.8 s while idle and 40 ms while active.
     */
    private void updateSensorRate(boolean isIdle) {
        synchronized (sensorManager) {
            sensorManager.unregisterListener(sensorListener);
            sensorManager.registerListener(sensorListener, mStepCounterSensor, isIdle ? 800000 : 40000);
        }
    }

    private boolean isDailyLogToday() {
        return log_date_format.format(new Date(System.currentTimeMillis())).equals(String.valueOf(dailyLog.logDate));
    }

    private boolean isHourLogCurrent() {
        return hour_format.format(new Date(System.currentTimeMillis())).equals(hourLog.hour);
    }

    // 当前城市名
    private String getCityName() {
        // Resolved once and cached. It uses the last GPS city unless that is 未知, or else today's
        // weather city. It stays null if neither exists, and saveCityTrack then skips.
        if (cityName == null) {
            if (PedoApp.getInstance().getLastLocation() != null && !"未知".equals(PedoApp.getInstance().getLastLocation().city)) {
                cityName = PedoApp.getInstance().getLastLocation().city;
            } else if (dailyLog.dailyWeather() != null) {
                cityName = dailyLog.dailyWeather().city;
            }
        }
        return cityName;
    }

    // 加速度数据的循环缓存，每个数组存放一个方向轴最近5次的数据
    private float[] y_x = new float[5];
    private float[] y_y = new float[5];
    private float[] y_z = new float[5];

    // 循环缓存的数据指针
    private int y_w = 0;

    // 上一次记录的值，用于计算加速度差值是否达到步数信号的阈值
    private float y_val;

    /**
     * Time of the last accepted accelerometer sample; 0 until the first.
     */
    private long y_last_update_ts = 0;
    private Sensor mStepCounterSensor;
    /**
     * Counts samples whose magnitude moved by 0.1 or less. It is cleared only when leaving idle,
     * so motion in between does not reset it.
     */
    long inactive = 0;
    /**
     * True while the accelerometer is registered at the slow idle period.
     */
    boolean idle = false;
    private StepCounter stepCounter;

    /**
     * Slots not yet filled still hold 0, so the first four averages are pulled toward zero.
     */
    private float average(float[] array) {
        return (array[0] + array[1] + array[2] + array[3] + array[4]) / 5;
    }

    final SensorEventListener sensorListener = new SensorEventListener() {
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }

        public void onSensorChanged(SensorEvent event) {
            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {

                // 两次采样至少间隔20ms，静止状态下至少间隔500ms

                long ts = System.currentTimeMillis();
                if (y_last_update_ts > 0) {
                    long diff = ts - y_last_update_ts;
                    if (diff < 20) {
                        return;
                    }
                }

                // On the first sample y_last_update_ts is 0, so the difference is large and the
                // sample passes.
                if (idle) {
                    if (ts - y_last_update_ts < 500) {
                        return;
                    }
                }

                float i_x = event.values[0];
                float i_y = event.values[1];
                float i_z = event.values[2];
                y_x[y_w] = i_x;
                y_y[y_w] = i_y;
                y_z[y_w] = i_z;
                // y_w cycles 0 to 4, overwriting the oldest reading.
                if (y_w < (y_x.length - 1)) {
                    y_w++;
                } else {
                    y_w = 0;
                }
                y_last_update_ts = ts;

                i_x = average(y_x);
                i_y = average(y_y);
                i_z = average(y_z);
                // Every accepted sample's smoothed axes are posted, whether or not it later counts
                // as motion.
                StepEventBus.getInstance().post(i_x, i_y, i_z);



                // 使用三轴方向队列平均值合成一个模值，进行计步处理
                float i_val = (float) Math.sqrt(i_x * i_x + i_y * i_y + i_z * i_z);

                // Only a change above 0.1 from the previous magnitude reaches the step counter;
                // 9.80 followed by 9.85 counts as flat.
                if (Math.abs(i_val - y_val) > 0.1) {

                    stepCounter.onSample(i_val);

                    // Any motion while idle restores the 40 ms period; the mode switches only
                    // while started.
                    if (idle && started) {

                        idle = false;
                        inactive = 0;

                        updateSensorRate(false);
                    }
                } else if (++inactive > 250) {

                    // More than 250 flat samples switch to the 0.8 s period unless already idle.
                    if (!idle && started) {

                        idle = true;

                        updateSensorRate(true);
                    }
                }

                // The reference is updated even after a flat sample, so slow drift is compared
                // sample to sample.
                y_val = i_val;
            } else if (event.sensor.getType() == Sensor.TYPE_STEP_DETECTOR) {
                // Reached only in hardware mode, where setupSensor created hardwareStepHandler.
                hardwareStepHandler.onStepCounterEvent(event);
            }
        }

    };


    private TimerTask flushTask = new TimerTask() {
        @Override
        public void run() {
            try {
                // Returns without touching beginTs, so after a pause the next elapsed time is long
                // and usually falls back to achieveChecker.
                if (pendingSteps == 0) {
                    return;
                }
                synchronized (PedoManager.this) {
                    long ts = System.currentTimeMillis();
                    long lost = ts - beginTs;
                    beginTs = ts;
                    int tmpStepCount = pendingSteps;
                    int tmpMeasuredCount = measuredSteps;
                    // Under 10 s since the last flush, the batch lasts the larger of that time and
                    // the summed intervals; otherwise it lasts the summed intervals. For example,
                    // 2100 ms elapsed with 1500 ms of intervals gives 2100, while 30000 ms elapsed
                    // gives the interval sum.
                    long tmpMs = lost < 10000 ? (achieveChecker > lost ? achieveChecker : lost) : achieveChecker;
                    pendingSteps = 0;
                    achieveChecker = 0;
                    measuredSteps = 0;
                    if (tmpStepCount > 0) {
                        onStepsCounted(tmpStepCount, tmpMeasuredCount, tmpMs, false);
                    }
                }
            } catch (Exception e) {
            }
        }
    };

    /**
     * Uses the step detector when present and the sensor mode is not performance, creating a
     * HardwareStepHandler. Otherwise it uses the accelerometer with a new StepCounter at a 40 ms
     * period. Only the chosen mode's object is created; the other field keeps its earlier value.
     */
    private void setupSensor() {
        mStepCounterSensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR);
        Setting settings = Setting.getInstance(true);
        SettingExtraData settingsEx = settings.getExtraData2();
        if (mStepCounterSensor != null && settingsEx.getSensorMode() != SettingExtraData.SENSOR_MODE_PERFORMANCE) {
            hardwareStepHandler = new HardwareStepHandler(stepListener);
            sensorDelay = SensorManager.SENSOR_DELAY_FASTEST;
        } else {
            mStepCounterSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            stepCounter = new StepCounter();
            stepCounter.setListener(stepListener);
            sensorDelay = 40000;
        }
    }


    /**
     * Runs flushTask on its own background thread until destroy cancels it.
     */
    private Timer timer = new Timer();

    private List<StepsListener> stepListeners = new ArrayList<>(2);

    /**
     * Picks the sensor and loads today's logs but registers nothing; counting starts with start().
     * The flush timer fires first after 2 s and then every 2 s.
     */
    public PedoManager(Context context) {
        this.context = context;
        this.sensorManager = ((SensorManager) context.getSystemService(Context.SENSOR_SERVICE));
        setupSensor();

        if (AppUtils.hasStepCounter()) {

            // Created only when AppUtils reports a hardware step counter; no reference to it is
            // kept here.
            new OfflineStepCounter();
        } else {
            MobclickAgent.onEvent(context, "no_step_counter"); // 无硬件计步器的机器
        }

        // 恢复当日步数和时间数据
        dailyLog = PedoUtils.getOrCreateTodayLog();
        hourLog = PedoUtils.getOrCreateHourLog(dailyLog);

        timer.schedule(flushTask, 2000, 2000);
    }



    private HardwareStepHandler hardwareStepHandler;

    /**
     * The SingleStepEvent and each listener receive the day's total steps, not the increment.
     */
    private void notifyStepListeners(int stepCounted) {
        postStepEvent(stepCounted);
        for (StepsListener listener : stepListeners) {
            listener.onSteps(dailyLog.steps);
        }
    }

    /**
     * Adds a batch to the current city's track, creating the track on first use. A new track takes
     * coordinates from the last GPS fix when its city matches; otherwise
     * PedoUtils.fillCityCoordinates is called for the city.
     */
    private void saveCityTrack(int steps, double meters, double calorie, int actived) {
        String cityName = getCityName();
        if (cityName != null) {
            CityTrack cityTrack = new Select().from(CityTrack.class)
                    .where("city_tracks.city=?", cityName).executeSingle();
            if (cityTrack == null) {
                cityTrack = new CityTrack();
                cityTrack.city = cityName;
                cityTrack.createAt = System.currentTimeMillis();

                GpsLocation gpsLocation = PedoApp.getInstance().getLastLocation();
                if (gpsLocation != null && cityName.equals(gpsLocation.city)) {
                    cityTrack.latitude = gpsLocation.latitude;
                    cityTrack.longitude = gpsLocation.longitude;
                } else {
                    PedoUtils.fillCityCoordinates(cityName);
                }
            }

            cityTrack.steps += steps;
            cityTrack.distance += meters;
            cityTrack.calorie += calorie;
            cityTrack.activedTime += actived;
            cityTrack.customed = false;
            cityTrack.updateAt = System.currentTimeMillis();
            SqlColumnMigrator.saveWithRetry(cityTrack, 0);
        }
    }

    private void postStepEvent(int steps) {
        try {

            EventBus.getDefault().post(new SingleStepEvent(dailyLog.steps));
        } catch (Exception ex) {
        }
    }

    private void onStepsCounted(int stepCount, int measuredStepCount, long ms, boolean forceDraw) {
        // Batches shorter than 2 s count as 2 s, which keeps the scale factor a at 1 or below.
        if (ms <= 2000) {
            ms = 2000;
        }

        Setting options = Setting.getInstance(false);
        int height = options.height;
        // Scales to a 2 s window: with 4000 ms, a is 0.5 and 5 steps become 2.5 per 2 s.
        float a = 2000f / ms;

        // 加权，到2秒的步数
        float step = (float) stepCount * a;
        // More than 10 steps per 2 s is treated as 8.
        if (step > 10) {
            step = 8f;
        }

        // Steps per minute; 2.5 steps per 2 s gives 75.
        long freq2 = (int) (step * 30);
        float stepSize = PedoUtils.calcStepCalorie(height, step);
        // 计算步行距离
        float meters = stepSize * step;

        // 如果自动判断是行走类型
        boolean isWalking = false;
        if (stepCount > 0) {
            // Walking when the measured share times 0.35, plus the speed factor for the per-minute
            // rate, reaches 0.65. If every step is measured, that gives 0.35, so the speed factor
            // must reach 0.30.
            isWalking = (measuredStepCount / (stepCount * 1f)) * 0.35 + PedoUtils.getSpeedFactor(freq2) >= 0.65f;
        } else {
            isWalking = true;
        }

        boolean walking = isWalking;

        // Speed in m/s over the 2 s window, which together with the user's weight gives the
        // calorie value.
        float speed = meters / 2f;
        double calorie = PedoUtils.calcDistance(speed, options.weight);

        // 还原为实际时长内的距离和卡路里
        meters /= a;
        calorie /= a;

        // Day totals take every batch, walking or not. With a at 0.5, the 2 s figures were doubled
        // above to cover the full 4 s.
        dailyLog.distance += meters;
        dailyLog.calorie += calorie;
        dailyLog.activedTime += ms;

        saveCityTrack(stepCount, meters, calorie, (int) ms);

        // 只有步行状态才纳入计算距离、卡路里
        if (walking) {
            dailyLog.walkSteps += stepCount;
            dailyLog.walkActivedTime += ms;
            dailyLog.walkCalorie += calorie;
            dailyLog.walkDistance += meters;
        }

        SqlColumnMigrator.saveWithRetry(dailyLog, 0);

        // recordSteps already added the steps to the hour log, so only time and walking figures
        // are added here.
        hourLog.activedTime += ms;

        if (walking) {
            hourLog.walkActivedTime += ms;
            hourLog.walkSteps += stepCount;
            hourLog.walkCalorie += calorie;
            hourLog.walkDistance += meters;
        }

        SqlColumnMigrator.saveWithRetry(hourLog, 0);

        // 设置需要刷新的成就信息
        int unlock = PedoUtils.checkAchievement(PedoUtils.querySummaryTotal().getSteps());
        // Checked against the all-time step total after each flush; a negative result leaves the
        // preference unchanged.
        if (unlock >= 0) {
            AppUtils.setIntPref("achieve_refresh", unlock);
        }

        // The broadcast carries the day's running totals, plus this batch's per-minute rate, speed
        // and forceDraw flag.
        stepIntent.putExtra("steps", dailyLog.steps);
        stepIntent.putExtra("time", dailyLog.activedTime);
        stepIntent.putExtra("freq2", freq2);
        stepIntent.putExtra("distance", dailyLog.distance);
        stepIntent.putExtra("calorie", dailyLog.calorie);
        stepIntent.putExtra("chartRedraw", forceDraw);
        stepIntent.putExtra("speed", speed);
        stepIntent.putExtra("walkSteps", dailyLog.walkSteps);
        stepIntent.putExtra("walkTime", dailyLog.walkActivedTime);
        stepIntent.putExtra("walkDistance", dailyLog.walkDistance);
        stepIntent.putExtra("walkCalorie", dailyLog.walkCalorie);

        stepIntent.setPackage(context.getPackageName());

        LocalBroadcastManager.getInstance(context).sendBroadcast(stepIntent);
    }

    /**
     * Listeners are only ever added; each receives the day total after every step batch.
     */
    public void addStepListener(StepsListener listener) {
        stepListeners.add(listener);
    }

    public double getDistance() {
        return dailyLog.distance;
    }

    public float getCalorie() {
        return dailyLog.calorie;
    }

    public boolean isStarted() {
        return started;
    }

    /**
     * Does nothing unless started. The flush timer keeps running, so steps already pending are
     * still flushed after stopping.
     */
    public void stop() {

        if (!started) {
            return;
        }

        started = false;
        AppUtils.setBooleanPref("started", false);

        synchronized (sensorManager) {
            sensorManager.unregisterListener(sensorListener);
        }

        if (stepCounter != null) {
            stepCounter.stop();
        }

        EventBus.getDefault().unregister(this);
    }

    /**
     * 将以通过构造函数传入的上下文进行传感器的注册和初始化工作。
     */
    public void start() {
        // Registers at the period chosen by setupSensor and subscribes to the event bus, which
        // also delivers any pending sticky OfflineEvent.
        if (started) {
            return;
        }

        started = true;
        AppUtils.setBooleanPref("started", true);
        synchronized (sensorManager) {
            sensorManager.registerListener(sensorListener, mStepCounterSensor, sensorDelay);
        }
        EventBus.getDefault().register(this);
    }

    public void destroy() {
        stop();
        timer.cancel();
    }


    /**
     * Sticky, so a batch posted before start arrives on registration. It goes through stepListener
     * as one batch with every step measured, then the sticky copy is removed so the next start
     * does not replay it.
     */
    @Subscribe(sticky = true)
    public void onMessageEvent(OfflineEvent evt) {
        stepListener.onStep(evt.steps, evt.activeMs, evt.steps);

        // Debug builds also add a reminder showing the offline count, dated to the start of today.
        if (AppUtils.isDebuggable(context)) {
            String content = String.format(PedoApp.getInstance().getString(R.string.tpl_offline_step_count), evt.steps);
            PendingTask task = new PendingTask(11, content, null);
            task.setDate(DateUtils.startOfDay(DateUtils.now()));
            PedoApp.getInstance().getReminderController().addReminder(task);
        }

        EventBus.getDefault().removeStickyEvent(OfflineEvent.class);
    }

    @Subscribe
    public void onMessageEvent(LocationEvent evt) {
        // A usable GPS city replaces the cached name and moves that city's stored track to the new
        // coordinates.
        GpsLocation gpsLocation = PedoApp.getInstance().getLastLocation();
        if (gpsLocation != null && !"未知".equals(gpsLocation.city)) {
            cityName = gpsLocation.city;
            CityTrack cityTrack = new Select().from(CityTrack.class)
                    .where("city_tracks.city=?", cityName).executeSingle();
            if (cityTrack != null) {
                cityTrack.latitude = gpsLocation.latitude;
                cityTrack.longitude = gpsLocation.longitude;
                SqlColumnMigrator.saveWithRetry(cityTrack, 0);
            }
        }
    }

    @Subscribe
    public void onMessageEvent(WeatherEvent evt) {
        // The weather city is used only when no city is known yet.
        if (cityName == null) {
            cityName = evt.city;
            PedoUtils.fillCityCoordinates(cityName);
        }
    }

    @Subscribe
    public void onMessageEvent(RefreshSensorEvent evt) {
        // Delivered only between start and stop, which register and unregister the event bus. It
        // re-reads the sensor settings and re-registers with the new sensor and period.
        if (sensorListener != null) {
            sensorManager.unregisterListener(sensorListener);
        }

        setupSensor();
        sensorManager.registerListener(sensorListener, mStepCounterSensor, sensorDelay);
    }

}
