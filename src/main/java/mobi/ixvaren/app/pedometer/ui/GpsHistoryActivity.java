/*
 * Displays one recorded track on a Baidu MapView, with its step, time, distance, calorie, cadence
 * and pace figures, a chart controller, photos and a share menu. onCreate builds the views, reads
 * the day's DailyLog and loads the TrackLog chosen by the track_id extra. bindTrackLog then draws
 * that track through TrackMap and writes the map's climb and descent totals back into the track's
 * data. Photo previews (request 2) and the travel detail screen (request 4) report back through
 * onActivityResult, which updates a photo description or reloads the track's photos. A style
 * popup, a privacy toggle and a map type selector change the map in place, and leaving a long,
 * unshared track first asks about sharing.
 */
package mobi.ixvaren.app.pedometer.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.nightonke.boommenu.BoomMenuButton;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.beans.DialogVariable;
import mobi.ixvaren.app.pedometer.beans.LatLngRecord;
import mobi.ixvaren.app.pedometer.beans.TrackData;
import mobi.ixvaren.app.pedometer.controls.WbRadioGroup;
import mobi.ixvaren.app.pedometer.map.MapStyleManager;
import mobi.ixvaren.app.pedometer.map.PhotoClickListener;
import mobi.ixvaren.app.pedometer.map.TrackMap;
import mobi.ixvaren.app.pedometer.sqlite.DailyLog;
import mobi.ixvaren.app.pedometer.sqlite.Photo;
import mobi.ixvaren.app.pedometer.sqlite.TrackLog;
import mobi.ixvaren.app.pedometer.ui.controllers.ChartController;
import mobi.ixvaren.app.pedometer.ui.listeners.ScaleClickListener;
import mobi.ixvaren.app.pedometer.ui.adapters.StringMapAdapter;
import mobi.ixvaren.app.pedometer.utils.AppUtils;
import mobi.ixvaren.app.pedometer.utils.DateUtils;
import mobi.ixvaren.app.pedometer.utils.FormatUtils;
import mobi.ixvaren.app.pedometer.utils.PedoUtils;
import mobi.ixvaren.app.pedometer.utils.SqlColumnMigrator;

public class GpsHistoryActivity extends MapShareParentActivity {

    MapView mapView;

    TrackMap mapHelper;

    BaiduMap baiduMap;

    private WbRadioGroup mapTypeGroup;

    /**
     * Replaced in onCreate by the stored privateFlag preference, which defaults to true there.
     */
    private boolean isPrivate = false;

    private TrackLog trackLog;

    private DailyLog dailyLog;

    private List<TrackLog> trackLogs = new ArrayList<>();

    private Typeface typeface;

    /**
     * With three y letters the year is still printed in full, so a four-digit year gives an
     * eight-digit key for DailyLog.whereDate.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyMMdd");

    private String logDateStr;
    private int logDate;
    /**
     * -1 means no track is chosen. The value travels as the trackid extra to the detail and
     * preview screens and filters the photo reload for request 4.
     */
    private long trackId = -1;

    private ChartController detailController;
    private MapStyleManager mapStyler;

    private PopupWindow stylePopup;

    /**
     * Pixel size of the style popup, computed from 120 and 380 dp in onCreate. Both must be set
     * before initViews builds the popup, or the popup is created with zero size.
     */
    private int popupWidth;

    private int popupHeight;

