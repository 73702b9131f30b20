/*
 * Drives the heart-rate part of an exercise screen on top of the auto-lap behaviour it inherits.
 * The constructor subscribes a weakly held callback to the app-wide heart controller. It also
 * watches Bluetooth on/off broadcasts to reconnect or release, and reconnects at once if Bluetooth
 * is already on. Each reading goes from the callback into HeartRateZones for zone, average and
 * maximum, then into a PaceMonitor that speaks out-of-zone alerts, onto the stats panel, and
 * through a 5-second throttle into a buffer that is flushed to this controller's .hrt file.
 * start2() prepares the alert monitors; stop() undoes the registrations and flushes what is left.
 */
package mobi.ixvaren.app.pedometer.ui.controllers.exercise;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;

import com.activeandroid.query.Select;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import mobi.ixvaren.app.pedometer.PedoApp;
import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.accessories.heart.HeartMonitorListener;
import mobi.ixvaren.app.pedometer.accessories.heart.HeartRateAverager;
import mobi.ixvaren.app.pedometer.audio.SpeechManager;
import mobi.ixvaren.app.pedometer.audio.PeriodicTimer;
import mobi.ixvaren.app.pedometer.events.AgeEvent;
import mobi.ixvaren.app.pedometer.events.HeartConnecttedEvent;
import mobi.ixvaren.app.pedometer.sqlite.HeartEquipment;
import mobi.ixvaren.app.pedometer.sqlite.Setting;
import mobi.ixvaren.app.pedometer.map.MetricSource;
import mobi.ixvaren.app.pedometer.map.TrackMapPresenter;
import mobi.ixvaren.app.pedometer.ui.HeartSetupActivity;
import mobi.ixvaren.app.pedometer.utils.PedoUtils;
import mobi.ixvaren.app.pedometer.utils.AppUtils;
import mobi.ixvaren.app.pedometer.utils.store.Record;
import mobi.ixvaren.app.pedometer.utils.store.RecordStore;

public class HeartRateController extends LapControllerBase {
    /**
     * Set once a device connects; while it is false, getRecordName() reports no file.
     */
    private boolean connected;
    private ScaleAnimation pulseAnimation;
    private TextView currentLabel;
    private TextView avgLabel;
    private TextView maxLabel;
    private TextView currentBpmView;
    private TextView avgBpmView;
    private TextView maxBpmView;
    private TextView heartIcon;
    private HeartRateZones hrZones;
    /**
     * recordSample() feeds it every raw reading and stores its average as the value of each saved
     * sample.
     */
    private HeartRateAverager heartMonitor;
    private View bpmPanel;
    private View heartPanel;
    private PeriodicTimer minuteTimer2;
    /**
     * 心率区间监控器。
     */
    private PaceMonitor intervalCounter;
    /**
     * 连接时的颜色。
     */
    private int connectedColor;
    /**
     * 断开时的颜色。
     */
    private int disconnectedColor;
    /**
     * 上次采样的时间。
     */
    private long lastSampleTime;
    /**
     * Throttled, averaged records waiting to be written; the list is also the lock that the
     * callback, saveSamples() and stop() synchronise on.
     */
    private List<Record> samples = new ArrayList<>();

