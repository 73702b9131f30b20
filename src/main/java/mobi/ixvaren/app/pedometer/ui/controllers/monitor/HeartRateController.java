/*
 * Adds heart-rate monitoring to lap counting, taking strap readings from the app's heart
 * controller, showing current, average and peak values, logging samples to a per-session file, and
 * speaking zone alerts and connection reminders. Each reading goes from
 * HeartRateCallback.onHeartRateChanged into HeartRateTracker for zone classification and
 * statistics, then to RateWatcher for sustained out-of-zone alerts, then to showRates and
 * addRecord, which buffers HeartRecords and flushes them through saveRecords. A Bluetooth state
 * receiver starts and stops scanning, and onDeviceFound connects only to devices whose address is
 * stored in HeartEquipment. onPause detaches the listener, receiver, scanning and reminder and
 * flushes the buffer, and the paused flag lets onResume redo the hookup that the constructor did
 * the first time.
 */
package mobi.ixvaren.app.pedometer.ui.controllers.monitor;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;

import com.activeandroid.query.Select;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import mobi.ixvaren.app.pedometer.PedoApp;
import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.accessories.heart.HeartMonitorListener;
import mobi.ixvaren.app.pedometer.accessories.heart.HeartRateAverager;
import mobi.ixvaren.app.pedometer.audio.PeriodicTimer;
import mobi.ixvaren.app.pedometer.audio.PlaybackCallback;
import mobi.ixvaren.app.pedometer.audio.SoundManager;
import mobi.ixvaren.app.pedometer.audio.VoiceSequenceBuilder;
import mobi.ixvaren.app.pedometer.events.AgeEvent;
import mobi.ixvaren.app.pedometer.events.HeartConnecttedEvent;
import mobi.ixvaren.app.pedometer.map.DoubleProvider;
import mobi.ixvaren.app.pedometer.map.RouteRecorder;
import mobi.ixvaren.app.pedometer.sqlite.HeartEquipment;
import mobi.ixvaren.app.pedometer.sqlite.Setting;
import mobi.ixvaren.app.pedometer.ui.HeartSetupActivity;
import mobi.ixvaren.app.pedometer.utils.PedoHelper;
import mobi.ixvaren.app.pedometer.utils.PedometerUtils;
import mobi.ixvaren.app.pedometer.utils.heart.HeartDataFile;
import mobi.ixvaren.app.pedometer.utils.heart.HeartRecord;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import solid.ren.skinlibrary.b.b_2;

public class HeartRateController extends BaseController {
    private HeartMonitorListener heartListener;
    private RateWatcher rateWatcher;
    private HeartRateAverager heartSensor;
    /**
     * Whether the adapter was on when the controller was built. onPause uses it to switch the
     * adapter off only if it had been off at that point.
     */
    private boolean bluetoothEnabled = false;

    private View heartButtonView;
    private View heartView;

    private TextView heartIcon;
    private TextView currHeartIcon;
    private TextView avgHeartIcon;
    private TextView maxHeartIcon;

    private HeartRateTracker tracker2;
    private PeriodicTimer reminderTimer;
    /**
     * Reminder ticks counted while no strap is connected; only the first three speak, and a
     * disconnect resets the count to 0.
     */
    private int missedCount;

    BluetoothAdapter bluetoothAdapter;

    private TextView currHeartText;
    private TextView avgHeartText;
    private TextView maxHeartText;

    private DoubleProvider stepCounter;
    /**
     * Time of the last stored record; addRecord stores at most one record per 5 s after it.
     */
    private long lastRecordTime;
    /**
     * Buffer shared by the heart callback and onPause; the code that touches it locks on the list
     * itself.
     */
    private List<HeartRecord> records = new ArrayList<HeartRecord>();

    /**
     * Set once from the construction time in milliseconds plus ".hrt", so every flush for this
     * controller's lifetime targets the same file name.
     */
    private String recordFileName = null;
    private boolean connected = false;
    /**
     * Set by onPause. onResume then redoes the listener, receiver and scan setup that onPause
     * removed; the first onResume skips this because the constructor already did it.
     */
    private boolean paused = false;

    private int connectedColor;
    private int disconnectedColor;

    private ScaleAnimation pulseAnimation;

