/*
 * Shows a Baidu map with one marker per stored city track and lets the user add or remove custom
 * city markers. onCreate copies a style asset, builds the views and calls initMap to wire marker,
 * map-tap and zoom listeners. It then loads the tracks, ordered by steps, redraws every marker
 * with refreshMarkers and centres the map. The tracks list, the cityNames set and the database
 * rows are shared state: addCustomCity and removeCustomCity keep all three in step, and
 * updateCountLabel shows the list size. In edit mode a map tap is reverse-geocoded into a new
 * city, and tapping a custom marker offers a delete window.
 */
package mobi.ixvaren.app.pedometer.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.activeandroid.query.Select;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.LogoPosition;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.nightonke.boommenu.BoomMenuButton;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import mobi.ixvaren.app.pedometer.PedoApp;
import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.map.MapSnapshotTaker;
import mobi.ixvaren.app.pedometer.sqlite.CityTrack;
import mobi.ixvaren.app.pedometer.sqlite.GpsLocation;
import mobi.ixvaren.app.pedometer.ui.listeners.ScaleClickListener;
import mobi.ixvaren.app.pedometer.utils.PedoUtils;

public class CityTrackActivity extends MapShareParentActivity implements MapSnapshotTaker {

    /**
     * Set by refreshMarkers to the position of the track at index 0; stays null when there are no
     * tracks, and onCreate then falls back to the last known location.
     */
    LatLng firstTrackPosition = null;
    private MapView mapView;
    private BaiduMap baiduMap;
    private TextView backButton;
    private TextView menuLabel;
    private TextView editToggle;
    /**
     * Toggled by the edit button; it gates both adding cities by map tap and offering deletion on
     * custom markers.
     */
    private boolean editMode = false;
    /**
     * Compared in onMapStatusChangeFinish with the finished zoom; starts at 7, the same zoom
     * onCreate uses for the first view.
     */
    private float currentZoom = 7f;

    /**
     * Replaced in onCreate by the query result, ordered by steps descending; custom cities are
     * appended at the end.
     */
    private List<CityTrack> tracks = new ArrayList<>();
    /**
     * City names already on the map, used to refuse duplicates in addCustomCity.
     */
    private Set<String> cityNames = new HashSet<>();

    private TextView countView;
    private TextView cityView;
    /**
     * One view shared by every delete info window; its click listener is replaced on each custom
     * marker tap.
     */
    private TextView infoWindowView;

    /**
     * Created with the activity, so posted tasks run on the thread that built it.
     */
    private Handler handler = new Handler();

    /**
     * Holds the activity only weakly, so the delayed post does not keep a finished activity
     * reachable; run does nothing once it is gone.
     */
    private static class UnlockHintTask implements Runnable {
        protected WeakReference<CityTrackActivity> activityRef;

        public UnlockHintTask(CityTrackActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void run() {
            if (activityRef.get() != null) {
                // The tooltip points at the edit toggle and stays for 5000 ms.
                PedoUtils.showTooltip(activityRef.get(), activityRef.get().editToggle, "解锁自由编辑模式，添加自定义城市足迹", 5000L);
            }
        }
    };

