/*
 * Runs step counting in a foreground service: PedoManager delivers step updates to a listener that
 * stores the count in steps and redraws the ongoing notification with steps, distance and calorie.
 * Counting is switched on or off through local SWITCH_ACTION broadcasts, while a bound PedoBinder
 * starts or pauses a SportsManager session. scheduleWalkAlarms sets one-shot wake-up alarms for
 * the configured walk start and end times, whose receivers restart this service with an "alarm" or
 * "stop" extra that onStartCommand acts on. The two PendingIntent fields let each reschedule
 * cancel the alarm it replaces.
 */
package mobi.ixvaren.app.pedometer.services;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.RemoteViews;

import java.security.SecureRandom;
import java.util.Calendar;
import java.util.Timer;

import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.beans.extra.SettingExtraData;
import mobi.ixvaren.app.pedometer.core.PedoManager;
import mobi.ixvaren.app.pedometer.core.SportsManager;
import mobi.ixvaren.app.pedometer.core.StepsListener;
import mobi.ixvaren.app.pedometer.recvs.SwitchReceiver;
import mobi.ixvaren.app.pedometer.recvs.WbAlarmReceiver;
import mobi.ixvaren.app.pedometer.recvs.WbStopAlarmReceiver;
import mobi.ixvaren.app.pedometer.sqlite.DailyLog;
import mobi.ixvaren.app.pedometer.sqlite.Setting;
import mobi.ixvaren.app.pedometer.ui.MainActivity;
import mobi.ixvaren.app.pedometer.utils.AspectRatio;
import mobi.ixvaren.app.pedometer.utils.AppUtils;
import mobi.ixvaren.app.pedometer.utils.FormatUtils;
import mobi.ixvaren.app.pedometer.utils.PedoUtils;
import mobi.ixvaren.app.pedometer.utils.WakeLockHelper;

public class PedoService extends Service {
    private PedoManager pedoManager;
    private SportsManager sportsManager;
    private NotificationManager notificationManager;
    private Timer timer;
    private SwitchReceiver switchReceiver;
    private SecureRandom random = new SecureRandom();
    /**
     * nextInt(8999) gives 0..8998, so the id lies in 1000..9998; it is fixed per service instance,
     * and onDestroy cancels the same id.
     */
    private int notificationId = random.nextInt(8999) + 1000;
    /**
     * Latest step count shown in the notification, seeded from today's DailyLog in onCreate and
     * replaced by each listener callback.
     */
    private int steps=0;
    private String channelId = "wjb_channel_01";
    private String channelName = "微计步";
    /**
     * Held so the next scheduling call can cancel the alarm it replaces.
     */
    private PendingIntent startAlarmIntent;
    private PendingIntent stopAlarmIntent;

    /**
     * Sets a one-shot RTC_WAKEUP alarm that fires WbStopAlarmReceiver the given number of minutes
     * from now, replacing any pending stop alarm; a call with 30 at 21:00 fires at 21:30.
     */
    private void scheduleStopAlarm(int minutes) {
        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

        Intent intent = new Intent(PedoService.this,
                WbStopAlarmReceiver.class);

        Calendar oneHourLater = Calendar.getInstance();

        oneHourLater.setTimeInMillis(System.currentTimeMillis());

        oneHourLater.add(Calendar.MINUTE, minutes);

        // 上一个intent，要移除
        if (stopAlarmIntent != null) {
            am.cancel(stopAlarmIntent);
        }
        // Request code 0 with the same target receiver yields the same PendingIntent identity, so
        // the start and stop alarms stay distinct only because their receiver classes differ.
        stopAlarmIntent = PendingIntent.getBroadcast(
                PedoService.this, 0, intent, 0);
        am.set(AlarmManager.RTC_WAKEUP,
                oneHourLater.getTimeInMillis(),
                stopAlarmIntent
        );
    }