    public HeartRateController(Activity activity, SoundManager sm, RouteRecorder tk, View view,
                               View heartButtonView, View heartView) {
        super(activity, sm, tk, view);
        EventBus.a().a(this);
        heartSensor = new HeartRateAverager();
        // The callback holds this controller only through a WeakReference.
        heartListener = new HeartRateCallback(this);
        PedoApp.getInstance().getHeartController().addListener(heartListener);
        this.heartButtonView = heartButtonView;
        this.heartView = heartView;

        recordFileName = System.currentTimeMillis() + ".hrt";
        connectedColor = b_2.f().a(R.color.bar_color3);
        disconnectedColor = b_2.f().a(R.color.content_color);

        // BluetoothManager needs API 18. On older devices, or without an adapter, bluetoothAdapter
        // stays null and no receiver is registered, so the adapter branches in onResume and
        // onPause are skipped.
        if (Build.VERSION.SDK_INT >= 18) {
            BluetoothManager bluetoothManager = (BluetoothManager) PedoApp.getInstance().getSystemService(Context.BLUETOOTH_SERVICE);
            bluetoothAdapter = bluetoothManager.getAdapter();

            if (bluetoothAdapter != null) {
                bluetoothEnabled = bluetoothAdapter.isEnabled();
                IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
                activity.registerReceiver(bluetoothReceiver, filter);
            }
        }
        tracker2 = new HeartRateTracker();

        initHeartViews();

        // Scanning starts now only if the adapter is already on; otherwise the receiver starts it
        // when STATE_ON arrives.
        if (bluetoothEnabled) {
            PedoApp.getInstance().getHeartController().startScan();
        }
    }