    /**
     * Rejects a name already in cityNames with a toast; otherwise saves a CityTrack flagged as
     * custom, appends it to tracks and draws its marker. Tapping twice inside the same city shows
     * the exists toast the second time and saves nothing.
     */
    private void addCustomCity(String city, LatLng gps) {
        if (cityNames.contains(city)) {
            Toast.makeText(CityTrackActivity.this, city + " 已存在", Toast.LENGTH_SHORT).show();
            return;
        }
        cityNames.add(city);
        CityTrack track = new CityTrack();
        track.latitude = gps.latitude;
        track.longitude = gps.longitude;
        track.city = city;
        track.createAt = System.currentTimeMillis();
        track.updateAt = System.currentTimeMillis();
        track.customed = true;
        // Saved before being listed, so removeCustomCity can later delete the stored row.
        track.save();
        tracks.add(track);

        // A fresh layout is inflated per custom marker, drawn at 14 sp like the non-first markers
        // in refreshMarkers.
        View view = getLayoutInflater().inflate(R.layout.map_city_track_item, null);
        TextView footView = (TextView) view.findViewById(R.id.icon_city_track);
        footView.setTypeface(PedoUtils.getIconTypeface());
        footView.setTextColor(getResources().getColor(R.color.theme_primary));
        footView.setText(R.string.fa_female_lg);
        footView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        TextView cityView = (TextView) view.findViewById(R.id.text_city_name);
        cityView.setText(city);
        Bundle info = new Bundle();

        info.putString("msg", "这是自定义的足迹");
        // The customed flag and city name are what onMarkerClick reads to offer deletion and to
        // know which city to remove.
        info.putBoolean("customed", true);
        info.putString("city", city);

        OverlayOptions option = new MarkerOptions().position(new LatLng(gps.latitude, gps.longitude)).anchor(0f, 0.5f)
                .zIndex(10).icon(BitmapDescriptorFactory.fromView(view)).extraInfo(info);
        // Added without clearing the map, so existing markers stay in place.
        baiduMap.addOverlay(option);

        updateCountLabel();
    }

    /**
     * Removes the name and deletes every track whose city equals it, from both the database and
     * the list; the map marker is left for the caller to remove. Iterator.remove lets the list
     * shrink during the loop without a ConcurrentModificationException.
     */
    private void removeCustomCity(String city) {
        cityNames.remove(city);
        Iterator<CityTrack> iterator = tracks.iterator();
        while (iterator.hasNext()) {
            CityTrack track = iterator.next();
            if (city.equals(track.city)) {
                track.delete();
                iterator.remove();
            }
        }
        updateCountLabel();
    }

    /**
     * Clears the map and redraws one marker per track from a single inflated view; each fromView
     * call turns the view's state at that moment into an icon, so changing the text for the next
     * track leaves earlier markers unchanged.
     */
    private void refreshMarkers(float currentZoom) {
        baiduMap.clear();
        View view = getLayoutInflater().inflate(R.layout.map_city_track_item, null);
        TextView footView = (TextView) view.findViewById(R.id.icon_city_track);
        footView.setTypeface(PedoUtils.getIconTypeface());
        footView.setTextColor(getResources().getColor(R.color.theme_primary));
        footView.setText(R.string.fa_female_lg);

        TextView cityView = (TextView) view.findViewById(R.id.text_city_name);
        // The count is refreshed on every redraw, matching tracks.size().
        updateCountLabel();

        for (int i = 0; i < tracks.size(); i++) {
            CityTrack track = tracks.get(i);
            cityView.setText(track.city);

            // With onCreate's ordering, index 0 is the track with the most steps; it gets a 24 sp
            // icon and fills the current-city label.
            if (i == 0) {
                firstTrackPosition = new LatLng(track.latitude, track.longitude);
                footView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
                this.cityView.setText(String.format(getResources().getString(R.string.text_citytrack_city), track.city));
            } else {
                footView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                // onCreate passes 7, which is at or below 7.5, so from the second track onward the
                // name label is set to GONE.
                if (currentZoom <= 7.5) {
                    cityView.setVisibility(View.GONE);
                }
            }
            Bundle info = new Bundle();
            // The message is shown as a toast on tap; custom tracks carry no step count.
            if (track.customed) {
                info.putString("msg", "这是自定义足迹 " + track.city );
            } else {
                info.putString("msg", track.city + "步数" + track.steps);
            }

            info.putString("city", track.city );
            info.putBoolean("customed", track.customed);
            OverlayOptions option = new MarkerOptions().position(new LatLng(track.latitude, track.longitude)).anchor(0f, 0.5f)
                    .zIndex(10).icon(BitmapDescriptorFactory.fromView(view)).extraInfo(info);
            baiduMap.addOverlay(option);
        }
    }