    /**
     * Rereads settings from the database and schedules both daily alarms, taking the hour from
     * getWidthRatio and the minute from getHeightRatio of each stored time. A time already past
     * today moves to tomorrow: with an end time of 20:00 read at 21:10, the stop alarm is set for
     * 20:00 the next day.
     */
    private void scheduleWalkAlarms() {
        SettingExtraData setting = Setting.getInstance(true).getExtraData2();

        AspectRatio ratio = new AspectRatio(setting.getStrStartWalkTime());
        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

        Intent intent = new Intent(PedoService.this,
                WbAlarmReceiver.class);

        Calendar oneHourLater = Calendar.getInstance();

        oneHourLater.setTimeInMillis(System.currentTimeMillis());

        oneHourLater.set(Calendar.HOUR_OF_DAY, ratio.getWidthRatio());
        oneHourLater.set(Calendar.MINUTE, ratio.getHeightRatio());
        oneHourLater.set(Calendar.SECOND, 0);
        if (oneHourLater.before(Calendar.getInstance())) {
            oneHourLater.add(Calendar.DATE, 1);
        }
        // 上一个intent，要移除
        if (startAlarmIntent != null) {
            am.cancel(startAlarmIntent);
        }
        startAlarmIntent = PendingIntent.getBroadcast(
                PedoService.this, 0, intent, 0);
        am.set(AlarmManager.RTC_WAKEUP,
                oneHourLater.getTimeInMillis(),
                startAlarmIntent
        );



        // 上一个intent，要移除
        if (stopAlarmIntent != null) {
            am.cancel(stopAlarmIntent);
        }
        ratio = new AspectRatio(setting.getStrEndWalkTime());
        intent = new Intent(PedoService.this,
                WbStopAlarmReceiver.class);

        oneHourLater = Calendar.getInstance();

        oneHourLater.setTimeInMillis(System.currentTimeMillis());

        oneHourLater.set(Calendar.HOUR_OF_DAY, ratio.getWidthRatio());
        oneHourLater.set(Calendar.MINUTE, ratio.getHeightRatio());
        oneHourLater.set(Calendar.SECOND, 0);
        if (oneHourLater.before(Calendar.getInstance())) {
            oneHourLater.add(Calendar.DATE, 1);
        }
        stopAlarmIntent = PendingIntent.getBroadcast(
                PedoService.this, 0, intent, 0);
        am.set(AlarmManager.RTC_WAKEUP,
                oneHourLater.getTimeInMillis(),
                stopAlarmIntent
        );
    }

    /**
     * Listens only on the app's local broadcast bus. An "act" extra of 1 starts counting and 0
     * stops it; a missing or negative value toggles the current PedoManager state, so a bare
     * broadcast while counting stops it.
     */
    private void registerSwitchReceiver() {
        switchReceiver = new SwitchReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("mobi.ixvaren.app.pedometer.SWITCH_ACTION")) {
                    boolean isStart = pedoManager.isStarted();
                    if (intent.getIntExtra("act", -1) >= 0) {
                        isStart = intent.getIntExtra("act", -1) == 1;
                    } else {
                        isStart = !isStart;
                    }
                    onSwitch(isStart);
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("mobi.ixvaren.app.pedometer.SWITCH_ACTION");
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(switchReceiver, filter);
    }

    /**
     * Rebuilds the whole custom notification and reposts it through startForeground under the same
     * id, which keeps the service in the foreground and replaces the previous content.
     */
    private void updateNotification(boolean isStart, int steps, double distance, float calorie) {
        RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.notice_layout);
        contentView.setTextViewText(R.id.txtTotalSteps, steps + "步");
        contentView.setTextViewText(R.id.txtDistance, FormatUtils.formatDecimal(distance) + ((distance >= 1000) ? "千米" : "米"));
        contentView.setTextViewText(R.id.txtCalorie, FormatUtils.formatCalorie(this,calorie));
        Intent intent = new Intent("mobi.ixvaren.app.pedometer.SWITCH_ACTION");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (isStart) {
            intent.putExtra("act", 0);
        } else {
            intent.putExtra("act", 1);
        }
        Intent launchAppIntent = new Intent(Intent.ACTION_MAIN);
        launchAppIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        launchAppIntent.setClass(this, MainActivity.class);
        launchAppIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        PendingIntent p = PendingIntent.getActivity(this, 0, launchAppIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // API 26 and above require a channel; creating it on every update does not replace an
        // existing channel with that id, and IMPORTANCE_LOW posts without sound.
        if (26 <= Build.VERSION.SDK_INT) {//8.0
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(notificationChannel);
            Notification notification = new Notification.Builder(this, channelId)
                    .setOngoing(false)
                    .setAutoCancel(false)
                    .setContent(contentView)
                    // 设置状态栏中的小图片，尺寸一般建议在24×24，这个图片同样也是在下拉状态栏中所显示，如果在那里需要更换更大的图片，可以使用setLargeIcon(Bitmap
                    // icon)
                    .setSmallIcon(R.mipmap.icon)
                    .setTicker(getString(R.string.app_name))
                    .build();

            notification.contentIntent = p;
            startForeground(notificationId, notification);
        } else {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
            builder.setOngoing(false);
            builder.setAutoCancel(false);
            builder.setContent(contentView);
            builder.setSmallIcon(R.mipmap.icon);
            builder.setTicker(getString(R.string.app_name));
            Notification notification = builder.build();
            notification.contentIntent = p;
            startForeground(notificationId, notification);
        }

    }



    private void cancelNotification(int notificationId) {
        stopForeground(true);
        notificationManager.cancel(notificationId);
    }

    /**
     * Applies a switch request: starting first stops and clears any SportsManager session so only
     * the PedoManager counter runs. The notification is then drawn from pedoManager.isStarted()
     * after the change rather than from the requested value.
     */
    private void onSwitch(boolean isStart) {

        if (isStart) {
            if (sportsManager != null) {
                sportsManager.stop();
                sportsManager = null;
            }

            startSensor();

        } else {
            stopSensor();

        }
        updateNotification(pedoManager.isStarted(), steps, pedoManager.getDistance(), pedoManager.getCalorie());
    }

