/*
 * Drives the main pedometer screen: a step ring, a bar chart of today's hourly steps, derived
 * stats (time, distance, calories, cadence, pace, walk/run split) and a queue of notice cards
 * shown one at a time. Live numbers arrive through a local broadcast that onStart registers and
 * onStop removes. Single-step ticks, login, location, weather, badge and altitude updates arrive
 * as EventBus events, registered in onCreate and unregistered in onDestroy. A weakly held Handler
 * runs two deferred jobs: the permission check sent from onCreate, and the first showNextNotice
 * pass sent from each onStart. Each card's close listener calls showNextNotice again, so the
 * reminder queue drains one card per close.
 */
package mobi.ixvaren.app.pedometer.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.activeandroid.query.Select;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.google.gson.JsonObject;
import com.nightonke.boommenu.BoomButtons.BoomButton;
import com.nightonke.boommenu.BoomButtons.ButtonPlaceEnum;
import com.nightonke.boommenu.BoomButtons.HamButton;
import com.nightonke.boommenu.BoomMenuButton;
import com.nightonke.boommenu.ButtonEnum;
import com.nightonke.boommenu.OnBoomListener;
import com.nightonke.boommenu.Piece.PiecePlaceEnum;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import it.sephiroth.android.library.tooltip.Tooltip;
import mobi.ixvaren.app.pedometer.PedoApp;
import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.beans.DialogVariable;
import mobi.ixvaren.app.pedometer.beans.MedalObject;
import mobi.ixvaren.app.pedometer.beans.extra.SettingExtraData;
import mobi.ixvaren.app.pedometer.controls.WbMessageBox;
import mobi.ixvaren.app.pedometer.controls.WbRunMessageBox;
import mobi.ixvaren.app.pedometer.controls.WbYesterdayMessageBox;
import mobi.ixvaren.app.pedometer.controls.ring.ComplexRingView;
import mobi.ixvaren.app.pedometer.events.AltitudeChangedEvent;
import mobi.ixvaren.app.pedometer.events.DateUpdateEvent;
import mobi.ixvaren.app.pedometer.events.LocationEvent;
import mobi.ixvaren.app.pedometer.events.LogonEvent;
import mobi.ixvaren.app.pedometer.events.LogoutEvent;
import mobi.ixvaren.app.pedometer.events.MsgEvent;
import mobi.ixvaren.app.pedometer.events.NotifyEvent;
import mobi.ixvaren.app.pedometer.events.SingleStepEvent;
import mobi.ixvaren.app.pedometer.events.WallSwitchEvent;
import mobi.ixvaren.app.pedometer.events.WeatherEvent;
import mobi.ixvaren.app.pedometer.phone.PhoneAdapter;
import mobi.ixvaren.app.pedometer.phone.PhoneFactory;
import mobi.ixvaren.app.pedometer.recvs.StepReceiver;
import mobi.ixvaren.app.pedometer.recvs.SwitchReceiver;
import mobi.ixvaren.app.pedometer.services.PedoService;
import mobi.ixvaren.app.pedometer.sqlite.DailyLog;
import mobi.ixvaren.app.pedometer.sqlite.GpsLocation;
import mobi.ixvaren.app.pedometer.sqlite.HourLog;
import mobi.ixvaren.app.pedometer.sqlite.Medal;
import mobi.ixvaren.app.pedometer.sqlite.Setting;
import mobi.ixvaren.app.pedometer.sqlite.Task;
import mobi.ixvaren.app.pedometer.sqlite.TrackLog;
import mobi.ixvaren.app.pedometer.sqlite.Weather;
import mobi.ixvaren.app.pedometer.sqlite.WeightLog;
import mobi.ixvaren.app.pedometer.ui.controllers.AltitudeSensor;
import mobi.ixvaren.app.pedometer.ui.controllers.PendingTask;
import mobi.ixvaren.app.pedometer.ui.listeners.ScaleClickListener;
import mobi.ixvaren.app.pedometer.utils.AppUtils;
import mobi.ixvaren.app.pedometer.utils.DateUtils;
import mobi.ixvaren.app.pedometer.utils.SqlColumnMigrator;
import mobi.ixvaren.app.pedometer.utils.FormatUtils;
import mobi.ixvaren.app.pedometer.utils.MarketUtils;
import mobi.ixvaren.app.pedometer.utils.PedoUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import solid.ren.skinlibrary.loader.SkinManager;

public class MainActivity extends BaseModeActivity {
    /**
     * The three arrays are read in parallel by boom-menu piece index. initViews reads entries 0 to
     * pieceNumber()-1 of the HAM_4 layout, so each array must hold at least that many ids. The
     * same index later becomes the mode extra passed to GpsActivity.
     */
    private static int[] menuIcons = new int[]{R.drawable.ic_menu_switch, R.drawable.ic_menu_charts, R.drawable.ic_menu_exercise, R.drawable.ic_menu_ble};
    private static int[] menuTitles = new int[]{R.string.txt_menu_gps, R.string.txt_menu_chart, R.string.txt_menu_exercise, R.string.txt_menu_band};
    private static int[] menuSubtitles = new int[]{R.string.txt_menu_gps_tip, R.string.txt_menu_chart_tip, R.string.txt_menu_exercise_tip, R.string.txt_menu_band_tip};

    /**
     * Mirrors the pedometer on/off state. toggleSwitch flips it locally, and the switch broadcast
     * overwrites it from its act extra.
     */
    private boolean switchOn = true;
    /**
     * Badge counts kept per source by the NotifyEvent handler. The message badge shows their sum;
     * the system badge shows only systemNotifyCount.
     */
    private int systemNotifyCount = 0;
    private int messageNotifyCount = 0;

    private BarChart chart;

    private TextView todayLabel;
    private TextView shareLabel;
    private TextView settingLabel;
    private TextView rankLabel;
    private TextView helpLabel;

    private TextView rankText;
    private TextView bmiText;

    private TextView heartText;
    private TextView sleepText;
    private TextView waterText;

    private TextView altitudeIcon;
    private TextView pressureLabel;
    private TextView altitudeText;
    private TextView timeText;
    private TextView distanceText;
    private TextView calorieText;
    private TextView frequencyText;
    private TextView speedText;

    /**
     * Built once in initExitDialog and only shown from onBackPressed; it stays null until onCreate
     * has finished.
     */
    private AlertDialog exitDialog;
    private TextView yesterdayText;
    private TextView maxStepText;
    private TextView weatherText;
    private TextView locationText;

    private Typeface typeface;
    /**
     * Toggled by tapping the chart. refreshChart passes it to setDrawValues, so the per-hour
     * numbers appear or disappear.
     */
    private boolean showValues;

    private StepReceiver stepReceiver;
    /**
     * Today's totals, seeded from the stored daily log in onStart and then replaced by each step
     * broadcast; steps also changes on every SingleStepEvent. steps minus walkSteps is treated as
     * the running step count.
     */
    private int steps;
    private int walkSteps;

    /**
     * activeTime is in milliseconds, since refreshStats divides it by 1000 before formatting.
     * speed changes only when a broadcast carries a positive pace.
     */
    private int activeTime;
    private double distance;
    private float calorie;
    private float speed;
    private long stepFrequency;

    /**
     * Shared card for most reminder priorities and for the weather message; showNextNotice calls
     * reset on it before each reuse. The yesterday and run boxes are separate views whose share
     * actions are wired once in initViews.
     */
    private WbMessageBox messageBox;
    private WbYesterdayMessageBox yesterdayMessageBox;
    private WbRunMessageBox runMessageBox;

    private SwitchReceiver switchReceiver;
    private DrawerLayout drawerLayout;
    private ComplexRingView ringView;
    /**
     * Created anew in each onStart, then stopped and set to null in onStop.
     */
    private AltitudeSensor pressureMonitor;

    private MessageHandler handler;

    /**
     * Holds the activity through a WeakReference, so a delayed message still queued does not keep
     * a finished activity reachable; once the activity is collected, messages are dropped. what 0
     * runs showNextNotice and what 1 runs requestPermissions; any other code is ignored.
     */
    private static class MessageHandler extends Handler {
        private final WeakReference<MainActivity> activityRef;

        public MessageHandler(MainActivity activity) {
            activityRef = new WeakReference<MainActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (activityRef.get() == null) {
                return;
            }
            switch (msg.what) {
                case 0:
                    activityRef.get().showNextNotice();
                    break;
                case 1:
                    activityRef.get().requestPermissions();
                    break;
            }
        }
    }