    /**
     * Opens TravelDetailActivity for the current trackId with request code 4, so returning from it
     * refreshes the photo markers in onActivityResult.
     */
    private void setupTravelButton() {
        TextView pvBtn = (TextView)findViewById(R.id.textView_detail);
        pvBtn.setTypeface(PedoUtils.getIconTypeface());
        findViewById(R.id.imageView_detail).setOnClickListener(new ScaleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.putExtra("trackid", trackId);
                intent.setClass(GpsHistoryActivity.this, TravelDetailActivity.class);
                startActivityForResult(intent, 4);
            }
        }));
    }

    /**
     * Each tap flips isPrivate, stores it under privateFlag so the next visit starts in the same
     * state, and passes it to mapHelper.setPoiHidden. The label follows the state.
     */
    private void setupPrivacyToggle() {
        final TextView toggleText = (TextView) findViewById(R.id.textView_privacy);
        toggleText.setTypeface(typeface);
        toggleText.setText(isPrivate ? R.string.privacy_text : R.string.openness_text);
        findViewById(R.id.imageView_privacy).setOnClickListener(new ScaleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPrivate = !isPrivate;
                AppUtils.setBooleanPref("privateFlag", isPrivate);
                toggleText.setText(isPrivate ? R.string.privacy_text : R.string.openness_text);
                mapHelper.setPoiHidden(isPrivate);
            }
        }));
    }

    /**
     * The list starts with the saved curr_map_style key selected, or qinghuaci when unset. A tap
     * applies the style to the map at once and moves the highlight, but leaves the popup open. The
     * popup is not focusable; being outside-touchable with a background drawable, it closes on a
     * tap outside it, and closing restores the zoom that opening changed.
     */
    private void setupMapStylePopup() {
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.custom_map_style, null, false);
        final ListView styleList = (ListView)view.findViewById(R.id.listview_style);
        final StringMapAdapter adapter = new StringMapAdapter(this, mapStyler.getStyles());
        adapter.setSelectedKey(AppUtils.getStringPref("curr_map_style", "qinghuaci"));
        styleList.setAdapter(adapter);
        styleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int idx, long l) {
                final String key = (String) adapter.getItem(idx);
                mapStyler.selectStyle(key);
                adapter.setSelectedKey(key);
                adapter.notifyDataSetChanged();
            }
        });
        stylePopup = new PopupWindow(view, popupWidth, popupHeight, false);
        stylePopup.setOutsideTouchable(true);
        stylePopup.setTouchable(true);
        stylePopup.setBackgroundDrawable(new ColorDrawable());
        stylePopup.setAnimationStyle(R.style.PopupAnim);
        stylePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                restoreZoom();
            }
        });
    }

    /**
     * Sets the labels in the icon typeface and routes the back button through onBackPressed, so it
     * gets the same share prompt. It must run after mapStyler exists, because the style popup
     * reads its styles during setup.
     */
    private void initViews() {
        TextView sessionTitle = (TextView) findViewById(R.id.textView_session_title);
        sessionTitle.setTypeface(typeface);
        sessionTitle.setText(R.string.routes_text);

        TextView btn = (TextView) findViewById(R.id.btn_title);
        btn.setTypeface(typeface);
        btn.setText(R.string.normal_map_type_text);

        btn = (TextView) findViewById(R.id.textView_mapstyle_title);
        btn.setTypeface(typeface);
        btn.setText(R.string.map_style_text);

        btn = (TextView) findViewById(R.id.headerSteps);
        btn.setTypeface(typeface);
        btn.setText(R.string.steps_nav_text);

        btn = (TextView) findViewById(R.id.headerStepsFeet);
        btn.setTypeface(typeface);
        btn.setText(R.string.steps_foot_text);

        btn = (TextView) findViewById(R.id.tv_state_title);
        btn.setTypeface(typeface);
        btn.setText(R.string.config_map_text);

        btn = (TextView)findViewById(R.id.textView_back);
        btn.setTypeface(typeface);
        btn.setOnClickListener(new ScaleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        }));
        setupMapStyleButton();
        setupPrivacyToggle();
        setupTravelButton();
    }

    /**
     * A zero start or end time shows as "?", otherwise as HH:mm, giving for example a fixed
     * prefix, then logDate, then 08:05-09:40. Because the day comes from logDate, loadDailyLog
     * must run first.
     */
    private void showTrackTitle(TrackLog trackLog) {
        String stTime = trackLog.startTime == 0 ? "?" : FormatUtils.formatDateWithPattern(new Date(trackLog.startTime), "HH:mm");
        String edTime = trackLog.endTime == 0 ? "?" : FormatUtils.formatDateWithPattern(new Date(trackLog.endTime), "HH:mm");
        String title = "历史轨迹 " + logDate + " " + stTime + "-" + edTime;
        TextView titleView = (TextView) findViewById(R.id.textView_title);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(title);
    }

    /**
     * If the track has no GPS points, the map shows its single gpsLocation instead. Climb and
     * descent totals from TrackMap are cut to ints, stored in TrackData and saved. Any exception
     * is printed and swallowed, so a failure partway leaves the earlier steps applied. The detail
     * button shows only when the track has photos.
     */
    private void bindTrackLog(final TrackLog trackLog) {
        try {
            trackId = trackLog.getId();
            showStats(trackLog);
            List<LatLngRecord> locations = trackLog.gpsList;
            mapHelper.setTrack(locations, trackLog.entityName, trackLog.photoes());
            if (locations.size() == 0) {
                mapHelper.showLocation(trackLog.gpsLocation);
            }
            TrackData trackData = trackLog.getTrackData();
            trackData.setTotalPagao((int)mapHelper.getTotalUp());
            trackData.setTotalDecline((int)mapHelper.getTotalDown());
            trackLog.setTrackData(trackData);
            SqlColumnMigrator.saveWithRetry(trackLog, 0);
            findViewById(R.id.imageView_detail).setVisibility(trackLog.photoes().size() > 0 ? View.VISIBLE : View.GONE);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Skips ids the current layout lacks, so showStats still works when some fields are absent.
     */
    private void setTextIfExists(int id, String value) {
        TextView textView = (TextView) findViewById(id);
        if (textView != null) {
            textView.setText(value);
        }
    }

    private void showStats(TrackLog trackLog) {
        setTextIfExists(R.id.headerStepsValue, String.valueOf(trackLog.steps));
        String activeTime = FormatUtils.formatTimeHms(trackLog.activedTime / 1000);
        setTextIfExists(R.id.tv_acitve_time, activeTime);
        setTextIfExists(R.id.tv_total_dis, FormatUtils.formatDecimal(trackLog.distance));
        // The unit label switches at 1000: a distance of 850 gets the meter label, and 1500 gets
        // the km label.
        String totalDisUnit = this.getString(trackLog.distance < 1000 ? R.string.total_dist_units_meter : R.string.total_dist_units_km);

        setTextIfExists(R.id.tv_total_dis_units, String.format(this.getString(R.string.total_dist_units_helper_text), totalDisUnit));
        setTextIfExists(R.id.tv_total_calories, String.format(this.getString(R.string.total_calories_text), FormatUtils.formatCalorie(this, trackLog.calorie)));
        // Cadence is steps per active minute: 3000 steps over 1800000 ms is 3000 / 30 = 100. The
        // pace line below divides 1000 by metres per minute: 4000 m in those 30 minutes is 133.3
        // m/min, so 1000 / 133.3 gives 7.5 minutes per km.
        setTextIfExists(R.id.tv_cadence, String.format(this.getString(R.string.cadence_stat_text), (int)(trackLog.steps / (trackLog.activedTime / 60000f))));
        // pace: minutes needed per kilometre
        setTextIfExists(R.id.tv_speed, String.format(this.getString(R.string.speed_text), FormatUtils.formatMinutesSeconds((float) (1000.0 / (trackLog.distance * 1.0 / (trackLog.activedTime / 60000f))))));
    }

    /**
     * Reads logDate directly from the row that whereDate returns for logDateStr, so this relies on
     * that row existing.
     */
    private void loadDailyLog() {
        dailyLog = DailyLog.whereDate(logDateStr);
        logDate = dailyLog.logDate;
    }

    /**
     * Places the popup left of the button: its x is the button's screen x minus the popup width
     * and a 20 px gap. For example, a button at x 900 with a 360 px popup gives 520. Opening the
     * popup also zooms the map to level 16.
     */
    private void setupMapStyleButton() {
        TextView btn = (TextView) findViewById(R.id.textView_mapstyle);
        btn.setTypeface(typeface);
        btn.setText(R.string.map_setting);
        findViewById(R.id.imageView_mapstyle).setOnClickListener(new ScaleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int pos[] = new int[2];
                view.getLocationOnScreen(pos);
                stylePopup.showAtLocation(view, Gravity.LEFT, pos[0] - popupWidth - 20, 0);
                zoomToDetail();
            }
        }));
        setupMapStylePopup();
    }

    /**
     * Animates back to the zoom level TrackMap reports; this runs when the style popup is
     * dismissed.
     */
    public void restoreZoom() {
        MapStatusUpdate mapUpdate = MapStatusUpdateFactory.zoomTo(mapHelper.getZoom());
        baiduMap.animateMapStatus(mapUpdate);
    }

    /**
     * A fixed level 16 while styles are previewed, undone by restoreZoom.
     */
    public void zoomToDetail() {
        MapStatusUpdate mapUpdate = MapStatusUpdateFactory.zoomTo(16);
        baiduMap.animateMapStatus(mapUpdate);
    }

    @Override
    public void finish() {
        super.finish();
        // The transition is set after super.finish(), so the closing screen slides out to the
        // right.
        this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 2 comes from PhotoPreviewActivity. The returned desc is saved only for a
        // positive photoid whose row still exists.
        if (requestCode == 2) {
            if (data != null && data.getLongExtra("photoid", -1) > 0) {
                Photo photo = Photo.load(Photo.class, data.getLongExtra("photoid", -1));
                if (photo != null) {
                    photo.description = data.getStringExtra("desc");
                    SqlColumnMigrator.saveWithRetry(photo, 0);
                }
            }
        }
        // Request 4 rebuilds the photo markers from the database for trackId, keyed by
        // coordinates. The detail button shows only if the track still has photos.
        if (requestCode == 4) {
            ArrayMap<LatLng, Photo> photos = new ArrayMap<>();
            List<Photo> photoes = new Select().from(Photo.class).where("track_log_id=?", trackId).execute();
            for (Photo photo : photoes) {
                LatLng point = new LatLng(photo.latitude, photo.longitude);
                photos.put(point, photo);
            }
            findViewById(R.id.imageView_detail).setVisibility(photoes.size() > 0 ? View.VISIBLE : View.GONE);
            mapHelper.setPhotos(photos);
        }
    }

    @Override
    public void onBackPressed() {
        // With no loaded track, a distance under 1000, or a track already marked shared, the
        // screen closes without a prompt.
        if (trackLog == null || trackLog.distance < 1000) {
            finish();
            return;
        }
        final TrackData trackData = trackLog.getTrackData();
        if (trackData.isShared()) {
            finish();
            return;
        }
        // Both dialog listeners mark the track as shared and save it, so the question is asked at
        // most once per track. After that, the first listener opens the share menu and stays on
        // the screen, while the second one closes it.
        DialogVariable variable = new DialogVariable();
        variable.msgStr = "是否分享本条轨迹？";
        AppUtils.buildDialog(this, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                trackData.setShared(true);
                trackLog.setTrackData(trackData);
                SqlColumnMigrator.saveWithRetry(trackLog, 0);
                BoomMenuButton bmb = (BoomMenuButton) findViewById(R.id.track_history_boom_btn);
                bmb.boom();
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                trackData.setShared(true);
                trackLog.setTrackData(trackData);
                SqlColumnMigrator.saveWithRetry(trackLog, 0);
                finish();
            }
        }, variable);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gps_history);
        popupWidth = AppUtils.dpToPx(this, (float)120);
        popupHeight = AppUtils.dpToPx(this, (float)380);
        // log_date selects the day; without it, today's date key is used.
        logDateStr = getIntent().getStringExtra("log_date");
        if (logDateStr == null) {
            logDateStr = dateFormat.format(DateUtils.now());
        }
        detailController = new ChartController(this, false);
        typeface = PedoUtils.getIconTypeface();
        isPrivate = AppUtils.getBooleanPref("privateFlag", true);
        mapView = (MapView)findViewById(R.id.map_view_his);
        // The saved style is applied before initViews, which builds the style list from mapStyler.
        mapStyler = new MapStyleManager(this, mapView);
        mapStyler.selectStyle(AppUtils.getStringPref("curr_map_style", "qinghuaci"));

        mapHelper = new TrackMap(this, mapView, isPrivate, true);
        initViews();
        // Runs before any track is bound, so showTrackTitle has logDate.
        loadDailyLog();
        baiduMap = this.mapView.getMap();
        // Sets an initial zoom of 14 without animation; zoomToDetail and restoreZoom change it
        // later.
        MapStatusUpdate mapUpdate = MapStatusUpdateFactory.zoomTo(14f);
        baiduMap.setMapStatus(mapUpdate);
        mapView.showZoomControls(false);
        // Tapping a photo marker opens PhotoPreviewActivity under request 2 with the photo's file,
        // description and ids, but only while the photo row still exists.
        mapHelper.setPhotoClickListener(new PhotoClickListener() {
            @Override
            public void onPhotoClick(long photoid) {
                Photo photo = Photo.load(Photo.class, photoid);
                if (photo != null) {
                    Intent intent = new Intent();
                    intent.setClass(GpsHistoryActivity.this, PhotoPreviewActivity.class);
                    intent.putExtra("photoid", photoid);
                    intent.putExtra("photo", photo.photoFile);
                    intent.putExtra("desc", photo.description);
                    intent.putExtra("trackid", trackId);
                    startActivityForResult(intent, 2);
                }
            }
        });
        // textView_detail gets the same TravelDetailActivity launch as imageView_detail in
        // setupTravelButton.
        TextView pvBtn = (TextView)findViewById(R.id.textView_detail);
        pvBtn.setTypeface(PedoUtils.getIconTypeface());
        pvBtn = (TextView)findViewById(R.id.textView_detail);
        pvBtn.setTypeface(PedoUtils.getIconTypeface());
        pvBtn.setOnClickListener(new ScaleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.putExtra("trackid", trackId);
                intent.setClass(GpsHistoryActivity.this, TravelDetailActivity.class);
                startActivityForResult(intent, 4);
            }
        }));
        TextView boomTitle = (TextView) findViewById(R.id.textView_boom_title);
        boomTitle.setTypeface(typeface);
        boomTitle.setText(R.string.share_text);
        BoomMenuButton boomMenu = (BoomMenuButton) findViewById(R.id.track_history_boom_btn);
        setupShareMenu(boomMenu, boomTitle, mapHelper);

        // The track comes from the track_id extra. When none is passed, the first entry of
        // trackLogs is used if the list holds any; otherwise trackId stays -1.
        trackId = getIntent().getLongExtra("track_id", -1);
        if (trackId < 0 && trackLogs.size() > 0) {
            trackId = trackLogs.get(0).getId();
        }
        mapTypeGroup = (WbRadioGroup) findViewById(R.id.radioGroup_maptype);
        mapTypeGroup.setValue(0);
        mapTypeGroup.setOnRadioChangeListener(new WbRadioGroup.OnRadioChangeListener() {
            @Override
            public void onRadioChanged(int newId) {
                // The radio index is offset by one to give the map type value, so index 0 sets
                // type 1.
                baiduMap.setMapType(newId + 1);
            }
        });
        // Everything track-specific, including the chart, the pressure-based altitude switch, the
        // heart file and the title, is set up only when a row with this id exists.
        trackLog = new Select().from(TrackLog.class).where("id=?", trackId).executeSingle();
        if (trackLog != null) {
            bindTrackLog(trackLog);
            detailController.setTrackData(trackLog);
            TrackData trackData = trackLog.getTrackData();
            detailController.setAltitudeEnabled(trackData.isHasPressure());
            detailController.setDataFile(trackData.getHeartFile());
            showTrackTitle(trackLog);
            detailController.setVisible(true);
        }
        // A clickable layout consumes taps on its own area.
        findViewById(R.id.segment_list_layout).setClickable(true);
    }

    @Override
    protected void onDestroy() {
        // Exceptions from the map view's destroy are ignored, so super.onDestroy() still runs.
        try {
            mapView.onDestroy();
        } catch (Exception ex) {
            // don't care
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Pause and resume are forwarded to the MapView, which the Baidu SDK expects from the
        // activity that hosts it.
        mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        mapView.onResume();
        super.onResume();
    }

    @Override
    public String getShareType() {
        return "map";
    }
}