    private void unregisterSwitchReceiver() {
        // The null check and reset make a second call, or a call before registration, do nothing.
        if (switchReceiver != null) {
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(switchReceiver);
            switchReceiver = null;
        }
    }

    public void stopSensor() {
        pedoManager.stop();
    }

    public void startSensor() {
        pedoManager.start();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new PedoBinder();
    }

    public interface ServiceControl{
        void start(int initStep);
        boolean isRunning();
        void pause();
    }

    /**
     * Order matters: notificationManager must exist before the first updateNotification, which
     * uses it on API 26 and above, and that first call passes today's stored totals explicitly
     * because pedoManager is not created yet.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        WakeLockHelper.acquireWakeLock(this);


        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        DailyLog dailyLog = PedoUtils.getOrCreateTodayLog();
        updateNotification(false, dailyLog.steps, dailyLog.distance, dailyLog.calorie);
        this.steps=dailyLog.steps;
        pedoManager = new PedoManager(this);
        // Each step update records the current time under the "mvt" preference, stores the new
        // count and redraws the notification; any exception is swallowed so a failed redraw does
        // not reach PedoManager.
        pedoManager.addStepListener(new StepsListener() {
            @Override
            public void onSteps(int newSteps) {
                try {
                    AppUtils.setLongPref("mvt", System.currentTimeMillis());
                    PedoService.this.steps=newSteps;
                    PedoService.this.updateNotification(pedoManager.isStarted(), PedoService.this.steps, pedoManager.getDistance(), pedoManager.getCalorie());
                } catch (Exception ex) {
                    //ignore
                }

            }
        });

        // appkilled receives the startFlag value left from before this start, then startFlag is
        // set; the stop branch of onStartCommand removes startFlag, so a true appkilled means the
        // previous run did not end through that branch.
        boolean startFlag = AppUtils.getBooleanPref("startFlag", false);
        AppUtils.setBooleanPref("appkilled", startFlag);
        AppUtils.setBooleanPref("startFlag", true);
        registerSwitchReceiver();
        startSensor();
        // Alarms are rescheduled on every creation, so a recreated service restores its pending
        // start and end alarms.
        scheduleWalkAlarms();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        cancelNotification(notificationId);
        pedoManager.destroy();
        unregisterSwitchReceiver();
        WakeLockHelper.releaseWakeLock();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Called on each start request, including those from the two alarm receivers. The notification
     * is posted first so a start made through startForegroundService reaches startForeground.
     * START_STICKY lets the system recreate the service after it is killed, and such a restart can
     * deliver a null intent, hence the check below.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        WakeLockHelper.acquireWakeLock(this);
        updateNotification(pedoManager.isStarted(), steps, pedoManager.getDistance(), pedoManager.getCalorie());
        if(intent!=null) {
            if(intent.getBooleanExtra("stop",false)){
                // A stop alarm while the user moved recently only postpones the stop by 30
                // minutes; otherwise the service broadcasts the exit action locally with type 3,
                // stops itself and removes startFlag.
                if(PedoUtils.isMotionRecent()){
                    scheduleStopAlarm(30);
                } else{
                    Intent activityIntent = new Intent();
                    activityIntent.setAction("mobi.ixvaren.app.pedometer.action.exit");
                    activityIntent.putExtra("type", 3);
                    LocalBroadcastManager.getInstance(PedoService.this).sendBroadcast(activityIntent);
                    stopSelf();
                    AppUtils.removePref("startFlag");
                }
            } else{
                if(intent.getBooleanExtra("alarm",false)){
                    // The start alarm is one-shot, so it reschedules both alarms for their next
                    // occurrence.
                    scheduleWalkAlarms();
                }
            }
        }
        return START_STICKY;
    }

    /**
     * Lets a bound client run a SportsManager session. start calls PedoUtils.broadcastSwitch with
     * false and creates a session only if none exists, so a second start while a session runs does
     * not reset currentStep; pause ends the session and calls broadcastSwitch with true.
     */
    public class PedoBinder extends Binder implements ServiceControl{

        @Override
        public void start(int currentStep) {
            PedoUtils.broadcastSwitch(PedoService.this,false);
            if(sportsManager==null) {
                sportsManager = new SportsManager(PedoService.this);
                sportsManager.start(currentStep);
            }
        }

        @Override
        public boolean isRunning() {
            if(sportsManager!=null){
                return sportsManager.isRunning();
            }
            return false;
        }

        @Override
        public void pause() {
            if(sportsManager!=null){
                sportsManager.stop();
                sportsManager=null;
            }
            PedoUtils.broadcastSwitch(PedoService.this,true);
        }
    };

}