    /**
     * Needs mapView already assigned; zoom is limited to the range 5 to 10.
     */
    private void initMap() {
        baiduMap = mapView.getMap();
        mapView.setLogoPosition(LogoPosition.logoPostionleftTop);
        mapView.showZoomControls(false);
        mapView.showScaleControl(false);

        baiduMap.showMapPoi(false);

        baiduMap.setMaxAndMinZoomLevel(10, 5f);

        baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            public boolean onMarkerClick(final Marker marker) {
                final Bundle extras = marker.getExtraInfo();
                // Only custom markers in edit mode get the delete window; any other tap just
                // toasts the marker's message.
                if (editMode && extras.getBoolean("customed")) {
                    final LatLng ll = marker.getPosition();
                    // Set anew per tap so the listener captures this marker and its extras.
                    infoWindowView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String city = extras.getString("city");
                            // Removes the stored city first, then the marker from the map, then
                            // closes the window.
                            removeCustomCity(city);
                            marker.remove();
                            baiduMap.hideInfoWindow();
                        }
                    });
                    InfoWindow infoWindow = new InfoWindow(infoWindowView, ll, 0x00);
                    baiduMap.showInfoWindow(infoWindow);
                } else {
                    PedoUtils.showToast(CityTrackActivity.this, extras.getString("msg"), Toast.LENGTH_SHORT);
                }