    /**
     * Chart colors read from the current skin. initChart applies them to the axes, refreshChart
     * uses gridColor for the bars, and the ring click uses both as the run_group background.
     */
    private int axisColor;
    private int gridColor;

    /**
     * Sets only the chart's static look: no zoom or description, a bottom X axis labelled as
     * hours, one left Y axis starting at zero with two labels, and no right axis or legend. It
     * loads no data; refreshChart does that. It can run more than once, since onThemeUpdate calls
     * it again after reloading the colors. If the layout has no chart view, it does nothing.
     */
    private void initChart() {
        chart = findViewById(R.id.stepBarChart);
        if (chart==null) {
            return;
        }
        chart.setDrawBarShadow(false);
        chart.setDrawValueAboveBar(true);

        Description desc = new Description();
        desc.setText("");
        chart.setDescription(desc);

        chart.setPinchZoom(false);
        chart.setDrawGridBackground(false);
        chart.setClickable(false);
        chart.setSelected(false);
        chart.setPinchZoom(false);
        chart.setDoubleTapToZoomEnabled(false);
        chart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap rebuilds the data set rather than just redrawing, because value
                // visibility is set on the data set that refreshChart creates.
                showValues = !showValues;
                refreshChart();
            }
        });

        // XAxis
        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setTextColor(axisColor);
        xAxis.setAvoidFirstLastClipping(true);
        xAxis.setAxisLineColor(axisColor);
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // X values are hour indices 0 to 23 from refreshChart. Single digits get a leading
                // zero, so 7 becomes "07:00" and 15 becomes "15:00".
                int hour = (int) value;
                return hour < 10 ? String.format("0%1$d:00", hour) : String.format("%1$d:00", hour);
            }
        });


        IAxisValueFormatter yAxisValueFormat = new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // Zero and negative grid values get no label, so the baseline stays blank. For
                // example, 1200 becomes "1200" followed by the step unit character.
                int v = (int) value;
                return v > 0 ? v + "步" : "";
            }
        };
        // YAxis
        YAxis leftAxis = chart.getAxisLeft();
        // Two labels, not forced, so the chart picks at most two round step values for the axis.
        leftAxis.setLabelCount(2, false);
        leftAxis.setValueFormatter(yAxisValueFormat);
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        leftAxis.setDrawAxisLine(false);
        leftAxis.setTextColor(gridColor);
        leftAxis.setStartAtZero(true);
        leftAxis.setGridColor(gridColor);
        leftAxis.setXOffset(10);

        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setEnabled(false);

        Legend legend = chart.getLegend();
        legend.setEnabled(false);
    }

    /**
     * When a reward is due, the ad controller shows the exit ads instead of finish(), and login
     * is passed on as fromSettings.
     */
    private void exitOrLogin(boolean login) {
        if (AppUtils.isRewardDue()) {
            PedoApp.getInstance().getAdController().showAd(this, 1, login);
        } else {
            finish();
        }
    }

    /**
     * Truncates the float toward zero and groups its digits. refreshChart uses it for the per-hour
     * step counts above each bar, not for distances.
     */
    private String formatDistance(float value) {
        return FormatUtils.formatGroupedNumber((long) value);
    }


    // 角标显示方式
    private String formatBadge(int value) {
        // Caps the badge at three characters: 150 gives "99+" and 42 gives "42".
        if (value > 99) return "99+";
        return "" + value;
    }

    /**
     * Binds every view on the main page, wires their clicks, then builds the chart and the drawer.
     * It must run after typeface, ringView and the chart colors are set in onCreate, because the
     * labels and initChart read them. It ends by republishing today's stored weather as a
     * WeatherEvent. By then the activity is registered with EventBus and weatherText is bound, so
     * the activity's own handler fills the label.
     */
    private void initViews() {
        messageBox = findViewById(R.id.message);
        yesterdayMessageBox = findViewById(R.id.message_yesterday);
        yesterdayMessageBox.setActionListener(new ScaleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the share screen with yesterday's totals held by the box, titled with the
                // box title plus a suffix, then passes the box's medal name to Medal.add.
                DailyLog dailyLog = yesterdayMessageBox.getDailyLog();
                openShareDesign(yesterdayMessageBox.getTitle() + " 成就", dailyLog.steps, dailyLog.activedTime, dailyLog.distance, null);
                Medal.add(yesterdayMessageBox.getMedalName());
            }
        }));

        runMessageBox = findViewById(R.id.message_runmedal);
        runMessageBox.setActionListener(new ScaleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackLog log = runMessageBox.getTrackLog();
                // The share title comes from the medal matched to the run's distance, so different
                // track lengths can give different titles.
                MedalObject medal = PedoUtils.getDistanceMedal(log.distance);
                openShareDesign(medal.getText(), log.steps, log.activedTime, log.distance, null);
                Medal.add(runMessageBox.getMedalName());
            }
        }));


        TextView headerIcon = findViewById(R.id.tvMenu);


        todayLabel = findViewById(R.id.txtMain);
        todayLabel.setTypeface(typeface);
        todayLabel.setText(R.string.txt_icon_today);
        findViewById(R.id.left_menu_btn).setOnClickListener(new ScaleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawerLayout.openDrawer(Gravity.LEFT);
            }
        }));


        shareLabel = findViewById(R.id.txtShare);
        shareLabel.setTypeface(typeface);
        shareLabel.setText(R.string.txt_icon_share);
        findViewById(R.id.share_btn).setOnClickListener(new ScaleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shares today's live totals from the fields the step broadcast keeps updated; the
                // screen extra is null.
                openShareDesign("计步", steps, activeTime, distance, null);
            }
        }));

        final BoomMenuButton boomMenu = findViewById(R.id.menu_main);
        boomMenu.setButtonEnum(ButtonEnum.Ham);
        boomMenu.setPiecePlaceEnum(PiecePlaceEnum.HAM_4);
        boomMenu.setButtonPlaceEnum(ButtonPlaceEnum.HAM_4);
        // Adds one HamButton per piece of the HAM_4 layout, reading the icon, title and subtitle
        // arrays at the same index.
        for (int i = 0; i < boomMenu.getPiecePlaceEnum().pieceNumber(); i++) {
            HamButton.Builder builder = new HamButton.Builder().normalImageRes(menuIcons[i]).normalTextRes(menuTitles[i]).subNormalTextRes(menuSubtitles[i]);
            boomMenu.addBuilder(builder);
        }
        rankLabel = findViewById(R.id.txtRun);
        rankLabel.setTypeface(typeface);
        rankLabel.setText(R.string.txt_icon_exercise);

        findViewById(R.id.run_btn).setOnClickListener(new ScaleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boomMenu.boom();
            }
        }));
        boomMenu.setOnBoomListener(new OnBoomListener() {
            // Index of the tapped piece, held until the hide animation ends. -1 means nothing was
            // chosen, for example when the menu was dismissed by tapping the background.
            private int selectedPiece = -1;

            @Override
            public void onBoomDidHide() {
                // The choice recorded in onClicked is acted on only after the menu has fully
                // hidden. Resetting to -1 afterwards means a later dismissal without a tap
                // launches nothing.
                if (selectedPiece >= 0) {
                    // If the started preference is false (it defaults to true), the pedometer
                    // switch is flipped first and a toast reports it, before the tracking screen
                    // opens.
                    if (!AppUtils.getBooleanPref("started", true)) {
                        toggleSwitch();
                        PedoUtils.showToast(MainActivity.this, getText(R.string.msg_pedo_start).toString(), Toast.LENGTH_LONG);
                    }
                    Intent intent = new Intent();
                    intent.setClass(MainActivity.this, GpsActivity.class);
                    // The mode extra equals the piece index, 0 to 3; any other index leaves it
                    // unset.
                    switch (selectedPiece) {
                        case 0:
                            intent.putExtra("mode", 0);
                            break;
                        case 1:
                            intent.putExtra("mode", 1);
                            break;
                        case 2:
                            intent.putExtra("mode", 2);
                            break;
                        case 3:
                            intent.putExtra("mode", 3);
                            break;
                    }
                    // Piece 3 needs Bluetooth LE. Without it a toast is shown instead of starting
                    // the activity, while pieces 0 to 2 always start.
                    if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE) && selectedPiece == 3) {
                        PedoUtils.showToast(MainActivity.this, "对不起！您的系统不支持蓝牙4.0,无法使用该功能。", Toast.LENGTH_SHORT);
                    } else {
                        startActivity(intent);
                        overridePendingTransition(R.anim.bottom_left, R.anim.bottom_right);
                    }
                }
                selectedPiece = -1;
            }

            @Override
            public void onBackgroundClick() {

            }

            @Override
            public void onBoomWillHide() {

            }

            @Override
            public void onBoomWillShow() {

            }

            @Override
            public void onBoomDidShow() {

            }

            @Override
            public void onClicked(int i, BoomButton button) {
                // Only records the choice; the launch happens in onBoomDidHide.
                selectedPiece = i;
            }
        });

        settingLabel = findViewById(R.id.txtSetting);
        settingLabel.setTypeface(typeface);
        settingLabel.setText(R.string.txt_icon_setting);
        findViewById(R.id.setting_btn).setOnClickListener(new ScaleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a valid session, the login screen opens with from=1. When that login
                // succeeds, the LogonEvent handler sees from==1 and opens CityLightActivity, so
                // this button leads to the same screen either way.
                if (!PedoUtils.getQqAuth().isSessionValid()) {
                    Intent intent = new Intent();
                    intent.putExtra("autoclose", true);
                    intent.putExtra("msg", "点亮需要登录");
                    intent.putExtra("from", 1);
                    intent.setClass(MainActivity.this, SocialLoginActivity.class);
                    startActivity(intent);
                } else {
                    openCityLight();
                }
            }
        }));

        yesterdayText = findViewById(R.id.txt_not_min);
        yesterdayText.setOnClickListener(new ScaleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(MainActivity.this, HistoryActivity.class);
                // Yesterday's date in yyyyMMdd form, the same format refreshChart uses to look up
                // log_date.
                intent.putExtra("date", DateUtils.format(DateUtils.yesterday(), "yyyyMMdd"));
                intent.putExtra("page", 1);
                startActivity(intent);
            }
        }));

        maxStepText = findViewById(R.id.txt_not_max);

        weatherText = findViewById(R.id.txtWeather);
        weatherText.setTypeface(PedoUtils.getIconTypeface());

        locationText = findViewById(R.id.txt_not_location);
        locationText.setTypeface(PedoUtils.getIconTypeface());
        // Placeholder text until a LocationEvent with a known city replaces it. Tapping asks the
        // app for a fresh location.
        locationText.setText("未定位 " + getResources().getString(R.string.txt_icon_more));
        locationText.setOnClickListener(new ScaleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PedoApp.getInstance().requestLocation();
            }
        }));

        helpLabel = findViewById(R.id.txtSwitchDesc);
        helpLabel.setTypeface(typeface);
        helpLabel.setText(R.string.txt_icon_help);
        helpLabel.setOnClickListener(new ScaleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This label doubles as the switch. Its text is changed by updateSwitchState when
                // the switch broadcast arrives, not by the tap itself.
                toggleSwitch();
            }
        }));


        TextView bioClockIcon = findViewById(R.id.txtRank);
        rankText = findViewById(R.id.txtRankValue);
        rankText.setTypeface(typeface);
        rankText.setText(R.string.txt_icon_stop);

        TextView distanceUnitText = findViewById(R.id.txtDistanceUnit);
        bmiText = findViewById(R.id.txtEnergyValue);
        bmiText.setTypeface(typeface);
        bmiText.setText(R.string.txt_icon_work);

        heartText = findViewById(R.id.txtHeartRate);
        heartText.setTypeface(typeface);
        heartText.setText(R.string.txt_icon_heart);

        sleepText = findViewById(R.id.txtSleep);
        sleepText.setTypeface(typeface);
        sleepText.setText(R.string.txt_icon_sleep);

        waterText = findViewById(R.id.txtWater);
        waterText.setTypeface(typeface);
        waterText.setText(R.string.txt_icon_water);

        altitudeIcon = findViewById(R.id.txtAltitude);
        altitudeIcon.setTypeface(PedoUtils.getIconTypeface());
        pressureLabel = findViewById(R.id.txtAltitudeLabel);
        altitudeText = findViewById(R.id.txtAltitudeValue);
        timeText = findViewById(R.id.txtTime);
        distanceText = findViewById(R.id.txtDistance);
        calorieText = findViewById(R.id.txtCalorie);
        frequencyText = findViewById(R.id.txtFrequency);
        speedText = findViewById(R.id.txtSpeed);

        // Chart setup relies on axisColor and gridColor, which onCreate has already read.
        initChart();
        initDrawerMenu(typeface);

        // If weather for today is stored, it is republished so the label and its tap message are
        // filled at startup. Null icon or temperature fields become empty strings.
        Weather weather = Weather.today();
        if (weather != null) {
            EventBus.getDefault().post(new WeatherEvent(FormatUtils.nullToEmpty(weather.icon) + " " + FormatUtils.nullToEmpty(weather.temperature), weather.buildMsg(), weather.city));
        }
    }

    /**
     * Builds the exit dialog that onBackPressed displays, without showing it. The first listener
     * exits through exitOrLogin(false). The exception is when the Task row with key 0 exists and
     * is not closed: a second dialog then offers the help page first. The second listener stops
     * PedoService, removes the startFlag preference and calls exitOrLogin(true).
     */
    private void initExitDialog() {
        final DialogVariable dv = new DialogVariable();
        dv.msgRes = R.string.msg_choice_exit;
        dv.cancelTxt = R.string.txt_btn_later;
        dv.okTxt = R.string.txt_btn_ok;
        dv.cancelIcon = R.string.txt_icon_close;
        dv.okIcon = R.string.txt_icon_ok;
        dv.cancelAble = true;
        dv.autoShow = false;


        exitDialog = AppUtils.buildDialog(this, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Task key 0 is looked up on every confirm; if no row exists, the exit goes ahead
                // directly.
                final Task dialogTask = new Select().from(Task.class).where("key=?", 0).executeSingle();
                if (dialogTask != null && !dialogTask.closed) {
                    DialogVariable dv2 = new DialogVariable();
                    dv2.msgRes = R.string.msg_can_inform;
                    dv2.okIcon = R.string.txt_icon_useful;
                    dv2.okTxt = R.string.txt_btn_good;
                    dv2.cancelTxt = R.string.txt_btn_no_problem;
                    dv2.cancelIcon = R.string.txt_icon_ok;
                    AppUtils.buildDialog(MainActivity.this, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The task is marked closed before it is saved, so once the save
                            // succeeds this help offer no longer appears on later exits.
                            dialogTask.closed = true;
                            SqlColumnMigrator.saveWithRetry(dialogTask, 0);
                            Intent intent = new Intent();
                            intent.setClass(MainActivity.this, HelpActivity.class);
                            startActivity(intent);
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            exitOrLogin(false);
                        }
                    }, dv2);
                } else {
                    exitOrLogin(false);
                }
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent();
                intent.setClass(MainActivity.this, PedoService.class);
                stopService(intent);
                AppUtils.removePref("startFlag");
                exitOrLogin(true);
            }
        }, dv);
    }

    /**
     * Sets up the side drawer: the user header, the icon labels and the panel clicks. If the
     * session is valid at startup, the header shows the stored photo, the sync controller starts
     * and a logon analytics event is sent. Otherwise the header keeps its layout defaults until a
     * LogonEvent arrives.
     */
    private void initDrawerMenu(Typeface typeface) {
        TextView iconDrawer = findViewById(R.id.left_menu_icon);
        iconDrawer.setTypeface(PedoUtils.getIconTypeface());

        if (PedoUtils.getQqAuth().isSessionValid()) {
            SettingExtraData settingExtraData = Setting.getInstance(false).getExtraData2();
            SimpleDraweeView photoView = findViewById(R.id.user_photo);
            photoView.setImageURI(settingExtraData.getPhoto());

            TextView nickNameView = findViewById(R.id.user_nickname);
            nickNameView.setText(R.string.txt_nick_name);

            PedoApp.getInstance().getSyncController().start();
            MobclickAgent.onEvent(this, "logon");
        }

        // The header always opens the login screen without a from extra. A login started here
        // therefore does not continue to the city-light screen.
        findViewById(R.id.user_photo_panel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(MainActivity.this, SocialLoginActivity.class);
                startActivity(intent);
            }
        });

        final TextView txtMore = findViewById(R.id.txtMore);
        txtMore.setTypeface(typeface);
        txtMore.setText(R.string.txt_icon_arrow_right);

        TextView txtHistory = findViewById(R.id.txtHistory);
        txtHistory.setTypeface(typeface);
        txtHistory.setText(R.string.iconfont_setting);

        final TextView txtWall = findViewById(R.id.txtWall);
        txtWall.setTypeface(typeface);
        txtWall.setText(R.string.txt_icon_alights);

        final TextView txtNotification = findViewById(R.id.txtNotification);
        txtNotification.setTypeface(typeface);
        txtNotification.setText(R.string.txt_icon_notifications);

        TextView txtSignature = findViewById(R.id.txtSignature);
        txtSignature.setTypeface(typeface);
        TextView txtQuit = findViewById(R.id.txtQuit);
        txtQuit.setTypeface(typeface);
        TextView txtSkin = findViewById(R.id.txtSkin);
        txtSkin.setTypeface(typeface);

        findViewById(R.id.panel_history).setOnClickListener(new ScaleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(MainActivity.this, HistoryActivity.class);
                startActivity(intent);
            }
        }));

        findViewById(R.id.panel_notification).setOnClickListener(new ScaleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(MainActivity.this, NotifyActivity.class);
                startActivity(intent);
            }
        }));

        findViewById(R.id.panel_setting).setOnClickListener(new ScaleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(MainActivity.this, SettingActivity.class);
                startActivity(intent);
            }
        }));

        findViewById(R.id.panel_skin).setOnClickListener(new ScaleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                Intent intent = new Intent();
                intent.setClass(MainActivity.this, SkinManagerActivity.class);
                startActivity(intent);
            }
        }));

        findViewById(R.id.panel_tool).setOnClickListener(new ScaleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                Intent intent = new Intent();
                intent.setClass(MainActivity.this, CommonToolActivity.class);
                startActivity(intent);
            }
        }));

        findViewById(R.id.panel_wall).setOnClickListener(new ScaleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                Intent intent = new Intent();
                intent.setClass(MainActivity.this, WallActivity.class);
                startActivity(intent);
            }
        }));

        findViewById(R.id.panel_quit).setOnClickListener(new ScaleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                // The drawer closes before the confirm dialog appears. Only the confirm listener
                // is supplied, and it calls AppUtils.clearActivity.
                drawerLayout.closeDrawer(Gravity.LEFT);
                final DialogVariable dv = new DialogVariable();
                dv.msgRes = R.string.msg_quit_login;
                AppUtils.buildDialog(MainActivity.this, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AppUtils.clearActivity(MainActivity.this);
                    }
                }, null, dv);
            }
        }));

    }

    /**
     * Shows the next pending reminder, never more than one card at once: it returns early while
     * any of the three message boxes is visible. Each card's close listener marks the task
     * selected and calls this method again, so the queue is walked one task per close. The card
     * layout is chosen by task priority, and for most cards closing with a true flag also
     * dispatches the task's stop. When nothing is left, a tooltip over the ring is scheduled
     * instead.
     */
    private void showNextNotice() {
        if (messageBox.getVisibility() == View.VISIBLE || yesterdayMessageBox.getVisibility() == View.VISIBLE || runMessageBox.getVisibility() == View.VISIBLE) {
            return;
        }

        // Clears what the previous card left on the shared messageBox, since most cases below
        // reuse it.
        messageBox.reset();
        final PendingTask task = PedoApp.getInstance().getReminderController().pollReminder();

        // A polled task that is already selected is treated the same as an empty queue.
        if (task == null || task.isSelected()) {
            // The tooltip is rescheduled on every empty poll until the ring has been tapped once,
            // which sets showReversed to true.
            if (!AppUtils.getBooleanPref("showReversed", false)) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Screen coordinates are read inside the runnable three seconds later,
                            // when the ring has been laid out; the tooltip is anchored at the
                            // ring's center. Any exception, for example when the window is gone,
                            // is swallowed and no tooltip appears.
                            View view = MainActivity.this.ringView;
                            int[] location = new int[2];
                            view.getLocationOnScreen(location);
                            Tooltip.Builder toolTipBuilder = new Tooltip
                                    .Builder(101)
                                    .anchor(new Point(location[0] + view.getWidth() / 2, location[1] + view.getHeight() / 2), Tooltip.Gravity.BOTTOM)
                                    .closePolicy(new Tooltip.ClosePolicy()
                                            .insidePolicy(true, false)
                                            .outsidePolicy(true, false), 4000)
                                    .activateDelay(800)
                                    .showDelay(100)
                                    .text(getResources().getString(R.string.msg_tip_animating))
                                    .maxWidth(500)
                                    .withArrow(true)
                                    .withOverlay(true)
                                    .withStyleId(R.style.ToolTipThemeOverlaySelect)
                                    .floatingAnimation(Tooltip.AnimationBuilder.DEFAULT)
                                    .build();
                            Tooltip.make(MainActivity.this, toolTipBuilder).show();
                        } catch (Exception ex) {

                        }
                    }
                }, 3000);
            }
            return;
        }

        // each pending task type is shown in its own way
        switch (task.getPriority()) {
            // Priorities 0 and 4 share one card. Its action dismisses it, dispatches stop and
            // opens the help screen.
            case 0:
            case 4:
                messageBox.setTitle("重要提示");
                messageBox.setGoVisible(View.VISIBLE);
                messageBox.showSubtitle(R.string.iconfont_setting, R.string.txt_btn_good);
                messageBox.setText(task.getName());
                messageBox.setMsgTextSize(R.dimen.message_font_size_small);
                messageBox.setOnCloseListener(new WbMessageBox.OnCloseListener() {
                    @Override
                    public void onClose(boolean yesOrNot) {
                        task.setSelected(true);
                        if (yesOrNot) {
                            task.dispatchStop();
                        }
                        showNextNotice();
                    }
                });
                messageBox.setActionListener(new ScaleClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        messageBox.dismiss();
                        task.dispatchStop();
                        Intent intent = new Intent();
                        intent.setClass(MainActivity.this, HelpActivity.class);
                        startActivity(intent);
                    }
                }));
                messageBox.show();
                task.dispatchStart();
                break;
            // Priority 1 uses a choice dialog instead of a card. The task is marked selected at
            // once, and nothing here calls showNextNotice again, so the queue resumes only on a
            // later call.
            case 1:
                task.dispatchStart();
                task.setSelected(true);
                PedoUtils.showChoiceDialog(MainActivity.this, task);
                break;
            // Weather push card: the go button is hidden and the action only dismisses it. Closing
            // with a true flag dispatches stop.
            case 2:
                messageBox.setTitleAndContent(R.string.txt_svr_content, "运动天气推送");
                messageBox.setGoVisible(View.INVISIBLE);
                messageBox.showSubtitle(R.string.txt_icon_happy, R.string.txt_action_light_up);
                messageBox.setText(task.getName());
                messageBox.setMsgTextSize(R.dimen.message_font_size_small);
                messageBox.setOnCloseListener(new WbMessageBox.OnCloseListener() {
                    @Override
                    public void onClose(boolean yesOrNot) {
                        task.setSelected(true);
                        if (yesOrNot) {
                            task.dispatchStop();
                        }
                        showNextNotice();
                    }
                });
                messageBox.setActionListener(new ScaleClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        messageBox.dismiss();
                    }
                }));
                task.dispatchStart();
                messageBox.show();
                break;
            // Yesterday's achievement box. Its share action was wired once in initViews, so only
            // the close behaviour is set here.
            case 6:
                yesterdayMessageBox.setTitleAndContent(R.string.txt_icon_alert, "昨日成就");
                yesterdayMessageBox.setOnCloseListener(new WbMessageBox.OnCloseListener() {
                    @Override
                    public void onClose(boolean yesOrNot) {
                        task.setSelected(true);
                        if (yesOrNot) {
                            task.dispatchStop();
                        }
                        showNextNotice();
                    }
                });
                task.dispatchStart();
                yesterdayMessageBox.show();
                break;
            // The task tag must be the run's TrackLog, because the cast throws for any other type.
            // Closing this card never dispatches stop, whatever the flag.
            case 7:
                runMessageBox.setTitleAndContent(R.string.txt_icon_alert, "获得跑步勋章");
                runMessageBox.setOnCloseListener(new WbMessageBox.OnCloseListener() {
                    @Override
                    public void onClose(boolean yesOrNot) {
                        task.setSelected(true);
                        showNextNotice();
                    }
                });
                task.dispatchStart();
                runMessageBox.setTraceLog((TrackLog) task.getTag());
                runMessageBox.show();
                break;
            case 8: {
                // Weight reminder based on the newest WeightLog ordered by create_at. With no log,
                // the empty-history text is shown. Otherwise the card appears only when at least 7
                // days have passed: a last entry 10 days ago puts 10 into the message, while 3
                // days shows nothing.
                WeightLog weightLog = new Select().from(WeightLog.class).orderBy("create_at desc").executeSingle();
                messageBox.setTitle("微提示");
                messageBox.showSubtitle(R.string.txt_icon_log, R.string.txt_btn_record_weight);
                messageBox.setMsgTextSize(R.dimen.message_font_size_small);
                if (weightLog == null) {
                    messageBox.setText(getString(R.string.msg_medal_summery_empty));
                    messageBox.setOnCloseListener(new WbMessageBox.OnCloseListener() {
                        @Override
                        public void onClose(boolean yesOrNot) {
                            task.setSelected(true);
                            showNextNotice();
                        }
                    });
                    messageBox.show();
                } else {
                    int days = DateUtils.daysBetween(weightLog.createAt, DateUtils.now().getTime());
                    if (days >= 7) {
                        messageBox.setText(String.format(getString(R.string.msg_medal_summery), days));
                        messageBox.setOnCloseListener(new WbMessageBox.OnCloseListener() {
                            @Override
                            public void onClose(boolean yesOrNot) {
                                task.setSelected(true);
                                showNextNotice();
                            }
                        });
                        messageBox.show();
                    }
                }
                // A plain listener, not wrapped in ScaleClickListener like the other cards. It
                // opens settings and then dismisses the card.
                messageBox.setActionListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(MainActivity.this, SettingActivity.class);
                        startActivity(intent);
                        messageBox.dismiss();
                    }
                });
                task.dispatchStart();
                break;
            }
            // Skin suggestion: the action opens the skin manager and dispatches stop.
            case 9:
                messageBox.setTitle("微提示");
                messageBox.setGoVisible(View.VISIBLE);
                messageBox.showSubtitle(R.string.iconfont_setting, R.string.txt_btn_good);
                messageBox.setText(getResources().getString(R.string.tip_try_skin));
                messageBox.setOnCloseListener(new WbMessageBox.OnCloseListener() {
                    @Override
                    public void onClose(boolean yesOrNot) {
                        task.setSelected(true);
                        if (yesOrNot) {
                            task.dispatchStop();
                        }
                        showNextNotice();
                    }
                });
                messageBox.setActionListener(new ScaleClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(MainActivity.this, SkinManagerActivity.class);
                        startActivity(intent);
                        task.dispatchStop();
                        messageBox.dismiss();
                    }
                }));
                task.dispatchStart();
                messageBox.show();
                break;
            case 10: {
                // The task tag must be a Gson JsonObject. ver fills the message and may be absent,
                // in which case an empty string is used. On action, pkg opens the market page and
                // takes precedence over url, which goes to PedoUtils.openUrl; with neither key,
                // the card just closes.
                final JsonObject object = (JsonObject) task.getTag();
                messageBox.setTitle("更新提示");
                messageBox.setGoVisible(View.VISIBLE);
                messageBox.setCheckboxVisible(View.INVISIBLE);
                messageBox.showSubtitle(R.string.iconfont_setting, R.string.txt_btn_good);
                String ver = "";
                if (object.get("ver") != null) {
                    ver = object.get("ver").getAsString();
                }
                messageBox.setText(String.format(getResources().getString(R.string.message_yes_update), ver));
                messageBox.showSubtitle(R.string.txt_icon_update, R.string.txt_action_update_now);
                messageBox.setOnCloseListener(new WbMessageBox.OnCloseListener() {
                    @Override
                    public void onClose(boolean yesOrNot) {
                        task.setSelected(true);
                        showNextNotice();
                    }
                });
                messageBox.setActionListener(new ScaleClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (object.get("pkg") != null) {
                            MarketUtils.openMarketPage(MainActivity.this, getPackageName(), object.get("pkg").getAsString(), "details");
                        } else if (object.get("url") != null) {
                            PedoUtils.openUrl(MainActivity.this, object.get("url").getAsString());
                        }
                        messageBox.dismiss();
                    }
                }));
                task.dispatchStart();
                messageBox.show();
                break;
            }
            // Same flow as priorities 0 and 4, but using the task name, hiding the checkbox and
            // starting the box's countdown once it is visible.
            case 11:
                messageBox.setTitle("微提示");
                messageBox.setText(task.getName());
                messageBox.setGoVisible(View.VISIBLE);
                messageBox.setCheckboxVisible(View.INVISIBLE);
                messageBox.showSubtitle(R.string.iconfont_setting, R.string.txt_btn_good);
                messageBox.setMsgTextSize(R.dimen.message_font_size_small);
                messageBox.setOnCloseListener(new WbMessageBox.OnCloseListener() {
                    @Override
                    public void onClose(boolean yesOrNot) {
                        task.setSelected(true);
                        if (yesOrNot) {
                            task.dispatchStop();
                        }
                        showNextNotice();
                    }
                });
                messageBox.setActionListener(new ScaleClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        messageBox.dismiss();
                        task.dispatchStop();
                        Intent intent = new Intent();
                        intent.setClass(MainActivity.this, HelpActivity.class);
                        startActivity(intent);
                    }
                }));
                messageBox.show();
                messageBox.startCountdown(10);
                task.dispatchStart();
                break;
            // Privacy notice: the checkbox is shown already checked, and the action opens the
            // agreement screen.
            case 12:
                messageBox.setTitle("微提示");
                messageBox.setText(getString(R.string.str_privacy_tip));
                messageBox.setGoVisible(View.VISIBLE);
                messageBox.setCheckboxVisible(View.VISIBLE);
                messageBox.setChecked(true);
                messageBox.showSubtitle(R.string.iconfont_about, R.string.string_read);
                messageBox.setMsgTextSize(R.dimen.message_font_size_small);
                messageBox.setOnCloseListener(new WbMessageBox.OnCloseListener() {
                    @Override
                    public void onClose(boolean yesOrNot) {
                        task.setSelected(true);
                        if (yesOrNot) {
                            task.dispatchStop();
                        }
                        showNextNotice();
                    }
                });
                messageBox.setActionListener(new ScaleClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        messageBox.dismiss();
                        task.dispatchStop();
                        Intent intent = new Intent();
                        intent.setClass(MainActivity.this, AgreementActivity.class);
                        startActivity(intent);
                    }
                }));
                messageBox.show();
                task.dispatchStart();
                break;
            // Auto-start guidance: the text appends device-specific steps from the PhoneAdapter,
            // and the action opens that device's auto-start page through a new adapter.
            case 14: {
                PhoneAdapter phone = PhoneFactory.createPhone(this);
                messageBox.setTitle("微提示");
                messageBox.setText(getString(R.string.msg_autostart_content) + "，页面打开后，请选择：\n" + phone.getAutoStartTip());
                messageBox.setGoVisible(View.VISIBLE);
                messageBox.setCheckboxVisible(View.GONE);
                messageBox.setChecked(true);
                messageBox.showSubtitle(R.string.iconfont_setting, R.string.txt_action_i_known);
                messageBox.setMsgTextSize(R.dimen.message_font_size_small);
                messageBox.setOnCloseListener(new WbMessageBox.OnCloseListener() {
                    @Override
                    public void onClose(boolean yesOrNot) {
                        task.setSelected(true);
                        if (yesOrNot) {
                            task.dispatchStop();
                        }
                        showNextNotice();
                    }
                });
                messageBox.setActionListener(new ScaleClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        messageBox.dismiss();
                        task.dispatchStop();
                        PhoneFactory.createPhone(MainActivity.this).openAutoStartPage();
                    }
                }));
                messageBox.show();
                task.dispatchStart();
                break;
            }
            // Backup reminder: the action opens settings with page 2.
            case 15:
                messageBox.setTitle("微提示");
                messageBox.setText(getString(R.string.str_backup_reminder));
                messageBox.setGoVisible(View.VISIBLE);
                messageBox.setCheckboxVisible(View.GONE);
                messageBox.setChecked(true);
                messageBox.showSubtitle(R.string.iconfont_upload, R.string.string_to_backup);
                messageBox.setMsgTextSize(R.dimen.message_font_size_small);
                messageBox.setOnCloseListener(new WbMessageBox.OnCloseListener() {
                    @Override
                    public void onClose(boolean yesOrNot) {
                        task.setSelected(true);
                        if (yesOrNot) {
                            task.dispatchStop();
                        }
                        showNextNotice();
                    }
                });
                messageBox.setActionListener(new ScaleClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        messageBox.dismiss();
                        task.dispatchStop();
                        Intent intent = new Intent();
                        intent.putExtra("page", 2);
                        intent.setClass(MainActivity.this, SettingActivity.class);
                        startActivity(intent);
                    }
                }));
                messageBox.show();
                task.dispatchStart();
                break;
            // Free-text message queued by the MsgEvent handler. The action only dismisses the card
            // and dispatches stop.
            case 16:
                messageBox.setTitle("微提示");
                messageBox.setText(task.getName());
                messageBox.setGoVisible(View.INVISIBLE);
                messageBox.setCheckboxVisible(View.GONE);
                messageBox.setChecked(true);
                messageBox.showSubtitle(R.string.ev_like, R.string.txt_action_light_up);
                messageBox.setMsgTextSize(R.dimen.message_font_size_small);
                messageBox.setOnCloseListener(new WbMessageBox.OnCloseListener() {
                    @Override
                    public void onClose(boolean yesOrNot) {
                        task.setSelected(true);
                        if (yesOrNot) {
                            task.dispatchStop();
                        }
                        showNextNotice();
                    }
                });
                messageBox.setActionListener(new ScaleClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        messageBox.dismiss();
                        task.dispatchStop();
                    }
                }));
                messageBox.show();
                task.dispatchStart();
                break;
            // Priorities without a case, such as 3, 5 or 13, show nothing and do not poll again.
            default:
                break;
        }
    }

    /**
     * Rebuilds the chart data from today's DailyLog, matched on log_date in yyyyMMdd form. It
     * always produces 24 bars, for hours 0 to 23. Each bar takes the steps of the first HourLog
     * whose hour parses to that index, so missing hours, or a missing daily log, give 0.
     * HourLog.hour must be a decimal string, since Integer.parseInt throws otherwise. Callers are
     * onStart, onThemeUpdate, a chart tap and broadcasts flagged chartRedraw.
     */
    private void refreshChart() {
        // The chart is looked up again, and the method does nothing on a layout without one.
        chart = findViewById(R.id.stepBarChart);
        if (chart == null) {
            return;
        }
        String today = new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis()));
        DailyLog log = new Select().from(DailyLog.class).where("log_date=?", today).executeSingle();
        List<HourLog> hourLogs = new ArrayList<>();
        if (log != null) {
            hourLogs = log.hourLogs();
        }
        ArrayList<BarEntry> entries = new ArrayList<>();
        for (int hour = 0; hour < 24; hour++) {
            long hourSteps = 0;
            for (HourLog hourLog : hourLogs) {
                // For each hour, the inner scan stops at the first match, so with a duplicate hour
                // the earlier entry wins.
                if (Integer.parseInt(hourLog.hour) == hour) {
                    hourSteps = hourLog.steps;
                    break;
                }
            }
            // Each bar is a stacked entry with a single value, the step count for that hour.
            entries.add(new BarEntry(hour, new float[]{hourSteps}));
        }
        List<IBarDataSet> dataSets = new ArrayList<>();
        BarDataSet dataSet = new BarDataSet(entries, "");
        // Bars use gridColor, which onThemeUpdate reloads before calling this method.
        dataSet.setColors(new int[]{gridColor});
        dataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        dataSet.setDrawValues(showValues);
        dataSets.add(dataSet);

        BarData data = new BarData(dataSets);
        data.setValueTextSize(8f);
        data.setValueTextColor(SkinManager.getInstance().getColor(R.color.content_color));
        // Bar width is a fraction of one x unit, leaving a gap between neighbouring hours.
        data.setBarWidth(0.382f);
        data.setValueFormatter(new IValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                // Hours with zero steps get no label, so only active hours are numbered when
                // values are shown. For example, 1234.0 is shown as the grouped form of 1234.
                return (int) value == 0 ? "" : formatDistance(value);
            }
        });
        chart.setData(data);
        chart.invalidate();
        chart.animateY(600);
    }

    /**
     * Every share entry point in this class goes through here, and all of them pass null for
     * screen. time uses the same unit as activeTime.
     */
    private void openShareDesign(String title, int steps, long time, double distance, String screen) {
        Intent intent = new Intent();
        intent.putExtra("title", title);
        intent.putExtra("steps", steps);
        intent.putExtra("time", time);
        intent.putExtra("distance", distance);
        intent.putExtra("screen", screen);
        intent.setClass(this, ShareDesignActivity.class);
        startActivity(intent);
    }

    /**
     * Collects every missing runtime permission: fine and coarse location as a pair, then external
     * storage, then phone state, adding one explanation paragraph per missing group. If everything
     * is granted, it asks the app for a location at once. Otherwise a single-button dialog lists
     * the reasons and, on confirm, requests the missing permissions with code 10, which
     * onRequestPermissionsResult matches. It runs from MessageHandler 100 ms after onCreate.
     */
    private void requestPermissions() {
        StringBuilder stringBuilder = new StringBuilder();
        final List<String> permissions = new ArrayList<String>();
        boolean locationGranted = PedoUtils.hasPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION});
        // ok starts from the location result and is cleared by each later missing group.
        boolean ok = locationGranted;
        if (!locationGranted) {
            permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
            permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            stringBuilder.append(getString(R.string.permission_error_location) + "\n\n");
        }
        if (!PedoUtils.hasPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            stringBuilder.append(getString(R.string.permission_error_storage) + "\n\n");
            ok = false;
        }
        if (!PedoUtils.hasPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE})) {
            permissions.add(Manifest.permission.READ_PHONE_STATE);
            stringBuilder.append(getString(R.string.permission_error_phone) + "\n\n");
            ok = false;
        }
        if (!ok) {
            stringBuilder.append(getString(R.string.permission_error_content));
            DialogVariable dv = new DialogVariable();
            dv.cancelBtnVisible = View.GONE;
            dv.msgStr = stringBuilder.toString();
            dv.okTxt = R.string.txt_btn_ok_want;
            dv.title = R.string.permission_error_title;
            AppUtils.buildDialog(this, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The list is final so this listener can turn it into the array passed to
                        // the system request.
                        ActivityCompat.requestPermissions(MainActivity.this, permissions.toArray(new String[permissions.size()]), 10);
                    }
                }, null, dv);
        } else {
            PedoApp.getInstance().requestLocation();
        }
    }


    private void openCityLight() {
        Intent intent = new Intent();
        intent.setClass(MainActivity.this, CityLightActivity.class);
        startActivity(intent);
    }

    /**
     * Flips the local state and broadcasts it. The on-screen label is not changed here;
     * updateSwitchState is called only from switchReceiver.
     */
    private void toggleSwitch() {
        switchOn = !switchOn;
        PedoUtils.broadcastSwitch(this, switchOn);
    }


    /**
     * Writes the derived stats from the fields last set by onStart or the step broadcast, skipping
     * any views that are missing. activeTime is in milliseconds, so 3725000 is formatted as 3725
     * seconds in h:m:s. A distance below 1000 selects the meter unit, otherwise the km unit.
     */
    private void refreshStats() {
        setTextSafe(timeText, FormatUtils.formatTimeHms(activeTime / 1000));
        setTextSafe(distanceText, FormatUtils.formatDecimal(distance));
        String unit = getString(distance < 1000 ? R.string.txt_unit_m : R.string.txt_unit_km);
        setTextById(R.id.txtDistanceUnit, String.format(getString(R.string.fmt_walking_distance), unit));
        setTextSafe(calorieText, String.format(getString(R.string.fmt_calorie), FormatUtils.formatCalorie(this, calorie)));
        setTextSafe(frequencyText, String.format(getString(R.string.fmt_frequency), stepFrequency));
        setTextSafe(speedText, String.format(getString(R.string.fmt_speed), FormatUtils.formatMinutesSeconds(speed)));

        int walkingPercent = 0;
        int runingPercent = 0;
        if (steps > 0) {
            // The walking share is rounded up and running takes the remainder, so the two always
            // sum to 100. For example, 333 walking steps out of 1000 gives 33.3, ceiled to 34
            // walking and 66 running. With zero steps both stay 0 and no division happens.
            walkingPercent = (int) Math.ceil(walkSteps / (1.0f * steps) * 100);
            runingPercent = 100 - walkingPercent;
        }
        setTextById(R.id.txtWalking, String.format(getString(R.string.fmt_walking), walkingPercent));
        setTextById(R.id.txtRunning, String.format(getString(R.string.fmt_running), runingPercent));

        // Running steps are total steps minus walking steps.
        ringView.setRunStep(steps - walkSteps);
    }

    /**
     * Off shows the resume text and the phone tip; on restores the help icon and hides the tip. If
     * the label is absent, nothing changes.
     */
    private void updateSwitchState(boolean on) {
        TextView v = findViewById(R.id.txtSwitchDesc);
        if (v != null) {
            if (!on) {
                v.setText(R.string.txt_go_on);
                findViewById(R.id.phone_tip).setVisibility(View.VISIBLE);

            } else {
                v.setText(R.string.txt_icon_help);
                findViewById(R.id.phone_tip).setVisibility(View.INVISIBLE);
            }
        }
    }


    /**
     * A gain of under 10 steps, or any drop, sets the step value directly; larger jumps go through
     * setRingAngle. For example, with the ring at 990, steps 995 is set directly, while steps 1500
     * takes the setRingAngle path.
     */
    private void updateRingStep() {
        int current = ringView.getCurrentStep();
        if (steps - current < 10) {
            ringView.setCurrentStep(steps);
        } else {
            ringView.setRingAngle(steps);
        }
    }

    /**
     * Null-tolerant setter, so stats code works on layouts that lack some of these views.
     */
    private void setTextById(int id, String text) {
        TextView v = findViewById(id);
        if (v != null) {
            v.setText(text);
        }
    }

    private void setTextSafe(TextView v, String text) {
        if (v != null) {
            v.setText(text);
        }
    }


    /**
     * Called when the skin changes. It reloads the chart colors, reapplies them to the axes, and
     * rebuilds the data so the bars use the new gridColor.
     */
    @Override
    public void onThemeUpdate() {
        super.onThemeUpdate();
        this.axisColor = SkinManager.getInstance().getColor(R.color.skin_group_start_text_color);
        this.gridColor = SkinManager.getInstance().getColor(R.color.skin_start_text_color);
        SkinManager.getInstance().getColor(R.color.skin_group_end_text_color);
        initChart();
        refreshChart();
    }

    /**
     * Applies skin colors to the custom views and registers two views with the skin library, so
     * their oval backgrounds follow later skin changes. onCreate calls it once, after initViews.
     */
    public void applySkin() {
        messageBox.applyActivitySkin(this);
        ringView.applySkinColors(this);
        runMessageBox.applyActivitySkin(this);
        yesterdayMessageBox.applyActivitySkin(this);

        dynamicAddView(findViewById(R.id.lbRunPercent), "OvalBackgroundAttr", R.color.ring_run_color);
        dynamicAddView(findViewById(R.id.run_group), "OvalBackgroundAttr", R.color.skin_start_text_color);
    }

    /**
     * Back first closes an open drawer. Otherwise it shows the prebuilt exit dialog and sets the
     * window animation after show.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerVisible(Gravity.LEFT)) {
            drawerLayout.closeDrawer(Gravity.LEFT);
        } else {
            if (exitDialog != null) {

                exitDialog.show();
                exitDialog.getWindow().setWindowAnimations(R.style.exit_dialog_animstyle);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order below matters. Fresco is initialized before setContentView inflates the drawee
        // avatar view. EventBus registration comes before initViews, so the WeatherEvent posted
        // there is received. The handler is created here before onStart posts to it.
        super.onCreate(savedInstanceState);
        // Initialize Fresco only if not already initialized
        if (!Fresco.hasBeenInitialized()) {
            PedoApp.getInstance().initFresco();
        }

        setContentView(R.layout.app_bar_main);
        // Stays registered for the activity's whole life; onDestroy unregisters it.
        EventBus.getDefault().register(this);
        this.drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        this.typeface = PedoUtils.getIconTypeface();
        this.ringView = (ComplexRingView) findViewById(R.id.stepRingView);


        // The chart colors must be read before initViews, because initChart applies them to the
        // axes. onThemeUpdate reloads them the same way.
        this.axisColor = SkinManager.getInstance().getColor(R.color.skin_group_start_text_color);
        this.gridColor = SkinManager.getInstance().getColor(R.color.skin_start_text_color);
        SkinManager.getInstance().getColor(R.color.skin_group_end_text_color);

        ringView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // One tap permanently stops the empty-queue tooltip in showNextNotice. Each tap
                // sets the reversed state from whether the ring is animating, and run_group takes
                // axisColor while the ring animates and gridColor otherwise.
                AppUtils.setBooleanPref("showReversed", true);
                ringView.setReversed(!ringView.isRingAnimating());
                findViewById(R.id.run_group).setBackground(PedoUtils.solidDrawable(ringView.isRingAnimating() ? axisColor : gridColor));
            }
        });

        initViews();

        applySkin();

        // Keeps switchOn and the label in step with switch broadcasts. A missing act extra counts
        // as on (1); any other value counts as off.
        this.switchReceiver = new SwitchReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("mobi.ixvaren.app.pedometer.SWITCH_ACTION")) {
                    int act = intent.getIntExtra("act", 1);
                    switchOn = (act == 1);
                    updateSwitchState(switchOn);
                }
            }
        };
        IntentFilter filterSwitch = new IntentFilter();
        filterSwitch.addAction("mobi.ixvaren.app.pedometer.SWITCH_ACTION");
        LocalBroadcastManager.getInstance(this).registerReceiver(switchReceiver, filterSwitch);

        // The permission check is delayed by 100 ms so it runs after the rest of onCreate.
        handler = new MessageHandler(this);
        Message msg = new Message();
        msg.what = 1;
        handler.sendMessageDelayed(msg, 100);
        initExitDialog();
    }

    @Override
    protected void onDestroy() {
        // Undoes the registrations made in onCreate; the step receiver is handled separately by
        // onStart and onStop.
        EventBus.getDefault().unregister(this);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(switchReceiver);
        super.onDestroy();
    }

    /**
     * Delivered on the main thread, so the ring can be updated directly. Only the step count
     * changes here; the other stats wait for the next step broadcast.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SingleStepEvent event) {
        steps = event.steps;
        updateRingStep();
    }

    @Override
    protected void onPause() {
        super.onPause();
        ringView.onPause();
    }

    /**
     * Handles only request code 10 from requestPermissions. Every result must be granted for
     * location to be requested, and an empty result array leaves ok true. On denial, a
     * single-button notice is shown. Where the PhoneAdapter supports it, the dialog instead adds
     * guide text and a settings button that opens the app details page.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 10) {
            boolean ok = true;
            for (int i = 0; i < grantResults.length; i++) {
                ok = ok && (grantResults[i] == PackageManager.PERMISSION_GRANTED);
            }
            if (ok) {
                PedoApp.getInstance().requestLocation();
            } else {
                DialogVariable dv = new DialogVariable();
                dv.msgStr = getString(R.string.permission_deny);
                dv.cancelBtnVisible = View.GONE;
                final PhoneAdapter phone = PhoneFactory.createPhone(this);
                if (phone.isSupported()) {
                    dv.title = R.string.permission_gotosettings;
                    dv.cancelBtnVisible = View.VISIBLE;
                    dv.cancelTxt = R.string.txt_btn_good;
                    dv.cancelIcon = R.string.iconfont_setting;
                    dv.msgStr = dv.msgStr + phone.getGuideText("定位、获取手机信息/IMEI、手机存储");
                    // Only the second listener is supplied, wired to the button made visible
                    // above.
                    AppUtils.buildDialog(this, null, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            phone.openAppDetails();
                        }
                    }, dv);
                } else {
                    AppUtils.buildDialog(this, null, null, dv);
                }
            }
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        ringView.release();
    }


    /**
     * Registers the step broadcast receiver for the visible period and seeds every field from
     * today's stored log, so the screen is correct before the first broadcast. It then fills the
     * yesterday and best-day labels and redraws the stats, ring and chart. It schedules the first
     * notice 500 ms later and starts the pressure sensor; the altitude views stay visible only
     * when the sensor is available and enabled in settings.
     */
    @Override
    protected void onStart() {
        super.onStart();

        this.stepReceiver = new StepReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("mobi.ixvaren.app.pedometer.StepReceiver")) {
                    steps = intent.getIntExtra("steps", 0);
                    walkSteps = intent.getIntExtra("walkSteps", 0);

                    // Extras missing from a broadcast default to 0 and overwrite the seeded
                    // values.
                    activeTime = intent.getIntExtra("time", 0);
                    stepFrequency = intent.getLongExtra("freq2", 0);
                    distance = intent.getDoubleExtra("distance", 0);

                    calorie = intent.getFloatExtra("calorie", 0);
                    float pace = intent.getFloatExtra("speed", 0);
                    // Pace is converted to speed as 50 / (pace * 3); pace 2.0 gives 50 / 6, about
                    // 8.33. A zero or negative pace keeps the previous speed and avoids dividing
                    // by zero.
                    if (pace > 0) {
                        speed = 50.0f / (pace * 3.0f);
                    }
                    // The chart reloads from the database only when the sender sets chartRedraw;
                    // the stats are redrawn on every broadcast.
                    if (intent.getBooleanExtra("chartRedraw", false)) {
                        refreshChart();
                    }

                    refreshStats();
                }
            }
        };
        IntentFilter filterStep = new IntentFilter();
        filterStep.addAction("mobi.ixvaren.app.pedometer.StepReceiver");
        LocalBroadcastManager.getInstance(this).registerReceiver(stepReceiver, filterStep);

        {
            // Seeding from the stored log covers the time before the first broadcast after each
            // return to this screen.
            DailyLog log = PedoUtils.getOrCreateTodayLog();
            steps = log.steps;
            walkSteps = log.walkSteps;
            activeTime = log.activedTime;
            distance = log.distance;
            calorie = log.calorie;

            ringView.setTargetStep(Setting.getInstance(true).target);

            log = PedoUtils.getYesterdayLog();
            if (log != null) {
                yesterdayText.setText("昨日：" + FormatUtils.formatGroupedNumber(log.steps));
            } else {
                yesterdayText.setText("昨日：0");
            }
            maxStepText.setText("最高：" + FormatUtils.formatGroupedNumber(PedoUtils.getMostSteps()));

            // The best-day link is added only when a date exists, and its listener is set again on
            // each onStart.
            final String date = PedoUtils.getMostStepsDate();
            if (date != null) {
                maxStepText.setOnClickListener(new ScaleClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent();
                        intent.setClass(MainActivity.this, HistoryActivity.class);
                        intent.putExtra("date", date);
                        intent.putExtra("page", 1);
                        startActivity(intent);
                    }
                }));
            }
            refreshStats();
            updateRingStep();
            refreshChart();
        }

        {
            // First pass over the notice queue, half a second after every start. showNextNotice
            // returns early if a card is already showing.
            Message msg = new Message();
            msg.what = 0;
            handler.sendMessageDelayed(msg, 500);
        }


        SettingExtraData settingExtraData = Setting.getInstance(false).getExtraData2();
        // The sensor's availability is also saved to the hasPressure preference, and an
        // unavailable sensor is stopped at once.
        AppUtils.setBooleanPref("hasPressure", (pressureMonitor = new AltitudeSensor(this, 3000000, true)).isAvailable());
        if (!pressureMonitor.isAvailable()) {
            pressureMonitor.stop();
        }
        // The altitude views need both an available sensor and the show-pressure setting.
        // Otherwise they become INVISIBLE and keep their space.
        int visibility = (pressureMonitor.isAvailable() && settingExtraData.isShowPressure()) ? View.VISIBLE : View.INVISIBLE;

        altitudeText.setVisibility(visibility);
        pressureLabel.setVisibility(visibility);
        altitudeIcon.setVisibility(visibility);
    }

    /**
     * Mirrors onStart: the receiver is unregistered and the sensor is stopped and released, so
     * each start creates a new one.
     */
    @Override
    protected void onStop() {
        super.onStop();

        LocalBroadcastManager.getInstance(this).unregisterReceiver(stepReceiver);
        pressureMonitor.stop();
        pressureMonitor = null;

    }

    /**
     * Rounds the reading to a whole number, so 123.6 shows 124. A value under 8000 is displayed
     * and the sensor is stopped, ending sampling after one such reading. 8000 or more shows "?"
     * and sampling continues.
     */
    @Subscribe
    public void onMessageEvent(AltitudeChangedEvent event) {
        int altitude = (int) Math.round(event.altitude);
        if (altitude < 8000) {
            altitudeText.setText(String.valueOf(altitude));
            pressureMonitor.stop();
        } else {
            altitudeText.setText("?");
        }
    }

    /**
     * Updates the drawer header from the login event and refreshes the reminder controller with 1,
     * as LocationEvent does. from==1 marks a login started by the setting button in initViews,
     * which then continues to the city-light screen.
     */
    @Subscribe
    public void onMessageEvent(LogonEvent event) {
        SimpleDraweeView photoView = findViewById(R.id.user_photo);
        photoView.setImageURI(event.photoUrl);

        TextView nickNameView = findViewById(R.id.user_nickname);
        nickNameView.setText(event.name);

        PedoApp.getInstance().getReminderController().refresh(1);

        if (event.from == 1) {
            openCityLight();
        }
    }


    /**
     * Restores the default avatar and the generic header text.
     */
    @Subscribe
    public void onMessageEvent(LogoutEvent event) {
        SimpleDraweeView photoView = findViewById(R.id.user_photo);
        photoView.setImageResource(R.mipmap.default_avatar);

        TextView nickNameView = findViewById(R.id.user_nickname);
        nickNameView.setText("个人中心");
    }

    /**
     * Stores the count for the event's source, then updates both badges on the UI thread, because
     * this subscriber uses EventBus's default posting thread. The message badge shows the sum and
     * the system badge only system notices: 80 articles and 30 system notices give "99+" and "30".
     * A zero total hides the message badge.
     */
    @Subscribe
    public void onMessageEvent(NotifyEvent event) {
        if (event.from == NotifyEvent.FROM_ARTICLE) {
            messageNotifyCount = event.count;
        } else if (event.from == NotifyEvent.FROM_NOTIFY) {
            systemNotifyCount = event.count;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (messageNotifyCount + systemNotifyCount > 0) {
                    TextView messageNotify = findViewById(R.id.message_notify);
                    messageNotify.setText(formatBadge(messageNotifyCount + systemNotifyCount));
                    findViewById(R.id.message_notify).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.message_notify).setVisibility(View.GONE);
                }

                if (systemNotifyCount > 0) {
                    TextView systemNotify = findViewById(R.id.system_notify);
                    systemNotify.setText(formatBadge(systemNotifyCount));
                    findViewById(R.id.system_notify).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.system_notify).setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Wraps a free-text message as a priority-16 task dated at the start of today, queues it, and
     * tries to show it at once. If another card is visible, the task waits until that card closes.
     */
    @Subscribe
    public void onMessageEvent(MsgEvent event) {
        PendingTask task = new PendingTask(16, event.msg, null);
        task.setDate(DateUtils.startOfDay(DateUtils.now()));
        PedoApp.getInstance().getReminderController().addReminder(task);
        this.showNextNotice();
    }

    /**
     * Refreshes the reminders. If the last fix exists and its city is not the placeholder city
     * name, the city is uploaded and shown in the location label.
     */
    @Subscribe
    public void onMessageEvent(LocationEvent event) {
        PedoApp.getInstance().getReminderController().refresh(1);

        GpsLocation gps = PedoApp.getInstance().getLastLocation();
        if (gps != null && !"未知".equals(gps.city)) {
            PedoUtils.uploadCityLight(gps.city, gps.latitude, gps.longitude);
            locationText.setText(gps.city + " " + getResources().getString(R.string.txt_icon_more));
        }

    }

    /**
     * On a day change, the weather label is cleared until a new WeatherEvent arrives, and the
     * reminders refresh with 2.
     */
    @Subscribe
    public void onMessageEvent(DateUpdateEvent event) {
        weatherText.setText("");
        PedoApp.getInstance().getReminderController().refresh(2);
    }

    @Subscribe
    public void onMessageEvent(WallSwitchEvent event) {
        // Uses INVISIBLE rather than GONE, so the wall panel keeps its space in the drawer.
        findViewById(R.id.panel_wall).setVisibility(event.opened ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Sets the label and replaces its click listener, so a tap shows the latest event's message in
     * the shared card. Taps are ignored while any card is visible, which leaves the notice queue's
     * close chain undisturbed. This card gets no close listener, so closing it does not call
     * showNextNotice.
     */
    @Subscribe
    public void onMessageEvent(final WeatherEvent event) {
        weatherText.setText(event.weather);

        weatherText.setOnClickListener(new ScaleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (messageBox.getVisibility() == View.VISIBLE ||
                        yesterdayMessageBox.getVisibility() == View.VISIBLE
                        || runMessageBox.getVisibility() == View.VISIBLE) {
                    return;
                }
                messageBox.reset();
                messageBox.setTitleAndContent(R.string.txt_svr_content, "运动天气推送");
                messageBox.setGoVisible(View.INVISIBLE);
                messageBox.showSubtitle(R.string.txt_icon_happy, R.string.txt_action_light_up);
                messageBox.setText(event.msg);
                messageBox.setMsgTextSize(R.dimen.message_font_size_small);
                messageBox.show();

                messageBox.setActionListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        messageBox.dismiss();
                    }
                });

            }
        }));
    }

}
