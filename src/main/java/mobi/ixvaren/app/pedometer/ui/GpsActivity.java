/*
 * Runs one outdoor workout session on a Baidu map: counting, storing and announcing the steps,
 * distance, time and calories walked since the screen opened. Step totals arrive as cumulative
 * daily values, first through a local broadcast and also as EventBus step events; baselines taken
 * from today's DailyLog at start are subtracted to get session values. Recording starts only when
 * TrackMapPresenter reports state 1 to StartRunListener, which registers the receiver. The first
 * broadcast creates the TrackLog, and each later one rewrites its per-kilometer splits (JSON) and
 * totals. Photos, offline map download, map style, speech and mode controllers hang off buttons;
 * finishTracking saves the log and opens the history screen.
 */
package mobi.ixvaren.app.pedometer.ui;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArrayMap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.activeandroid.Model;
import com.activeandroid.query.Select;
import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.offline.MKOLSearchRecord;
import com.baidu.mapapi.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import mobi.ixvaren.app.pedometer.PedoApp;
import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.audio.SpeechManager;
import mobi.ixvaren.app.pedometer.beans.DialogVariable;
import mobi.ixvaren.app.pedometer.beans.KiloRecord;
import mobi.ixvaren.app.pedometer.beans.LatLngRecord;
import mobi.ixvaren.app.pedometer.beans.TrackData;
import mobi.ixvaren.app.pedometer.beans.extra.WeatherExtraData;
import mobi.ixvaren.app.pedometer.controls.WbProgressBar;
import mobi.ixvaren.app.pedometer.controls.WbRadioGroup;
import mobi.ixvaren.app.pedometer.core.StepsListener;
import mobi.ixvaren.app.pedometer.image.BitmapMemoryCache;
import mobi.ixvaren.app.pedometer.image2.ImageCache;
import mobi.ixvaren.app.pedometer.events.HeartConnecttedEvent;
import mobi.ixvaren.app.pedometer.events.LocationEvent;
import mobi.ixvaren.app.pedometer.events.SingleStepEvent;
import mobi.ixvaren.app.pedometer.map.MapStyleManager;
import mobi.ixvaren.app.pedometer.map.MetricSource;
import mobi.ixvaren.app.pedometer.map.OfflineCityInfo;
import mobi.ixvaren.app.pedometer.map.OfflineMapManager;
import mobi.ixvaren.app.pedometer.map.PhotoClickListener;
import mobi.ixvaren.app.pedometer.map.TrackMap;
import mobi.ixvaren.app.pedometer.map.TrackMapPresenter;
import mobi.ixvaren.app.pedometer.map.DownloadProgressListener;
import mobi.ixvaren.app.pedometer.map.ValueListener;
import mobi.ixvaren.app.pedometer.phone.PhoneAdapter;
import mobi.ixvaren.app.pedometer.phone.PhoneFactory;
import mobi.ixvaren.app.pedometer.recvs.StepReceiver;
import mobi.ixvaren.app.pedometer.sqlite.DailyLog;
import mobi.ixvaren.app.pedometer.sqlite.GpsLocation;
import mobi.ixvaren.app.pedometer.sqlite.Photo;
import mobi.ixvaren.app.pedometer.sqlite.TrackLog;
import mobi.ixvaren.app.pedometer.sqlite.Weather;
import mobi.ixvaren.app.pedometer.ui.adapters.StringMapAdapter;
import mobi.ixvaren.app.pedometer.ui.controllers.AltitudeSensor;
import mobi.ixvaren.app.pedometer.ui.controllers.PendingTask;
import mobi.ixvaren.app.pedometer.ui.controllers.exercise.HeartRateController;
import mobi.ixvaren.app.pedometer.ui.controllers.exercise.LapController;
import mobi.ixvaren.app.pedometer.ui.controllers.exercise.LapControllerBase;
import mobi.ixvaren.app.pedometer.ui.controllers.exercise.MetronomeController;
import mobi.ixvaren.app.pedometer.ui.listeners.ScaleClickListener;
import mobi.ixvaren.app.pedometer.utils.AppUtils;
import mobi.ixvaren.app.pedometer.utils.DateUtils;
import mobi.ixvaren.app.pedometer.utils.FormatUtils;
import mobi.ixvaren.app.pedometer.utils.PedoUtils;
import mobi.ixvaren.app.pedometer.utils.SqlColumnMigrator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Also serves as the offline map download listener, so progress callbacks from OfflineMapManager
 * land in onDownloadProgress.
 */
public class GpsActivity extends BaseModeActivity implements DownloadProgressListener {
    MapView mapView;
    TrackMap photoOverlay;
    TextView cameraButton;
    /**
     * Kilometer numbers already spoken, so each kilometer mark is announced at most once even if
     * several broadcasts report the same whole kilometer.
     */
    private Set<Integer> countedKilos = new HashSet<>();
    private SpeechManager speechManager;
    private TrackMapPresenter trackRecorder;
    private OfflineMapManager offlineMapManager;
    private String trackName;
    private long startTime;
    private Gson gson;
    private boolean finished;
    private boolean receiverRegistered;
    private LapControllerBase heartRateController;
    private StepsListener stepProcessor;
    BaiduMap baiduMap;
    private StepReceiver stepReceiver;
    private AltitudeSensor pressureMonitor;

    /**
     * initDistance is today's cumulative distance when the session began; distance is the
     * broadcast total minus it, i.e. the distance of this session only.
     */
    private double initDistance;
    private double distance;

    /**
     * Walk-only baselines, kept separately from the overall ones because the broadcast reports
     * walking and total figures as separate extras.
     */
    private int initWalkSteps, initWalkTime;
    private double initWalkDistance;
    private float initWalkCalorie;
    private double walkDistance;
    private int walkSteps;
    private int walkActivedTime;
    private float walkCalorie;

    /**
     * Baselines for total steps, active time and calories, captured by loadDailyLog or restored
     * from saved state; every session value is a daily total minus one of these.
     */
    private int initSteps, initTime;
    private float initCalorie;

    private int steps;

    /**
     * Counter values at the moment the current kilometer began; createKiloRecord sets them and
     * updateKiloRecord subtracts them to get that kilometer's split.
     */
    int kiloInitSteps, kiloInitTime, kiloInitWalkSteps, kiloInitWalkTime;
    float kiloInitCalorie, kiloInitWalkCalorie;
    double kiloInitDistance, kiloInitWalkDistance;

    private float calorie;

    /**
     * Active time of the session in milliseconds; display and speech code divide it by 1000 to get
     * seconds.
     */
    private int activedTime;
    private boolean privateMode = false;
    private Typeface typeface;
    int popupWidth;
    int popupHeight;
    private PopupWindow mapStylePopup;
    private MapStyleManager mapStyleManager;
    /**
     * Messages to this handler hide the status panel (what 0) or show the camera permission hint
     * (what 1).
     */
    private final Handler handler= new MessageHandler(this);

    private TrackLog trackLog;
    private DailyLog dailyLog;
    private AlertDialog progressDialog;