                return false;
            }
        });

        baiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus) {

            }

            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus, int i) {

            }

            @Override
            public void onMapStatusChange(MapStatus mapStatus) {

            }

            @Override
            public void onMapStatusChangeFinish(MapStatus mapStatus) {
                // Markers are redrawn only when the finished zoom differs, so plain panning does
                // not rebuild them.
                if (currentZoom != mapStatus.zoom) {
                    refreshMarkers(mapStatus.zoom);
                }
            }
        });

        baiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            @Override
            public void onMapClick(final LatLng latLng) {
                // Any map tap closes an open delete window, even outside edit mode.
                baiduMap.hideInfoWindow();
                if (!editMode) {
                    return;
                }
                // A new GeoCoder per tap, destroyed inside its own result callback.
                final GeoCoder geocoder = GeoCoder.newInstance();
                geocoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
                    @Override
                    public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {

                    }

                    @Override
                    public void onGetReverseGeoCodeResult(final ReverseGeoCodeResult reverseGeoCodeResult) {
                        geocoder.destroy();
                        // A null result, a missing address detail or an empty city name adds
                        // nothing and shows a toast instead.
                        if (reverseGeoCodeResult == null || reverseGeoCodeResult.getAddressDetail() == null ||
                                TextUtils.isEmpty(reverseGeoCodeResult.getAddressDetail().city)) {
                            Toast.makeText(CityTrackActivity.this, "人类貌似无法在这里留下足迹", Toast.LENGTH_LONG).show();
                        } else {
                            // The marker goes at the location the geocoder returns, which need not
                            // be the tapped point.
                            addCustomCity(reverseGeoCodeResult.getAddressDetail().city, reverseGeoCodeResult.getLocation());
                        }
                    }
                });
                ReverseGeoCodeOption op = new ReverseGeoCodeOption();
                op.location(latLng);
                geocoder.reverseGeoCode(op);
            }

            @Override
            public void onMapPoiClick(MapPoi mapPoi) {

            }
        });

        // A static switch for all MapViews; onDestroy turns it back off.
        MapView.setMapCustomEnable(true);
    }

    /**
     * Fills the count format string with tracks.size(), so custom cities are counted too.
     */
    private void updateCountLabel() {
        countView.setText(String.format(getResources().getString(R.string.text_citytrack_count), tracks.size()));
    }

    // Copies the map style file from assets into internal storage and applies it
    private void copyMapStyleConfig(Context context, String fileName) {
        String savePath = null;
        InputStream inputStream = null;
        FileOutputStream fileOutputStream = null;
        try {
            // The asset is read whole: the buffer is sized by available() and filled by one read
            // call.
            inputStream = context.getAssets().open("customConfigdir/" + fileName);
            byte[] buffer = new byte[inputStream.available()];
            inputStream.read(buffer);
            savePath = context.getFilesDir().getAbsolutePath();
            File saveFile = new File(savePath + "/" + fileName);

            // Deleting and recreating the file makes the new copy replace any earlier one.
            if (saveFile.exists()) {
                saveFile.delete();
            }

            saveFile.createNewFile();
            fileOutputStream = new FileOutputStream(saveFile);
            fileOutputStream.write(buffer);
            fileOutputStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }

                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Runs after the finally block, whether or not an IOException was caught.
        MapView.setCustomMapStylePath(savePath + "/" + fileName);
    }

    @Override
    public void takeSnapshot(BaiduMap.SnapshotReadyCallback snapshotReadyCallback) {
        // Hands the callback straight to the map, so the share flow receives a bitmap of the
        // current map; baiduMap must already be set by initMap.
        baiduMap.snapshot(snapshotReadyCallback);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The style is copied and its path set before setContentView, so the path is already in
        // place when the layout's MapView is inflated.
        copyMapStyleConfig(this, "custom_map_config.json");
        setContentView(R.layout.activity_city_track);
        mapView = (MapView) findViewById(R.id.map_view);

        // Built before initMap because the marker listener set there uses this view.
        infoWindowView = new TextView(getApplicationContext());
        infoWindowView.setTypeface(PedoUtils.getIconTypeface());
        infoWindowView.setText(R.string.fa_map_marker_lg);
        infoWindowView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 32);
        infoWindowView.setTextColor(Color.RED);

        initMap();

        TextView title = (TextView) findViewById(R.id.view_title);

        backButton = (TextView) findViewById(R.id.back_button);
        backButton.setTypeface(PedoUtils.getIconTypeface());
        backButton.setOnClickListener(new ScaleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        }));

        menuLabel = (TextView) findViewById(R.id.menu_label);
        menuLabel.setTypeface(PedoUtils.getIconTypeface());

        editToggle = (TextView) findViewById(R.id.menu_edit);
        editToggle.setTypeface(PedoUtils.getIconTypeface());
        editToggle.setOnClickListener(new ScaleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!editMode) {
                    editMode = true;
                    editToggle.setText(R.string.fa_sign_out_lg);

                    Toast toast = Toast.makeText(CityTrackActivity.this, "点击地图相应位置添加自定义城市", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else {
                    editMode = false;
                    editToggle.setText(R.string.fa_pencil_square_lg);
                }
            }
        }));

        BoomMenuButton shareButton = (BoomMenuButton) findViewById(R.id.share_butotn);
        setupShareMenu(shareButton, menuLabel, this);

        // Rows with a zero latitude or longitude are skipped; sorting by steps descending decides
        // which track refreshMarkers treats as first.
        tracks = new Select().from(CityTrack.class).where("latitude!=? and longitude!=?", 0, 0).orderBy("steps desc").execute();
        // Seeding the set makes addCustomCity refuse names already stored.
        for (CityTrack track : tracks) {
            cityNames.add(track.city);
        }

        // Looked up before refreshMarkers, which writes to both views.
        countView = (TextView) findViewById(R.id.city_count);
        cityView = (TextView) findViewById(R.id.current_city);

        // Passes 7, matching the zoom of the initial map status set below.
        refreshMarkers(7f);

        // Centres on the first track, else on the last known location; with neither, the map keeps
        // its default view.
        if (firstTrackPosition != null) {
            MapStatusUpdate msu = null;
            MapStatus mapStatus = new MapStatus.Builder().target(firstTrackPosition).zoom(7f).build();
            msu = MapStatusUpdateFactory.newMapStatus(mapStatus);
            baiduMap.setMapStatus(msu);
        } else {
            GpsLocation location = PedoApp.getInstance().getLastLocation();
            if (location != null) {
                MapStatus mapStatus = new MapStatus.Builder().target(new LatLng(location.latitude, location.longitude)).zoom(7f).build();
                MapStatusUpdate msu = MapStatusUpdateFactory.newMapStatus(mapStatus);
                baiduMap.setMapStatus(msu);
            }
        }

        // Shows the edit-mode hint 1.5 s after creation.
        handler.postDelayed(new UnlockHintTask(this), 1500);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Turns off the static custom-style switch set in initMap.
        MapView.setMapCustomEnable(false);
        mapView.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The MapView is paused and resumed along with the activity.
        mapView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public String getShareType() {
        return "citytrack";
    }
}