    private void initHeartViews() {
        currHeartIcon = (TextView) heartView.findViewById(R.id.currHeartIcon);
        avgHeartIcon = (TextView) heartView.findViewById(R.id.avgHeartIcon);
        maxHeartIcon = (TextView) heartView.findViewById(R.id.maxHeartIcon);
        currHeartIcon.setTypeface(PedometerUtils.getIconTypeface());
        avgHeartIcon.setTypeface(PedometerUtils.getIconTypeface());
        maxHeartIcon.setTypeface(PedometerUtils.getIconTypeface());

        currHeartText = (TextView) heartView.findViewById(R.id.currHeartTv);
        avgHeartText = (TextView) heartView.findViewById(R.id.avgHeartTv);
        maxHeartText = (TextView) heartView.findViewById(R.id.maxHeartTv);
        heartView.setVisibility(View.VISIBLE);

        heartIcon = (TextView) heartButtonView.findViewById(R.id.heartButtonIcon);
        heartIcon.setTypeface(PedometerUtils.getIconTypeface());
        heartButtonView.setVisibility(View.VISIBLE);

        heartIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openHeartSetup();
            }
        });

        //未设置年龄，则打开心率设置
        if (Setting.getInstance(true).age_year < 0) {
            openHeartSetup();
        }
    }

    /**
     * Must be called before the first reading arrives, because onHeartRateChanged reads
     * stepCounter.getValue() for every record.
     */
    public void setStepCounter(DoubleProvider counter) {
        this.stepCounter = counter;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (paused) {
            paused = false;
            EventBus.a().a(this);
            PedoApp.getInstance().getHeartController().addListener(heartListener);
            if (bluetoothAdapter != null) {
                activity.registerReceiver(bluetoothReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
                if (bluetoothAdapter.isEnabled()) {
                    PedoApp.getInstance().getHeartController().startScan();
                }
            }
        }

        // The rate watcher is created only once, while a new reminder timer is created on each
        // resume.
        startRateWatch();
        startReminder();
        // Resetting the time means the first record after a resume is stored 5 s later, not
        // immediately.
        lastRecordTime = System.currentTimeMillis();
    }

    @Override
    public void onPause() {
        PedoApp.getInstance().getHeartController().removeListener(heartListener);
        PedoApp.getInstance().getHeartController().stopScan();
        if (reminderTimer != null) {
            reminderTimer.stop();
        }
        // Returns the adapter to off if it was off when the controller started and has been
        // switched on since.
        if (!bluetoothEnabled && bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
            bluetoothAdapter.disable();
        }
        // saveRecords takes the same list lock again inside; Java monitors are reentrant, so this
        // does not deadlock.
        synchronized (records) {
            saveRecords();
        }
        // The receiver is registered exactly when paused is false and an adapter exists, so
        // unregistering here is matched to one registration; paused is set afterwards.
        if (!paused && bluetoothAdapter != null) {
            activity.unregisterReceiver(bluetoothReceiver);
        }
        paused = true;
        EventBus.a().b(this);
        // The base class stops lap counting last, after the heart resources have been released.
        super.onPause();
    }

    @Override
    public String getRecordName() {
        // The name is returned only after a device has connected at least once; connected is never
        // cleared, so it stays returned after a disconnect.
        return connected ? recordFileName : null;
    }

    private void openHeartSetup() {
        Intent intent = new Intent();
        intent.setClass(activity, HeartSetupActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Checks connection once a minute and speaks a reminder for missed ticks 1 to 3 only; for
     * example, minutes 1 to 3 without a strap speak, and later minutes stay silent until a
     * disconnect resets the count.
     */
    private void startReminder() {
        reminderTimer = new PeriodicTimer(60000L, 60000L) {
            @Override
            public void onTick() {
                if (!PedoApp.getInstance().getHeartController().isConnected()) {
                    missedCount++;
                    if (missedCount < 4) {
                        soundManager.playSoundChecked("设备未连接心率带");
                    }
                }
            }
        };
    }

    private void startRateWatch() {
        if (rateWatcher == null) {
            // down and up are counts of consecutive one-second windows below or above the zone.
            // More than 8 triggers one alert, and reset restarts the count so the next alert needs
            // a fresh streak. The "started" preference defaults to true and gates the alerts.
            rateWatcher = new RateWatcher() {
                @Override
                protected void onReport(int down, int up) {
                    if (PedoHelper.getPrefBoolean("started", true)) {
                        if (down > 8) {
                            // The bounds come from the age, for example lower 135 and upper 145
                            // for age 30.
                            speakAlert("心率低于减脂下限", tracker2.getLowerLimit(), "请加快步伐");
                            reset();
                        } else if (up > 8) {
                            speakAlert("心率高于减脂上限", tracker2.getUpperLimit(), "请减慢步伐");
                            reset();
                        }
                    }
                }
            };
        }
    }

    private void speakAlert(String msg, int bound, String advice) {
        if (!soundManager.isEnabled()) {
            return;
        }

        VoiceSequenceBuilder vsb = new VoiceSequenceBuilder();
        // The spoken current value is the tracker's last parsed reading, which process set to 0 if
        // the last reading contained "*".
        vsb.addSoundByText("心率每分钟")
                .addNumber(tracker2.getLastValue())
                .addSoundByText("次")
                .addSoundByText(msg)
                .addNumber(bound)
                .addSoundByText("次")
                .addSoundByText(advice);
        soundManager.playSequence(vsb.getSoundIds(), PlaybackCallback.NO_OP);
    }

    @Subscribe
    public void onMessageEvent(AgeEvent e) {
        tracker2.setAge(e.year);
    }

    private void showRates(int curr, int avg, int max) {
        currHeartText.setText("当前:" + curr + "bpm");
        avgHeartText.setText("平均:" + avg + "bpm");
        maxHeartText.setText("最高:" + max + "bpm");
    }

    private void saveRecords() {
        // Nothing is written if no file name is set.
        if (recordFileName == null) {
            return;
        }
        String path = PedoHelper.getHeartDir() + File.separator + recordFileName;
        HeartDataFile file = null;
        // Any exception is ignored. If append fails, clear is skipped, so the buffered records
        // stay in the list for the next flush, and the file is closed in finally either way.
        try {
            file = new HeartDataFile(path);
            synchronized (records) {
                for (HeartRecord hr : records) {
                    file.append(hr);
                }
                records.clear();
            }
        } catch (Exception e) {
        } finally {
            try {
                if (file != null) {
                    file.close();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Every reading feeds the averager, but a record is stored only when 5 s have passed since the
     * last one, and its average comes from takeAverage. The buffer is flushed once it holds more
     * than 5 records, that is on the sixth, roughly every 30 s with steady readings.
     */
    private void addRecord(HeartRecord hr) {
        heartSensor.addSample(hr.heartRate);
        if (System.currentTimeMillis() - lastRecordTime >= 5000) {
            lastRecordTime = System.currentTimeMillis();
            int avg = heartSensor.takeAverage();
            hr.setAverage(avg);
            records.add(hr);
            if (records.size() > 5) {
                saveRecords();
            }
        }
    }

    /**
     * Static, with a WeakReference, so the listener registered with the app-wide heart controller
     * does not keep this controller reachable; every controller-dependent callback checks for null
     * first.
     */
    private static class HeartRateCallback implements HeartMonitorListener {
        private WeakReference<HeartRateController> controllerRef;

        public HeartRateCallback(HeartRateController controller) {
            controllerRef = new WeakReference<HeartRateController>(controller);
        }

        @Override
        public void onStatusChanged(int status, String message) {
        }

        @Override
        public void onDeviceFound(String deviceName, String address) {
            // This callback works through the app's heart controller only. It returns early when
            // already connected and otherwise looks the address up in the HeartEquipment table, so
            // only devices saved there are connected automatically.
            PedoApp.getInstance().getHeartController().refreshScan();
            if (PedoApp.getInstance().getHeartController().isConnected()) {
                return;
            }
            HeartEquipment eq = new Select().from(HeartEquipment.class)
                    .where("addr=?", address)
                    .executeSingle();
            if (eq != null) {
                PedoApp.getInstance().getHeartController().connect(eq.addr, eq.name);
            }
        }

        @Override
        public void onConnected(String address) {
            HeartRateController controller = controllerRef.get();
            if (controller != null) {
                controller.connected = true;
                controller.heartIcon.setTextColor(controller.connectedColor);
                controller.startPulse();
            }
            // The connected event is posted even when the controller has already been collected.
            EventBus.a().c(new HeartConnecttedEvent());
        }

        @Override
        public void onDisconnected(String address) {
            HeartRateController controller = controllerRef.get();
            if (controller != null) {
                // Resetting the counter lets the minute reminder speak up to three more times
                // after this disconnect.
                controller.missedCount = 0;
                controller.soundManager.playSoundChecked("设备未连接心率带");
                controller.showRates(0, 0, 0);
                controller.heartIcon.setTextColor(controller.disconnectedColor);
                controller.stopPulse();
            }
        }

        @Override
        public void onScanStopped() {
        }

        @Override
        public void onHeartRateChanged(String v) {
            HeartRateController controller = controllerRef.get();
            if (controller != null) {
                HeartRateTracker t2 = controller.tracker2;
                // process returns 100 for readings it ignores; only the -1, 0 and 1 zone codes
                // reach the watcher.
                int str = t2.process(v);
                if (str != 100) {
                    if (PedoHelper.getPrefBoolean("started", true)) {
                        if (controller.rateWatcher != null) {
                            controller.rateWatcher.onSample(str);
                        }
                    }
                }
                // The displayed current value is parsed directly from the raw text, while the
                // average and peak come from the tracker.
                controller.showRates(Integer.parseInt(v), t2.getAverage(), t2.getPeak());

                synchronized (controller.records) {
                    // The record is built and buffered under the list lock so that onPause cannot
                    // flush while it is added.
                    controller.addRecord(new HeartRecord(System.currentTimeMillis(), Integer.parseInt(v), (int) controller.stepCounter.getValue()));
                }
            }
        }
    }

    private BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    // A missing state extra reads as 0, which matches none of the cases and is
                    // ignored.
                    int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                    switch (state) {
                        case BluetoothAdapter.STATE_ON:
                            PedoApp.getInstance().getHeartController().startScan();
                            break;
                        case BluetoothAdapter.STATE_OFF:
                            PedoApp.getInstance().getHeartController().stopScan();
                            break;
                        case BluetoothAdapter.STATE_TURNING_ON:
                        case BluetoothAdapter.STATE_TURNING_OFF:
                            break;
                    }
                    break;
            }
        }
    };

    /**
     * Scales the icon between 60% and 100% around its center, 500 ms each way with reverse
     * repeats, so one full pulse takes 1 s and repeats until stopPulse cancels it.
     */
    private void startPulse() {
        pulseAnimation = new ScaleAnimation(.6f, 1.0f, .6f, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        pulseAnimation.setInterpolator(new LinearInterpolator());
        pulseAnimation.setFillAfter(false);
        pulseAnimation.setDuration(500);
        pulseAnimation.setRepeatCount(Animation.INFINITE);
        pulseAnimation.setRepeatMode(Animation.REVERSE);

        heartIcon.startAnimation(pulseAnimation);
    }

    private void stopPulse() {
        if (pulseAnimation != null) {
            pulseAnimation.cancel();
        }
    }
}