    /**
     * 记录的文件名。
     */
    private String dataFileName = null;
    /**
     * Kept so that stop() can remove the same listener instance the constructor added.
     */
    private HeartMonitorListener heartListener;
    /**
     * Whether Bluetooth was already on when this controller was created; stop() turns Bluetooth
     * off only when it was not.
     */
    private boolean bluetoothEnabled = false;
    private MetricSource sessionSource;
    /**
     * 蓝牙适配器。
     */
    BluetoothAdapter bluetoothAdapter;
    /**
     * Guards against unregistering the receiver when it was never registered (no adapter, or SDK
     * below 18) or was already unregistered.
     */
    private boolean receiverRegistered = false;
    /**
     * Reacts to the adapter being switched on or off outside this screen: turning on asks for a
     * reconnect to the heart monitor, turning off releases it, and other states are ignored.
     */
    private BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            switch (action) {
                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    int extra = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                    switch (extra) {
                        case BluetoothAdapter.STATE_ON:
                            PedoApp.getInstance().getHeartController().reconnect();
                            break;
                        case BluetoothAdapter.STATE_OFF:
                            PedoApp.getInstance().getHeartController().release();
                            break;
                    }
                    break;

            }

        }
    };

    /**
     * Every reading reaches the averager, but at most one record per 5 seconds is buffered, and it
     * carries the average instead of the raw value; once the buffer holds more than five records
     * (the sixth), it is written out. Callers hold the samples lock.
     */
    private void recordSample(Record record) {
        heartMonitor.addSample(record.value);
        if (System.currentTimeMillis() - lastSampleTime < 5000) {
            //避免采集太频繁
            return;
        }
        lastSampleTime = System.currentTimeMillis();

        //取平均值
        int avg = heartMonitor.takeAverage();
        record.setValue(avg);
        samples.add(record);
        if (samples.size() > 5) {
            saveSamples();
        }

    }

    /**
     * Each 60-second tick without a connection increments zeroMinuteCount, but only the first
     * three such minutes are spoken; onDisconnected() resets the count, so each new disconnect
     * allows three more reminders.
     */
    private void initMinuteTimer() {
        minuteTimer2 = new PeriodicTimer(60000, 60000) {
            @Override
            public void onTick() {
                //1分钟的断开计数。
                if (!PedoApp.getInstance().getHeartController().isConnected()) {
                    zeroMinuteCount++;
                    if (zeroMinuteCount < 4)//最多提醒3次。
                        speech.speak("设备未连接心率带");
                }
            }
        };
    }

    /**
     * 未连接的分钟数，用于限制提醒次数。
     */
    private int zeroMinuteCount;

    /**
     * The monitor is built only once, so a repeated start2() keeps its streaks. A report needs
     * more than 8 consecutive readings below or above the zone. After an alert is spoken the
     * streaks are reset, so the next alert needs a fresh run. Reports are ignored while the
     * "started" preference is false.
     */
    private void initIntervalCounter() {
        if (intervalCounter == null)
            intervalCounter = new PaceMonitor() {
                @Override
                protected void onReport(int cnt, int positive) {
                    if (!AppUtils.getBooleanPref("started", true)) {
                        return;
                    }
                    if (cnt > 8) {
                        //连续多次低于下限，应当报警。
                        speakHeartAlert("心率低于减脂下限", hrZones.getLowerLimit(), "请加快步伐");
                        reset();
                    } else if (positive > 8) {
                        speakHeartAlert("心率高于减脂上限", hrZones.getUpperLimit(), "请减慢步伐");
                        reset();
                    }
                }
            };
    }


    /**
     * Binds the three stat rows and the heart icon and shows both panels. When no birth year is
     * stored (age_year below zero), it opens HeartSetupActivity at once; tapping the icon opens it
     * later.
     */
    private void initViews() {
        currentLabel = (TextView) bpmPanel.findViewById(R.id.bpm_current_iconfont);
        avgLabel = (TextView) bpmPanel.findViewById(R.id.bpm_avg_iconfont);
        maxLabel = (TextView) bpmPanel.findViewById(R.id.bpm_max_iconfont);
        currentLabel.setTypeface(PedoUtils.getIconTypeface());
        avgLabel.setTypeface(PedoUtils.getIconTypeface());
        maxLabel.setTypeface(PedoUtils.getIconTypeface());
        currentBpmView = (TextView) bpmPanel.findViewById(R.id.bpm_current_value);
        avgBpmView = (TextView) bpmPanel.findViewById(R.id.bpm_avg_value);
        maxBpmView = (TextView) bpmPanel.findViewById(R.id.bpm_max_value);

        bpmPanel.setVisibility(View.VISIBLE);
        heartIcon = (TextView) heartPanel.findViewById(R.id.heart_bpm_iconfont);
        heartIcon.setTypeface(PedoUtils.getIconTypeface());
        heartPanel.setVisibility(View.VISIBLE);
        heartIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSetup();
            }
        });
        Setting setting = Setting.getInstance(true);
        if (setting.age_year < 0) {
            openSetup();
        }
    }

    private void openSetup() {
        Intent intent = new Intent();
        intent.setClass(activity, HeartSetupActivity.class);
        activity.startActivity(intent);
    }

    /**
     * 播报心率超出减脂区间的提醒。
     */
    private void speakHeartAlert(String prefix, int bpm, String postfix) {
        if (!speech.isEnabled()) return;
        // The first number spoken is the latest reading and the second is the limit that was
        // crossed, e.g. 150 then 145 for a 30-year-old above the upper limit.
        speech.speak("心率每分钟", hrZones.getLastValue(), "次", prefix, bpm, "次", postfix);
    }

    private void showStats(int current, int avg, int max) {
        currentBpmView.setText("当前:" + current + "bpm");
        avgBpmView.setText("平均:" + avg + "bpm");
        maxBpmView.setText("最高:" + max + "bpm");
    }

    /**
     * Scales the heart icon between 60% and full size about its centre, 500 ms each way with
     * reverse repeat, so one beat-like cycle lasts a second until stopPulse() cancels it.
     */
    private void startPulse() {
        pulseAnimation = new ScaleAnimation(0.6f, 1f, 0.6f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);//以自身中心缩放
        pulseAnimation.setInterpolator(new LinearInterpolator());
        pulseAnimation.setFillAfter(false);
        pulseAnimation.setDuration(500);
        pulseAnimation.setRepeatCount(Animation.INFINITE);
        pulseAnimation.setRepeatMode(Animation.REVERSE);
        heartIcon.startAnimation(pulseAnimation);
    }

    private void stopPulse() {
        if (pulseAnimation != null)
            pulseAnimation.cancel();
    }

    /**
     * 保存心率记录.
     */
    private void saveSamples() {
        // Without a file name nothing is written and the buffer is kept.
        if (dataFileName == null) return;
        RecordStore store = null;

        // A new store is opened for each flush and closed in finally. Exceptions are swallowed,
        // and when one happens before clear() the records stay buffered for the next flush.
        String dataFile = AppUtils.getHeartDir() + File.separator + dataFileName;
        try {
            store = new RecordStore(dataFile);
            synchronized (samples) {
                for (Record record : samples) {
                    store.append(record);
                }
                samples.clear();
            }
        } catch (Exception ignored) {
        } finally {
            if (store != null) {
                try {
                    store.close();
                } catch (Exception ignored) {
                }
            }
        }
    }


    /**
     * Must be set before readings arrive, because the callback reads its value for every stored
     * record.
     */
    public void setSessionSource(MetricSource sessionSource) {
        this.sessionSource = sessionSource;
    }

    /**
     * Starts auto-lap through the base class, then builds the alert monitors and restarts the
     * 5-second sample throttle from now.
     */
    @Override
    public void start2() {
        super.start2();
        initIntervalCounter();
        initMinuteTimer();
        lastSampleTime = System.currentTimeMillis();
    }

    @Override
    public void stop() {
        // The listener is removed before release(), so callbacks raised while the device is
        // released no longer reach this controller.
        PedoApp.getInstance().getHeartController().removeListener(heartListener);
        if (receiverRegistered) {
            receiverRegistered = false;
            PedoApp.getInstance().unregisterReceiver(bluetoothReceiver);
        }
        PedoApp.getInstance().getHeartController().release();
        if (minuteTimer2 != null)
            minuteTimer2.stop();
        // Restores the Bluetooth state found at construction, switching it off only if it was off
        // then.
        if (!this.bluetoothEnabled)//非开始就处于开启状态.设备没有蓝牙时适配器为空
            if (bluetoothAdapter != null && bluetoothAdapter.isEnabled())
                bluetoothAdapter.disable();
        // Flushes whatever is still buffered, even when there are fewer than six records.
        synchronized (samples) {
            saveSamples();
        }
        EventBus.getDefault().unregister(this);
        super.stop();
    }

    /**
     * 心率回调。
     */
    private static class HeartRateCallback implements HeartMonitorListener {
        /**
         * A static class holding a weak reference, so the app-wide heart controller that keeps
         * this listener does not keep the controller and its Activity alive; handlers that touch
         * the controller check it for null first.
         */
        private WeakReference<HeartRateController> controllerRef;

        public HeartRateCallback(HeartRateController controller) {
            controllerRef = new WeakReference<>(controller);
        }

        /**
         * Stops scanning at the first device found and, unless already connected, connects only
         * when its address matches a stored HeartEquipment row; unknown devices are ignored.
         */
        @Override
        public void onDeviceFound(String deviceName, String address) {
            //扫描完毕，尝试重连。
            PedoApp.getInstance().getHeartController().stopScan();
            if (PedoApp.getInstance().getHeartController().isConnected())
                return;
            Select select = new Select();
            HeartEquipment heartEqu = select.from(HeartEquipment.class).where("addr=?", new Object[]{address}).executeSingle();
            if (heartEqu != null) {
                PedoApp.getInstance().getHeartController().connect(heartEqu.addr, heartEqu.name);
            }

        }

        @Override
        public void onStatusChanged(int status, String address) {
        }

        @Override
        public void onScanFinished() {
        }

        @Override
        public void onDisconnected(String deviceAddress) {
            HeartRateController c = controllerRef.get();
            if (c != null) {
                // Resetting the count lets the minute timer remind up to three more times for this
                // disconnect.
                c.zeroMinuteCount = 0;
                c.speech.speak("设备未连接心率带");
                c.showStats(0, 0, 0);
                c.heartIcon.setTextColor(c.disconnectedColor);
                c.stopPulse();
            }
        }

        @Override
        public void onConnected(String deviceAddress) {
            HeartRateController c = controllerRef.get();
            if (c != null) {
                // From now on getRecordName() returns the data file name.
                c.connected = true;
                c.heartIcon.setTextColor(c.connectedColor);
                c.startPulse();
            }
            // Posted even when the controller has been collected, so other subscribers still learn
            // of the connection.
            EventBus.getDefault().post(new HeartConnecttedEvent());
        }

        @Override
        public void onHeartRateChanged(String val) {
            HeartRateController controller = controllerRef.get();
            if (controller != null) {
                HeartRateZones zones = controller.hrZones;
                int pace = zones.recordText(val);
                // 100 marks a reading with no zone result ("*" or unparsable). Only real -1/0/1
                // results reach the alert monitor, and only while the "started" preference is
                // true. Example: "150" at age 30 gives limits 135 to 145 and returns 1.
                if (pace != 100) {
                    if (AppUtils.getBooleanPref("started", true)) {
                        if (controller.intervalCounter != null) {
                            controller.intervalCounter.onStepDelta(pace);
                        }
                    }
                }

                // The stats show the raw reading together with the running average and maximum
                // from hrZones.
                controller.showStats(Integer.parseInt(val), zones.getAverage(), zones.getMax());
                // Held under the samples lock because stop() iterates over and clears the same
                // list through saveSamples().
                synchronized (controller.samples) {
                    controller.recordSample(new Record(System.currentTimeMillis(), Integer.parseInt(val), (int) controller.sessionSource.getValue()));
                }
            }
        }
    }

    /**
     * Only a session that connected a device names a data file; otherwise it returns null, as the
     * base class does.
     */
    @Override
    public String getRecordName() {
        if (connected) {
            return dataFileName;
        }
        return null;
    }

    @Subscribe
    public void onMessageEvent(final AgeEvent age) {
        // New limits apply to later readings only; the running sum, count and maximum are kept.
        hrZones.setAge(age.year);
    }

    public HeartRateController(Activity activity, SpeechManager speech, TrackMapPresenter stepCounter, View rootView, View heartPanel, View v) {
        super(activity, speech, stepCounter, rootView);
        EventBus.getDefault().register(this);
        heartMonitor = new HeartRateAverager();
        heartListener = new HeartRateCallback(this);
        PedoApp.getInstance().getHeartController().addListener(heartListener);
        this.heartPanel = heartPanel;
        this.bpmPanel = v;
        // The name is the creation time in milliseconds with an .hrt suffix, so each controller
        // writes its own file.
        this.dataFileName = System.currentTimeMillis() + ".hrt";

        connectedColor = solid.ren.skinlibrary.loader.SkinManager.getInstance().getColor(R.color.color_primary);
        disconnectedColor = solid.ren.skinlibrary.loader.SkinManager.getInstance().getColor(R.color.font_color_light);
        // BluetoothManager needs API 18; below that, or with no adapter, no receiver is registered
        // and bluetoothEnabled stays false, so no reconnect is requested here.
        if (Build.VERSION.SDK_INT >= 18) {
            BluetoothManager bluetoothManager = (BluetoothManager) PedoApp.getInstance().getSystemService(Context.BLUETOOTH_SERVICE);
            bluetoothAdapter = bluetoothManager.getAdapter();
            if (bluetoothAdapter != null) {
                bluetoothEnabled = bluetoothAdapter.isEnabled();
                IntentFilter intentFilter;
                // 注册蓝牙连接监听
                intentFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
                PedoApp.getInstance().registerReceiver(bluetoothReceiver, intentFilter);
                receiverRegistered = true;
            }
        }
        hrZones = new HeartRateZones();
        initViews();
        // When Bluetooth is off, the reconnect comes later from the receiver on STATE_ON.
        if (bluetoothEnabled) {//蓝牙已打开
            PedoApp.getInstance().getHeartController().reconnect();
        }

    }


}