    /**
     * Starts at 1, so the download prompt may be offered; set to 0 only when the user confirms a
     * download, and back to 1 on pause or completion.
     */
    private int offlineState = 1;//0-正在下载,1-已暂停
    private GpsLocation gpsLocation;
    private LocationClient locationClient;
    private BDAbstractLocationListener locationListener;

    String photoFileName;
    private String entityName;
    private WbRadioGroup mapTypeGroup;
    /**
     * Set by onActivityResult; MessageHandler reads it to skip the camera permission hint once the
     * user has come back from another screen.
     */
    boolean returnedFromActivity;

    /**
     * Database id of this session's TrackLog, -1 until the first step broadcast creates it;
     * trackIdNoGps is set to the same value and is the id used whenever the presenter reports the
     * map as disabled.
     */
    private long trackId = -1L;
    long trackIdNoGps = -1L;
    /**
     * Chosen by the "mode" intent extra: 1 lap run, 2 metronome run, 3 heart rate run, anything
     * else plain outdoor stepping.
     */
    int mode = 0;
    private String modeName = "";
    private String modeSpeakName = "计步开始";


    /**
     * The label is picked from the current enabled state and swapped after each toggle; the spoken
     * confirmation is issued after the state has already changed.
     */
    private void bindSpeechToggle() {
        final TextView speechText = (TextView) findViewById(R.id.text_speech);
        speechText.setTypeface(typeface);
        speechText.setText(speechManager.isEnabled() ? R.string.map_mode_speech_none : R.string.map_mode_speech);
        findViewById(R.id.button_speech).setOnClickListener(new ScaleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                speechManager.setEnabled(!speechManager.isEnabled());
                if(speechManager.isEnabled()) {
                    speechText.setText(R.string.map_mode_speech_none);
                    speechManager.speak("打开语音播报");
                } else {
                    speechText.setText(R.string.map_mode_speech);
                    speechManager.speak("关闭语音播报");
                }
            }
        }));
    }

    /**
     * Builds the style list popup once; the selected key is read from the same preference and
     * default that onCreate uses to apply the style, so the highlighted row matches the map.
     */
    private void initMapStylePopup() {
        LayoutInflater inflater = getLayoutInflater();
        View v = inflater.inflate(R.layout.popup_mapstyle, null, false);
        ListView mapStyleList = (ListView) v.findViewById(R.id.map_style_list);
        final StringMapAdapter styleAdapter = new StringMapAdapter(this, mapStyleManager.getStyles());
        styleAdapter.setSelectedKey(AppUtils.getStringPref("curr_map_style", "qinghuaci"));
        mapStyleList.setAdapter(styleAdapter);
        mapStyleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Applying the style and moving the highlight happen together so the list and map
                // stay in step; notifyDataSetChanged redraws the rows with the new selection.
                String key = (String)styleAdapter.getItem(position);
                mapStyleManager.selectStyle(key);
                styleAdapter.setSelectedKey(key);
                styleAdapter.notifyDataSetChanged();
            }
        });

        // Not focusable and touchable outside; the ColorDrawable background lets PopupWindow
        // dismiss on outside touches.
        mapStylePopup = new PopupWindow(v, popupWidth, popupHeight, false);
        mapStylePopup.setOutsideTouchable(true);
        mapStylePopup.setTouchable(true);
        mapStylePopup.setBackgroundDrawable(new ColorDrawable());
        mapStylePopup.setAnimationStyle(R.style.AnimationPopupStyle);
        mapStylePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Undoes the zoom to 16 that the style button applies while the popup is open,
                // returning to the presenter's zoom level.
                zoomToCurrent();
            }
        });
    }

    /**
     * Sets icon-font labels on the map type, traffic and back buttons and wires the map type radio
     * group.
     */
    private void initMapTypeViews() {
        final TextView plainMap = (TextView)findViewById(R.id.text_plain_map);
        plainMap.setTypeface(typeface);
        plainMap.setText(R.string.icon_map);

        final TextView skyMap = (TextView)findViewById(R.id.text_sky_map);
        skyMap.setTypeface(typeface);
        skyMap.setText(R.string.icon_sky);

        final TextView traffic = (TextView)findViewById(R.id.text_traffic);
        traffic.setTypeface(typeface);
        traffic.setText(R.string.map_mode_traffic);

        TextView backBtn = (TextView)findViewById(R.id.button_back);
        backBtn.setTypeface(typeface);
        backBtn.setOnClickListener(new ScaleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        }));

        mapTypeGroup = (WbRadioGroup)findViewById(R.id.map_group);
        mapTypeGroup.setValue(0);
        mapTypeGroup.setOnRadioChangeListener(new WbRadioGroup.OnRadioChangeListener() {
            @Override
            public void onRadioChanged(int index) {
                // Radio positions are 0-based and map types are passed as index + 1, so position 0
                // becomes map type 1 and position 1 becomes type 2.
                baiduMap.setMapType(index + 1);
            }
        });
    }

    /**
     * Called only when a broadcast crosses a kilometer boundary; the split is looked up in
     * trackLog's kilometer records by the whole kilometer just reached.
     */
    private void announceKilometer(double distance) {
        if(!speechManager.isEnabled()) {
            return ;
        }
        // Whole kilometers, truncated: 2350.7 m gives 2. Zero is skipped so nothing is said before
        // the first full kilometer.
        int kilometer = (int)((long)distance) / 1000;
        if(kilometer > 0 && !countedKilos.contains(kilometer)) {
            countedKilos.add(kilometer);
            // At this point distance has not been updated yet, so the record for key 2 still holds
            // the second kilometer just completed (updateKiloRecord keys by kilometer in
            // progress).
            KiloRecord kiloRecord = trackLog.getKiloRecordMap().get(kilometer);

            if(kiloRecord != null) {
                // activedTime in the record is milliseconds; dividing by 1000 gives the seconds
                // formatDuration expects.
                speechManager.speak("您已经走了", kilometer, "公里,",  "最近一公里耗时", FormatUtils.formatDuration(kiloRecord.getActivedTime() / 1000));
            }
        }
    }

    private void requestCameraPermission() {
        // Request code 6 is matched in onRequestPermissionsResult.
        ActivityCompat.requestPermissions(this,
                new String[] {Manifest.permission.CAMERA},
                6);
    }

    /**
     * Re-enables the picture button that launchCamera disabled, then either opens MIUI's own
     * permission editor for this package (when a MIUI version is detected) or shows a toast.
     */
    private void showCameraPermissionHint() {
        findViewById(R.id.button_picture).setEnabled(true);
        if (AppUtils.getMiuiVersion() > 0.0f) {
            DialogVariable var = new DialogVariable();
            var.msgStr = "请求相机拍照权限未正确返回，请进入系统设置确定微计步相机权限选项被打开，然后再试一次，要去吗？";
            AppUtils.buildDialog(this, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent localIntent = new Intent();
                            localIntent.setAction("miui.intent.action.APP_PERM_EDITOR");
                            localIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            localIntent.putExtra("extra_pkgname", "mobi.ixvaren.app.pedometer");
                            startActivity(localIntent);
                        }
                    }, null, var);
        } else {
            PedoUtils.showToast(this, "请求拍照权限未获得返回，请检查系统应用权限中微计步是否打开相机权限", Toast.LENGTH_LONG);
        }
    }

    /**
     * Request code 10 is matched in onRequestPermissionsResult; when both location permissions are
     * already held the client starts at once.
     */
    private void requestLocationPermission() {
        String[] perm = new String[] {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        if(!PedoUtils.hasPermissions(this, perm)) {
            ActivityCompat.requestPermissions(this,
                    perm,
                    10);
        } else {
            startLocationClient();
        }
    }

    private void setOfflineBarVisibility(int visible) {
        findViewById(R.id.panel_offline_map).setVisibility(visible);
    }

    /**
     * progress runs 0 to 100; both the dialog bar (if shown) and the inline panel bar are updated.
     */
    @Override
    public void onDownloadProgress(int status, int progress) {
        if(progressDialog != null && progressDialog.isShowing()) {
            WbProgressBar bar = (WbProgressBar)progressDialog.findViewById(R.id.progress_bar);
            bar.setCurrentStep(progress);
            // At 100 the dialog is dismissed and its reference cleared so later progress calls
            // skip the dialog branch.
            if(progress == 100) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }

        WbProgressBar bar =(WbProgressBar)findViewById(R.id.progress_offline_map);
        bar.setCurrentStep(progress);

        // Completion returns the state to 1 and hides the panel, so updateOfflineMapPrompt will
        // not offer this city again while its ratio is 100.
        if(progress == 100) {
            offlineState = 1;
            setOfflineBarVisibility(View.GONE);
            PedoUtils.showToast(this, "离线地图下载完成", Toast.LENGTH_LONG);
        }
    }

    private void showOfflineDownloadDialog(int progress) {
        // Callers reach this only after initOfflineButton has checked that cityCode is all digits.
        final int cityCode = Integer.valueOf(gpsLocation.cityCode);
        DialogVariable var = new DialogVariable();
        var.title = R.string.tab_map;
        // The dialog is kept in progressDialog so onDownloadProgress can move its bar; its button
        // pauses the download, marks the state paused and recolors the inline bar.
        progressDialog = AppUtils.buildDialogWithLayout(this, R.layout.dialog_offline_map, null, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                offlineMapManager.pauseDownload(cityCode);
                offlineState = 1;
                WbProgressBar bar = (WbProgressBar)findViewById(R.id.progress_offline_map);
                bar.setBarColor(getResources().getColor(R.color.progress_download));
            }
        }, var);
        WbProgressBar bar = (WbProgressBar)progressDialog.findViewById(R.id.progress_bar);
        bar.setCurrentStep(progress);
    }

    /**
     * The button is disabled to block a second capture while the camera app is open;
     * onActivityResult and showCameraPermissionHint enable it again.
     */
    private void launchCamera() {
        findViewById(R.id.button_picture).setEnabled(false);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File file = AppUtils.createPhotoFile();
        // Only the file name is kept; onActivityResult rebuilds the full path from the photo
        // directory, and onSaveInstanceState keeps it across recreation.
        photoFileName = file.getName();
        Uri uri = Uri.fromFile(file);
        if (Build.VERSION.SDK_INT >= 24) {
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            uri = FileProvider.getUriForFile(this, "mobi.ixvaren.app.pedometer.wbfileprovider", file);
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // Request code 0 is handled in onActivityResult as the camera result.
        startActivityForResult(intent, 0);
    }

    /**
     * Copies the current session counters and recorded GPS points into trackLog and stores it;
     * synchronized on this, the same monitor updateKiloRecord uses.
     */
    private void saveTrackLog() {
        synchronized (this) {
            if(trackLog != null) {
                trackLog.steps = steps;
                trackLog.activedTime = activedTime;
                trackLog.distance = distance;
                trackLog.calorie = calorie;
                trackLog.walkSteps = walkSteps;
                trackLog.walkDistance = walkDistance;
                trackLog.walkActivedTime = walkActivedTime;
                trackLog.walkCalorie = walkCalorie;
                trackLog.gpsList = trackRecorder.getRecords();
                trackLog.endTime = System.currentTimeMillis();
                SqlColumnMigrator.saveWithRetry(trackLog, 0);
            }
        }
    }


    /**
     * Updates the split of the kilometer in progress and saves the log. Key is whole kilometers
     * plus one: at 2350 m kilo is 3. If no record exists for it, createKiloRecord snapshots the
     * current counters, so the first update of a new kilometer has zero deltas. Example:
     * kiloInitDistance 2000 and distance 2350 give a split distance of 350.
     */
    private synchronized void updateKiloRecord() {
        KiloRecord record = null;
        Map<Integer, KiloRecord> recordMap = new ArrayMap<>();
        if(trackLog != null) {
            int kilo = ((int) distance / 1000) + 1;
            String json = trackLog.kiloRecords;
            if(json != null) {
                Type t = new TypeToken<Map<Integer, KiloRecord>>() {
                }.getType();
                // The stored JSON holds every kilometer so far; it is parsed each time so earlier
                // splits are kept when the map is written back.
                recordMap = (Map<Integer, KiloRecord>) gson.fromJson(json, t);
                if (recordMap.size() > 0) {
                    record = recordMap.get(kilo);
                }
            }

            if (record == null) {
                record = createKiloRecord(kilo);
            }

            record.setSteps(steps - kiloInitSteps);
            record.setActivedTime(activedTime - kiloInitTime);
            record.setCalorie(calorie - kiloInitCalorie);
            record.setDistance(distance - kiloInitDistance);

            record.setWalkSteps(walkSteps - kiloInitWalkSteps);
            record.setWalkActivedTime(walkActivedTime - kiloInitWalkTime);
            record.setWalkDistance(walkDistance - kiloInitWalkDistance);
            record.setWalkCalorie(walkCalorie - kiloInitWalkCalorie);

            recordMap.put(kilo, record);

            // The whole map is reserialized into kiloRecords; updateTrackData refreshes ascent,
            // descent and sensor data in the same object before the save.
            String data = gson.toJson(recordMap);
            trackLog.kiloRecords = data;
            updateTrackData();

            SqlColumnMigrator.saveWithRetry(trackLog, 0);
        }
    }

    private void refreshStepsText() {
        String text = FormatUtils.formatGroupedNumber(steps);
        setTextViewText(R.id.text_steps, text);
    }

    /**
     * Missing views are skipped, so layouts without a given text view do not fail.
     */
    private void setTextViewText(int id, String text) {
        TextView tv = (TextView)findViewById(id);
        if(tv != null) {
            tv.setText(text);
        }
    }

    /**
     * Ascent and descent from the presenter are truncated to whole units; the heart file name is
     * set only when a mode controller exists.
     */
    private void updateTrackData() {
        TrackData data = trackLog.getTrackData();
        data.setTotalPagao((int)trackRecorder.getAscent());
        data.setTotalDecline((int) trackRecorder.getDescent());
        data.setHasPressure(pressureMonitor.isAvailable());
        if(heartRateController != null) {
            data.setHeartFile(heartRateController.getRecordName());
        }
        trackLog.setTrackData(data);
    }

    private void refreshDistanceText() {
        if(trackRecorder != null && !trackRecorder.isMapEnabled()) {
            //无地图的时候不显示数据
            return ;
        }
        // activedTime is milliseconds, shown as hours:minutes:seconds.
        String text = FormatUtils.formatTimeHms(activedTime / 1000);
        setTextViewText(R.id.text_time, text);

        text = FormatUtils.formatDecimal(distance);
        setTextViewText(R.id.text_distance, text);

        // The unit label follows the distance: below 1000 the metre string is used, from 1000
        // upward the kilometre one.
        boolean isMeter = distance < 1000;
        String unit = getString(isMeter ? R.string.vocal_metre : R.string.vocal_kilometre);

        setTextViewText(R.id.text_distance_tag, String.format(getString(R.string.dsc_distance_metre_km), unit));
    }

    /**
     * Starts a new kilometer: every kiloInit field takes the current counter value, and the
     * returned record has only its kilometer number set.
     */
    private KiloRecord createKiloRecord(int kilo) {
        KiloRecord record = new KiloRecord();
        record.setKilo(kilo);

        kiloInitSteps = steps;
        kiloInitTime = activedTime;
        kiloInitCalorie = calorie;
        kiloInitDistance = distance;

        kiloInitWalkSteps = walkSteps;
        kiloInitWalkTime = walkActivedTime;
        kiloInitWalkDistance = walkDistance;
        kiloInitWalkCalorie = walkCalorie;

        return record;
    }

    /**
     * Hides the offline panel without a known city. Otherwise it offers a download when the city
     * lacks a full copy (no info or ratio below 100), the city exists in the offline list and no
     * download is running.
     */
    private void updateOfflineMapPrompt() {
        if(gpsLocation == null || gpsLocation.cityCode == null) {
            setOfflineBarVisibility(View.GONE);
        } else {
            final int cityCode = Integer.valueOf(gpsLocation.cityCode);
            OfflineCityInfo range = offlineMapManager.findCityInfo(cityCode);
            final MKOLSearchRecord record = offlineMapManager.findCity(cityCode);
            //无地图
            if((range == null || range.getRatio() != 100) && record != null && offlineState == 1) {
                DialogVariable var = new DialogVariable();
                // With no local data the prompt shows city and size; with partial data it also
                // shows the percent done, e.g. "45%".
                if(range == null) {
                    var.msgStr = String.format(getString(R.string.prompt_download_map), gpsLocation.city, PedoUtils.formatMegabytes(record.dataSize));
                } else {
                    var.msgStr = String.format(getString(R.string.prompt_continue_download_map), gpsLocation.city, PedoUtils.formatMegabytes(record.dataSize), range.getRatio() + "%");
                }
                AppUtils.buildDialog(this, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirming starts the download, marks the state as downloading and
                        // recolors the inline bar; progress then arrives through
                        // onDownloadProgress.
                        offlineMapManager.startDownload(cityCode);
                        offlineState = 0;
                        WbProgressBar bar = (WbProgressBar)findViewById(R.id.progress_offline_map);
                        bar.setBarColor(getResources().getColor(R.color.md_orange900));
                    }
                }, null, var);
                setOfflineBarVisibility(View.VISIBLE);
                WbProgressBar bar = (WbProgressBar)findViewById(R.id.progress_offline_map);
                // The inline bar shows what is already on disk, 0 when nothing is.
                bar.setCurrentStep(range == null ? 0 : range.getRatio());
            } else {
                setOfflineBarVisibility(View.GONE);
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Applies the exit transition on every finish, including those from finishTracking.
        overridePendingTransition(R.anim.bottom_silent, R.anim.slide_in_from_bottom);
    }

    /**
     * 地图结束节点
     * 1. 保存记录
     * 2. 跳转到历史界面
     */
    private void finishTracking() {
        // Set first so that step broadcasts and step events arriving during shutdown are ignored.
        finished = true;
        //停止地图数据记录
        trackRecorder.finish();

        if(heartRateController != null) {
            heartRateController.stop();
        }

        // Without a TrackLog (no step broadcast ever arrived) there is nothing to save or show, so
        // the screen just closes.
        if(trackLog != null) {
            updateTrackData();
            trackLog.gpsList = trackRecorder.getRecords();
            trackLog.endTime = System.currentTimeMillis();
            SqlColumnMigrator.saveWithRetry(trackLog, 0);
            // Queues a reminder of type 7 for today when the session covered more than 3000 m with
            // less than 40% of it walking: 5000 m with 1500 m walked gives 0.3 and qualifies.
            if(trackLog.distance > 3000 && trackLog.walkDistance / (trackLog.distance * 1.0) < 0.4) {
                PendingTask task = new PendingTask(7, "", null);
                task.setTag(trackLog);
                task.setDate(DateUtils.startOfDay(DateUtils.now()));
                PedoApp.getInstance().getReminderController().addReminder(task);
            }
            // Opens the history screen for this log's date and id before closing this one.
            Intent intent = new Intent();
            intent.putExtra("log_date", trackLog.dailyLog.logDate + "");
            intent.putExtra("track_id", trackLog.getId());
            intent.setClass(PedoApp.getInstance(), GpsHistoryActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_left_in, R.anim.shrink_from_left);
            finish();
        } else {
            finish();
        }
    }

    private int backPressCount = 0;

    /**
     * Needs two presses within 2 seconds to end the session; the first shows a toast and a delayed
     * task resets the count to 0.
     */
    @Override
    public void onBackPressed() {
        backPressCount++;
        if(backPressCount < 2) {
            PedoUtils.showToast(this, "再按一次退出" + modeName + "模式", Toast.LENGTH_SHORT);
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    backPressCount = 0;
                }
            }, 2000);
        } else {
            finishTracking();
        }
    }

    private void hideStatusView() {
        findViewById(R.id.panel_status).setVisibility(View.INVISIBLE);
    }

    /**
     * Idempotent through receiverRegistered, which onDestroy also reads to decide whether to
     * unregister.
     */
    private void registerStepReceiver() {
        if(receiverRegistered) {
            return ;
        }

        receiverRegistered = true;
        stepReceiver = new StepReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("mobi.ixvaren.app.pedometer.StepReceiver")) {
                    // Broadcasts after finishTracking are dropped so a saved log is not rewritten.
                    if(finished) {
                        return ;
                    }

                    // The TrackLog is created on the first broadcast, not at start, so a session
                    // with no steps leaves no record; the camera button appears only from then on.
                    if(trackLog == null) {
                        trackLog = PedoUtils.saveTrackLog(dailyLog, gpsLocation, trackName, mode);

                        trackLog.startTime = System.currentTimeMillis();
                        trackId = trackLog.getId();
                        trackIdNoGps = trackId;
                        findViewById(R.id.button_picture).setVisibility(View.VISIBLE);
                    }

                    // Extras are cumulative daily values; subtracting the baselines gives this
                    // session's values, with missing extras read as 0.
                    steps = intent.getIntExtra("steps", 0) - initSteps;
                    walkSteps = intent.getIntExtra("walkSteps", 0) - initWalkSteps;
                    activedTime = intent.getIntExtra("time", 0) - initTime;
                    walkActivedTime = intent.getIntExtra("walkTime", 0) - initWalkTime;

                    double totalDistance = intent.getDoubleExtra("distance", 0) - initDistance;
                    walkDistance = intent.getDoubleExtra("walkDistance", 0) - initWalkDistance;

                    calorie = intent.getFloatExtra("calorie", 0) - initCalorie;
                    walkCalorie = intent.getFloatExtra("walkCalorie", 0) - initWalkCalorie;


                    // prevKilo uses the distance from the previous broadcast, so the boundary
                    // check must run before distance is overwritten: 1980 m then 2010 m gives 1
                    // and 2, marking and announcing kilometer 2.
                    int prevKilo = ((int)distance) / 1000;
                    int currKilo = ((int)totalDistance) / 1000;

                    if(prevKilo < currKilo) {
                        trackRecorder.markKilometer(currKilo);
                        announceKilometer(totalDistance);
                    }

                    // distance must be updated before updateKiloRecord, which keys the split by
                    // the new distance; the log is then saved again with all counters.
                    distance = totalDistance;
                    updateKiloRecord();

                    saveTrackLog();

                    refreshDistanceText();
                }
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction("mobi.ixvaren.app.pedometer.StepReceiver");
        // Registered through LocalBroadcastManager, so only broadcasts sent inside this app reach
        // it.
        LocalBroadcastManager.getInstance(this).registerReceiver(stepReceiver, filter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Marks that another screen returned, which suppresses the queued camera hint in
        // MessageHandler.
        returnedFromActivity = true;
        findViewById(R.id.button_picture).setEnabled(true);
        if(requestCode == 6) {
            if(resultCode == Activity.RESULT_OK) {
                launchCamera();
            } else {
                PedoUtils.showToast(this, "未获得拍照权限，无法拍照", Toast.LENGTH_SHORT);
            }
        } else if(requestCode == 0) {
            if(resultCode == Activity.RESULT_OK) {
                if(photoFileName != null) {
                    String filePath = AppUtils.getPhotoDir() + File.separator + photoFileName;
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // Decodes only the dimensions, without loading pixels, to size the compression
                    // target.
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(filePath, options);

                    // 超出1080x1920时按原比例缩小
                    float width = options.outWidth;
                    float height = options.outHeight;
                    float ratio = width / height;
                    if(width > 1080f || height > 1920f) {
                        if(ratio < 0.5625f) {
                            width = 1920f * ratio;
                            height = 1920f;
                        } else if(ratio > 0.5625f) {
                            height = 1080f / ratio;
                            width = 1080f;
                        } else {
                            width = 1080f;
                            height = 1920f;
                        }
                    }

                    File originFile = new File(filePath);
                    Compressor.Builder builder = new Compressor.Builder(this);
                    builder.setMaxWidth(width);
                    builder.setMaxHeight(height);
                    builder.setQuality(80);
                    builder.setCompressFormat(Bitmap.CompressFormat.WEBP);
                    builder.setDestinationDirectoryPath(AppUtils.getPhotoDir());
                    // Compressed to WEBP at quality 80 into the photo directory; the original is
                    // deleted only when the compressed file exists.
                    File compressFile =  builder.build().compressToFile(originFile);

                    if(compressFile != null && compressFile.exists()) {
                        originFile.delete();
                        Photo photo = new Photo();
                        photo.createAt = System.currentTimeMillis();
                        photo.photoFile = compressFile.getName();
                        // The photo records the session counters at the moment it was saved.
                        photo.steps = steps;
                        photo.distance = distance;
                        photo.time = activedTime;

                        // The photo is stored only if the TrackLog can be loaded, but it is added
                        // to the presenter either way.
                        long logid = trackRecorder.isMapEnabled() ? trackId : trackIdNoGps;
                        TrackLog trackLog = Model.load(TrackLog.class, logid);
                        if(trackLog != null) {
                            photo.trackLog = trackLog;
                            SqlColumnMigrator.saveWithRetry(photo, 0);
                        }

                        trackRecorder.addPhoto(photo);
                        findViewById(R.id.button_history).setVisibility(View.VISIBLE);
                    }
                }

                photoFileName = null;
            } else {
                PedoUtils.showToast(this, "退出拍照", Toast.LENGTH_SHORT);
                // A cancelled capture still leaves the file created by launchCamera, so it is
                // removed here.
                String filePath = AppUtils.getPhotoDir() + File.separator + photoFileName;
                File originFile = new File(filePath);
                if(originFile.exists()) {
                    originFile.delete();
                }
            }
        } else if(requestCode == 2) {
            // Request code 2 comes back from the photo preview with the photo id and its edited
            // description.
            if(data != null && data.getLongExtra("photoid", -1) > 0) {
                Photo photo = Model.load(Photo.class, data.getLongExtra("photoid", -1));
                if(photo != null) {
                    photo.description = data.getStringExtra("desc");
                    SqlColumnMigrator.saveWithRetry(photo, 0);
                }
            }
        } else if(requestCode == 4) {
            // Request code 4 returns from the detail screen, where photos may have changed, so
            // they are reloaded from the database by track id.
            long logid = trackRecorder.isMapEnabled() ? trackId : trackIdNoGps;
            List<Photo> photos = new Select().from(Photo.class).where("track_log_id=?", logid).execute();
            Map<LatLng, Photo> photoMap = new ArrayMap<>();
            for(Photo p : photos) {
                // Keyed by coordinates, so photos taken at exactly the same position keep only the
                // last one loaded.
                photoMap.put(new LatLng(p.latitude, p.longitude), p);
            }

            findViewById(R.id.button_history).setVisibility(photos.size() > 0 ? View.VISIBLE : View.GONE);
            // With the map enabled the presenter redraws the photos; otherwise the separate
            // overlay gets them.
            if(trackRecorder.isMapEnabled()) {
                trackRecorder.redrawPhotos(photoMap);
            } else {
                photoOverlay.setPhotos(photoMap);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The key "photoFielName" must match the one read back in onCreate.
        outState.putString("photoFielName", photoFileName);
        // The presenter's track id is restored as entityName and passed back into the presenter
        // constructor on recreation.
        outState.putString("entityName", trackRecorder.getTrackId());

        outState.putInt("initSteps", initSteps);
        outState.putFloat("initCalorie", initCalorie);
        outState.putDouble("initDistance", initDistance);
        outState.putInt("initTime", initTime);
        outState.putInt("initWalkSteps", initWalkSteps);
        outState.putFloat("initWalkCalorie", initWalkCalorie);
        outState.putDouble("initWalkDistance", initWalkDistance);
        outState.putInt("initWalkTime", initWalkTime);

        outState.putInt("kiloInitSteps", kiloInitSteps);
        outState.putInt("kiloInitTime", kiloInitTime);
        outState.putFloat("kiloInitCalorie", kiloInitCalorie);
        outState.putDouble("kiloInitDistance", kiloInitDistance);
        outState.putInt("kiloInitWalkSteps", kiloInitWalkSteps);
        outState.putInt("kiloInitWalkTime", kiloInitWalkTime);
        outState.putDouble("kiloInitWalkDistance", kiloInitWalkDistance);
        outState.putFloat("kiloInitWalkCalorie", kiloInitWalkCalorie);

        // Without a TrackLog no id is stored, so onCreate reads 0 and skips reloading.
        if(trackLog != null) {
            outState.putLong("currTrackId", trackLog.getId());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        // Registered here and unregistered in onDestroy; step events arrive through the
        // onMessageEvent handlers.
        EventBus.getDefault().register(this);

        popupWidth = AppUtils.dpToPx(this, 120);
        popupHeight = AppUtils.dpToPx(this, 380);

        mode = getIntent().getIntExtra("mode", 0);

        // Complex map key serialization is enabled for the Integer-keyed kilometer map that
        // updateKiloRecord writes and reads.
        gson = new GsonBuilder().enableComplexMapKeySerialization().create();
        typeface = PedoUtils.getIconTypeface();

        offlineMapManager = new OfflineMapManager();
        offlineMapManager.setProgressListener(this);
        speechManager = new SpeechManager(this);
        pressureMonitor = new AltitudeSensor(this, 3000000, false);
        // Hiding map labels is on unless the user has turned it off.
        privateMode = AppUtils.getBooleanPref("privateFlag", true);

        List<Photo> photos = null;
        List<LatLngRecord> locations = null;
        DistanceProvider metricProvider = new DistanceProvider(this);
        // On recreation the baselines come from the bundle and the current values are recomputed
        // from today's DailyLog, so session totals continue where they were.
        if(savedInstanceState != null) {
            photoFileName = savedInstanceState.getString("photoFielName");

            initSteps = savedInstanceState.getInt("initSteps");
            initCalorie = savedInstanceState.getFloat("initCalorie");
            initDistance = savedInstanceState.getDouble("initDistance");
            initTime = savedInstanceState.getInt("initTime");
            initWalkSteps = savedInstanceState.getInt("initWalkSteps");
            initWalkCalorie = savedInstanceState.getFloat("initWalkCalorie");
            initWalkDistance = savedInstanceState.getDouble("initWalkDistance");
            initWalkTime = savedInstanceState.getInt("initWalkTime");

            kiloInitSteps = savedInstanceState.getInt("kiloInitSteps");
            kiloInitTime = savedInstanceState.getInt("kiloInitTime");
            kiloInitCalorie = savedInstanceState.getFloat("kiloInitCalorie");
            kiloInitDistance = savedInstanceState.getDouble("kiloInitDistance");
            kiloInitWalkSteps = savedInstanceState.getInt("kiloInitWalkSteps");
            kiloInitWalkTime = savedInstanceState.getInt("kiloInitWalkTime");
            kiloInitWalkDistance = savedInstanceState.getDouble("kiloInitWalkDistance");
            kiloInitWalkCalorie = savedInstanceState.getFloat("kiloInitWalkCalorie");

            entityName = savedInstanceState.getString("entityName");
            trackId = savedInstanceState.getLong("currTrackId");
            dailyLog = PedoUtils.getOrCreateTodayLog();
            steps = dailyLog.steps - initSteps;
            calorie = dailyLog.calorie - initCalorie;
            distance = dailyLog.distance - initDistance;
            activedTime = dailyLog.activedTime - initTime;

            walkSteps = dailyLog.walkSteps - initWalkSteps;
            walkCalorie = dailyLog.walkCalorie - initWalkCalorie;
            walkDistance = dailyLog.walkDistance - initWalkDistance;
            walkActivedTime = dailyLog.walkActivedTime - initWalkTime;

            // getLong returns 0 when no id was saved, so only a real id reloads the log, its GPS
            // points and photos for the presenter.
            if(trackId > 0) {
                trackIdNoGps = trackId;
                trackLog = Model.load(TrackLog.class, trackId);
                if(trackLog != null) {
                    locations = trackLog.gpsList;

                    if(trackLog.photoes().size() > 0) {
                        findViewById(R.id.button_history).setVisibility(View.VISIBLE);
                        photos = trackLog.photoes();
                    }
                }
            }
        } else {
            // A fresh start takes today's totals as baselines, so every session value begins at
            // zero.
            loadDailyLog();
        }

        trackRecorder = new TrackMapPresenter(this, entityName, speechManager,
                metricProvider, locations, photos, privateMode, pressureMonitor);
        // trackName, used when the TrackLog is created, is the presenter's track id.
        trackName = trackRecorder.getTrackId();
        mapView = (MapView) findViewById(R.id.mapview);

        mapStyleManager = new MapStyleManager(this, mapView);
        mapStyleManager.selectStyle(AppUtils.getStringPref("curr_map_style", "qinghuaci"));

        photoOverlay = new TrackMap(this, mapView, privateMode, true);
        // The overlay shares the presenter's map and takes over its marker clicks.
        photoOverlay.setPhotoClickListener(new PhotoOpenListener(this));
        baiduMap = mapView.getMap();
        // Initial zoom level 14, later changed by zoomTo16 and zoomToCurrent.
        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.zoomTo(14f);
        baiduMap.setMapStatus(mapStatusUpdate);
        mapView.showZoomControls(false);

        // The state listener is attached before resume; its first state-1 notification starts
        // recording.
        trackRecorder.setStateListener(new StartRunListener(this));
        trackRecorder.resume();
        trackRecorder.setPhotoClickListener(new PhotoOpenListener(this));
        startTime = System.currentTimeMillis();
        initMapTypeViews();
        refreshStepsText();
        refreshDistanceText();
        // Must run before the analytics event below, which reports the modeName it sets.
        initModeController(metricProvider);
        // Location is requested last, after the map and controllers exist, because the fix moves
        // the map and may trigger the offline prompt.
        requestLocationPermission();

        Map<String, Object> eventParams = new HashMap<>();
        eventParams.put("mode", modeName);
        MobclickAgent.onEventObject(PedoApp.getInstance(), "gps", eventParams);
    }

    /**
     * Wires the shared buttons, then creates the mode's controller and sets the names used in the
     * back toast, analytics and start announcement.
     */
    private void initModeController(MetricSource metricProvider) {
        findViewById(R.id.button_start).setClickable(true);
        initMapStyleButton();
        bindPrivacyToggle();
        bindSpeechToggle();
        initCameraButton();
        initHistoryButton();
        initOfflineButton();
        switch (mode) {
            case 1:
                heartRateController = new LapController(this, speechManager, trackRecorder, findViewById(R.id.lap_panel));
                modeName = getResources().getString(R.string.mode_run_free);
                modeSpeakName = "自由跑开始";
                break;
            case 3:
                HeartRateController heartRun = new HeartRateController(this, speechManager, trackRecorder,
                        findViewById(R.id.lap_panel), findViewById(R.id.button_target_plus), findViewById(R.id.button_target_minus));
                // The heart rate controller reads the session distance through the same
                // DistanceProvider given to the presenter.
                heartRun.setSessionSource(metricProvider);
                heartRateController = heartRun;
                modeName = getResources().getString(R.string.mode_run_heart_rate);
                modeSpeakName = "MAF心率跑开始";
                break;
            case 2:
                // The metronome controller is also the step listener; onMessageEvent forwards each
                // step count to it through stepProcessor.
                stepProcessor = (StepsListener) (heartRateController = new MetronomeController(this, speechManager, trackRecorder,
                        findViewById(R.id.lap_panel), findViewById(R.id.button_bpm_plus)));
                modeName = getResources().getString(R.string.mode_run_speed);
                modeSpeakName = "节拍匀速跑开始";
                break;
            default:
                modeName = getResources().getString(R.string.map_mode_mine_name);
                modeSpeakName = "户外计步开始";
                break;
        }

    }

    /**
     * The preference is written on each toggle so the next session starts with the same choice;
     * the overlay is told to hide or show map labels to match.
     */
    private void bindPrivacyToggle() {
        final TextView privacyText = (TextView) findViewById(R.id.text_privacy);
        privacyText.setTypeface(typeface);
        privacyText.setText(privateMode ? R.string.map_mode_poi_show : R.string.map_mode_poi_hide);
        findViewById(R.id.button_privacy).setOnClickListener(new ScaleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                privateMode = !privateMode ;
                AppUtils.setBooleanPref("privateFlag", privateMode);
                privacyText.setText(privateMode ? R.string.map_mode_poi_show : R.string.map_mode_poi_hide);
                speechManager.speak(privateMode ? "关闭地图标注" : "打开地图标注");
                photoOverlay.setPoiHidden(privateMode);
            }
        }));
    }

    /**
     * Opens the detail screen for the current track with request code 4, whose result reloads
     * photos.
     */
    private void initHistoryButton() {
        TextView button = (TextView)findViewById(R.id.text_history);
        button.setTypeface(PedoUtils.getIconTypeface());
        findViewById(R.id.button_history).setOnClickListener(new ScaleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent trackIntent = new Intent();
                trackIntent.putExtra("trackid", trackRecorder.isMapEnabled() ? trackId : trackIdNoGps);
                trackIntent.setClass(GpsActivity.this, TravelDetailActivity.class);
                startActivityForResult(trackIntent, 4);
            }
        }));
    }

    /**
     * Taking photos needs a TrackLog, which exists only after the first step broadcast; otherwise
     * a toast is shown.
     */
    private void initCameraButton() {
        cameraButton = (TextView) findViewById(R.id.text_camera);
        cameraButton.setTypeface(typeface);
        findViewById(R.id.button_picture).setOnClickListener(new ScaleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(trackLog == null) {
                    PedoUtils.showToast(GpsActivity.this, "记录步数以后才能开始拍照", Toast.LENGTH_LONG);
                    return ;
                }
                int permissionCheck = ContextCompat.checkSelfPermission(GpsActivity.this,
                        Manifest.permission.CAMERA);
                if(permissionCheck == PackageManager.PERMISSION_GRANTED) {
                    launchCamera();
                } else {
                    requestCameraPermission();
                }
            }
        }));
    }

    /**
     * The popup is built at the end of this method, so it exists before the first click can show
     * it.
     */
    private void initMapStyleButton() {
        TextView mapStyleText = (TextView)findViewById(R.id.map_style_text);
        mapStyleText.setTypeface(typeface);
        mapStyleText.setText(R.string.map_mode_style);

        findViewById(R.id.map_style_panel).setOnClickListener(new ScaleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int[] loc = new int[2];
                v.getLocationOnScreen(loc);
                // Places the popup to the left of the button, popupWidth plus 20 px away, and
                // zooms in while it is open.
                mapStylePopup.showAtLocation(v, Gravity.LEFT, loc[0] - popupWidth - 20, 0);
                zoomTo16();
            }
        }));

        initMapStylePopup();
    }

    /**
     * Uses GPS at high accuracy with full address data, which supplies the city name and code used
     * for offline maps, and bd09ll coordinates as used by the Baidu map. The listener is kept in a
     * field so it can be unregistered.
     */
    private void startLocationClient() {
        locationClient = new LocationClient(PedoApp.getInstance().getApplicationContext());
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setAddrType("all");
        option.setCoorType("bd09ll");
        locationClient.setLocOption(option);
        locationListener = new LocationReceiver(this);
        locationClient.registerLocationListener(locationListener);
        locationClient.start();
    }

    /**
     * Captures today's totals as the zero point of the session.
     */
    private void loadDailyLog() {
        dailyLog = PedoUtils.getOrCreateTodayLog();

        initSteps = dailyLog.steps;
        initCalorie = dailyLog.calorie;
        initDistance = dailyLog.distance;
        initTime = dailyLog.activedTime;

        initWalkSteps = dailyLog.walkSteps;
        initWalkTime = dailyLog.walkActivedTime;
        initWalkDistance = dailyLog.walkDistance;
        initWalkCalorie = dailyLog.walkCalorie;
    }

    private void initOfflineButton() {
        final View view = findViewById(R.id.panel_offline_map);
        PedoUtils.setIconText(view, R.id.text_offline_map, R.string.map_mode_offline_map);
        view.setOnClickListener(new ScaleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Missing and non-numeric codes (such as "未知") are excluded before parsing because
                // Integer.valueOf throws NumberFormatException on non-numeric text.
                if(gpsLocation == null || gpsLocation.cityCode == null || !gpsLocation.cityCode.matches("\\d+")) {
                    PedoUtils.showToast(GpsActivity.this, "定位未完成，无法使用离线地图。", Toast.LENGTH_SHORT);
                } else {
                    // Three outcomes: a full offline copy exists, no download is running so the
                    // prompt is offered, or a download is running so the progress dialog is shown.
                    int cityCode = Integer.valueOf(gpsLocation.cityCode);
                    OfflineCityInfo cityInfo = offlineMapManager.findCityInfo(cityCode);
                    if(cityInfo != null && cityInfo.getRatio() == 100) {
                        PedoUtils.showToast(GpsActivity.this, "已经在使用离线地图。", Toast.LENGTH_SHORT);
                        setOfflineBarVisibility(View.GONE);
                    } else if(offlineState != 0) {
                        updateOfflineMapPrompt();
                    } else {
                        showOfflineDownloadDialog(cityInfo == null ? 0 : cityInfo.getRatio());
                    }
                }
            }
        }));
    }

    /**
     * Returns to the zoom level the presenter reports.
     */
    public void zoomToCurrent() {
        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.zoomTo(trackRecorder.getZoomLevel());
        baiduMap.animateMapStatus(mapStatusUpdate);
    }

    public void zoomTo16() {
        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.zoomTo(16f);
        baiduMap.animateMapStatus(mapStatusUpdate);
    }

    /**
     * Runs on the main thread; steps come from the event minus the baseline, and the text is
     * refreshed only with the map enabled.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SingleStepEvent event) {
        if(finished) {
            return ;
        }
        steps = event.steps - initSteps;
        if(stepProcessor != null) {
            stepProcessor.onSteps(steps);
        }
        if(trackRecorder.isMapEnabled()) {
            refreshStepsText();
        }
    }

    @Subscribe
    public void onMessageEvent(HeartConnecttedEvent event) {
        if(heartRateController != null) {
            heartRateController.getRecordName();
        }
    }

    @Subscribe
    public void onMessageEvent(LocationEvent event) {
    }

    /**
     * Holds the activity weakly so pending messages do not keep a destroyed activity alive;
     * messages arriving after it is gone are dropped.
     */
    private static class MessageHandler extends Handler {
        private final WeakReference<GpsActivity> activityRef;

        public MessageHandler(GpsActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if(activityRef.get() == null) {
                return ;
            }
            switch (msg.what) {
                case 0:
                    activityRef.get().hideStatusView();
                    break;
                case 1:
                    if(!activityRef.get().returnedFromActivity) {
                        activityRef.get().showCameraPermissionHint();
                    }
                    break;
            }
        }
    }

    /**
     * Opens the preview for a tapped photo with request code 2; the activity is held through a
     * SoftReference and a missing activity or photo ends the call.
     */
    static class PhotoOpenListener implements PhotoClickListener {
        private SoftReference<GpsActivity> activityRef;
        public PhotoOpenListener(GpsActivity activity) {
            activityRef = new SoftReference<>(activity);
        }

        @Override
        public void onPhotoClick(long photoId) {
            GpsActivity activity = activityRef.get();
            if(activity == null) {
                return;
            }
            Photo photo = Model.load(Photo.class, photoId);
            if(photo == null) {
                return ;
            }

            Intent photoIntent = new Intent();
            photoIntent.setClass(activity, PhotoPreviewActivity.class);
            photoIntent.putExtra("photoid", photoId);
            photoIntent.putExtra("photo", photo.photoFile);
            photoIntent.putExtra("desc", photo.description);
            photoIntent.putExtra("trackid", activity.trackId);
            activity.startActivityForResult(photoIntent, 2);
        }
    }

    /**
     * Supplies the current session distance to the presenter and the heart rate controller.
     */
    static class DistanceProvider implements MetricSource {
        SoftReference<GpsActivity> activityRef;

        public DistanceProvider(GpsActivity activity) {
            this.activityRef = new SoftReference<>(activity);
        }

        @Override
        public double getValue() {
            return activityRef != null ? activityRef.get().distance : 0;
        }
    }

    /**
     * Reacts only to the first state-1 notification; startCount blocks any later ones.
     */
    static class StartRunListener implements ValueListener {
        private int startCount;
        private SoftReference<GpsActivity> activityRef;

        public StartRunListener(GpsActivity activity) {
            activityRef = new SoftReference<>(activity);
        }

        @Override
        public void onValueChanged(int mode) {
            GpsActivity activity = activityRef.get();
            if(activity == null) {
                return ;
            }

            if(mode == 1 && startCount < 1) {
                startCount++;
                activity.registerStepReceiver();
                // The status panel is hidden no earlier than 3 seconds after onCreate: 1200 ms
                // elapsed gives a delay of 1800 ms, 5000 ms gives 0.
                long duration = Math.max(0, 3000L
                        - (System.currentTimeMillis() - activity.startTime));
                Message message = new Message();
                message.what = 0;
                activity.handler.sendMessageDelayed(message, duration);

                if(activity.heartRateController != null) {
                    activity.heartRateController.start2();
                }

                //播报运动建议
                Weather weather = activity.dailyLog.dailyWeather();
                Object[] speakContent = new Object[1];
                speakContent[0] = activity.modeSpeakName;

                if(weather != null && weather.sportSuggest != null) {
                    WeatherExtraData extraData = weather.getExtraDataObject();
                    if(!extraData.isSportAdviseSpeaked()) {
                        speakContent = new Object[2];
                        speakContent[0] = activity.modeSpeakName;
                        speakContent[1] = ",," + "今天运动指数," + weather.sportSuggest;

                        extraData.setSportAdviseSpeaked(true);
                        weather.saveExtraDataObject(extraData);
                    }
                }
                activity.speechManager.speak(speakContent);
            }
        }
    }

    @Override
    protected void onPause() {
        //在activity执行onPause时执行mMapView. onPause (),实现地图生命周期管理
        mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        //在activity执行onResume时执行mMapView. onResume (),实现地图生命周期管理
        mapView.onResume();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Any exception skips the remaining teardown steps in this block, but super.onDestroy
        // still runs.
        try {
            EventBus.getDefault().unregister(this);
            if(receiverRegistered) LocalBroadcastManager.getInstance(this).unregisterReceiver(stepReceiver);
            // The step receiver is unregistered only if it was registered, matching the flag set
            // by registerStepReceiver.
            trackRecorder.stopLocation();

            mapView.onDestroy();
            ImageCache.clearAll();

            offlineMapManager.release();
            if(heartRateController != null) heartRateController.stop();
            if(pressureMonitor != null) pressureMonitor.stop();
            if(locationClient != null && locationClient.isStarted()) {
                locationClient.unRegisterLocationListener(locationListener);
                locationClient.stop();
            }
            BitmapMemoryCache.getInstance().clear();
        } catch (Exception ignored) {
        }
        super.onDestroy();
    }

    /**
     * Handles a single fix: the client is stopped at once, the location is saved and attached to
     * the TrackLog if it has none, the map moves there and the offline prompt is checked.
     */
    static class LocationReceiver extends BDAbstractLocationListener {
        SoftReference<GpsActivity> activityRef;
        public LocationReceiver(GpsActivity activity) {
            activityRef = new SoftReference<>(activity);
        }

        @Override
        public void onReceiveLocation(BDLocation location) {
            GpsActivity activity = activityRef.get();
            if(activity == null) {
                return ;
            }
            activity.locationClient.stop();

            try {
                activity.gpsLocation = PedoUtils.saveLocation(location);
                if(activity.trackLog != null && activity.trackLog.gpsLocation == null) {
                    activity.trackLog.gpsLocation = activity.gpsLocation;
                    SqlColumnMigrator.saveWithRetry(activity.trackLog, 0);
                }
                activity.trackRecorder.moveTo(activity.gpsLocation);
                activity.updateOfflineMapPrompt();
            } catch (Exception e) {
            } finally {
                // If no location was saved the client is restarted to try again; otherwise the
                // listener is removed for good.
                if(activity.gpsLocation == null) {
                    activity.locationClient.start();
                } else {
                    activity.locationClient.unRegisterLocationListener(activity.locationListener);
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 6 is camera: a grant replays the picture button click, a denial shows the hint.
        if(requestCode == 6) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                findViewById(R.id.button_picture).performClick();
            } else {
                showCameraPermissionHint();
            }

            return ;
        }

        // Code 10 is location: a grant starts the client; a denial shows a dialog whose every
        // button ends the session, with an extra button to open the app's settings page on
        // supported phones.
        if(requestCode == 10) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startLocationClient();
            } else {
                DialogVariable dialogVariable = new DialogVariable();
                dialogVariable.msgStr = getString(R.string.prompt_please_enable_permssion_start);
                dialogVariable.cancelBtnVisible = View.GONE;
                final PhoneAdapter adapter = PhoneFactory.createPhone(this);
                if(adapter.isSupported()) {
                    dialogVariable.cancelBtnVisible = View.VISIBLE;
                    dialogVariable.cancelTxt = R.string.cancel_run;
                    dialogVariable.cancelIcon = R.string.icon_exit;
                    dialogVariable.msgStr += adapter.getGuideText("定位");
                    AppUtils.buildDialog(this, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finishTracking();
                                }
                            }, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    adapter.openAppDetails();
                                    finishTracking();
                                }
                            }, dialogVariable
                    );
                } else {
                    AppUtils.buildDialog(this, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finishTracking();
                                }
                            }, null, dialogVariable
                    );
                }
            }
            return ;
        }
    }
}
