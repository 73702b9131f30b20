/*
 * Shows a Baidu map with one marker per city from a server list, keyed in cities by city name.
 * Markers have two modes: detailed (photo, name and city text) at zoom 9 and above, and photo-only
 * below. updateMarkers redraws everything only when the mode changes, loading each photo
 * asynchronously and calling addMarker, which uses markersShown and renderedCities to drop stale
 * or repeated callbacks. Camera settles and marker clicks pick the mode, refresh reloads the list,
 * locateCity sends the last known city, and LightCityEvent posts update the message texts.
 */
package mobi.ixvaren.app.pedometer.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.LogoPosition;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.nightonke.boommenu.BoomMenuButton;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import mobi.ixvaren.app.pedometer.PedoApp;
import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.beans.LightCityBean;
import mobi.ixvaren.app.pedometer.events.LightCityEvent;
import mobi.ixvaren.app.pedometer.image.ImageCallback;
import mobi.ixvaren.app.pedometer.image.ImageLoader;
import mobi.ixvaren.app.pedometer.map.MapSnapshotTaker;
import mobi.ixvaren.app.pedometer.map.MapStyleManager;
import mobi.ixvaren.app.pedometer.sqlite.GpsLocation;
import mobi.ixvaren.app.pedometer.ui.listeners.RotateClickListener;
import mobi.ixvaren.app.pedometer.ui.listeners.ScaleClickListener;
import mobi.ixvaren.app.pedometer.utils.AppUtils;
import mobi.ixvaren.app.pedometer.utils.PedoUtils;
import mobi.ixvaren.app.pedometer.utils.ProgressListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CityLightActivity extends MapShareParentActivity implements MapSnapshotTaker{

    private MapView mapView;
    /**
     * One bean per city name, where a later bean with the same name replaces an earlier one. The
     * keys match the "city" extra stored on each marker.
     */
    private Map<String, LightCityBean> cities = new ArrayMap<>();
    private BaiduMap baiduMap;
    private Gson gson;
    private TextView messageView, citiesView;
    private View markerTemplate;
    private ProgressBar progressBar;
    /**
     * Cities already drawn in the current mode. It is cleared whenever the mode changes, so each
     * city gets at most one marker per drawing.
     */
    private Set<String> renderedCities = new HashSet<>();
    /**
     * The mode the markers are drawn in, true meaning detailed. It starts false and refresh resets
     * it to false, so loadCities' updateMarkers(isZoomedIn(10)), which passes true, always
     * redraws.
     */
    private boolean markersShown = false;
    private TextView refreshButton, backButton, menuButton;

    /**
     * Runs on the main thread, so it can set texts directly. Success shows the server message and
     * the cities count through R.string.cities; failure shows a fixed error text.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LightCityEvent event) {

        if (event.succ) {
            messageView.setText(event.bean.getMsg());
            citiesView.setText(String.format(getResources().getString(R.string.cities), event.bean.getCities()));
        } else {
            messageView.setText("网络错误，点击重试");
        }
    }

    /**
     * Called with the same mode as last time, it returns at once, so camera moves within one zoom
     * band keep the existing markers. Otherwise it clears every overlay, records the new mode
     * before any load starts, and queues one image load per city.
     */
    private void updateMarkers(boolean detailed) {


        if (markersShown == detailed) {
            return;
        }

        baiduMap.clear();
        renderedCities.clear();
        markersShown = detailed;

        for (String key : cities.keySet()) {

            LightCityBean bean = cities.get(key);

            View view = new View(this);

            final String city = bean.getCity();

            // Each callback carries the mode it was started for, letting addMarker discard it if
            // the mode changed in the meantime; a failed image still yields a marker without a
            // photo.
            ImageLoader.getInstance().loadImage(view, bean.getPhoto(), new ImageCallback() {
                @Override
                public void onSuccess(Bitmap bitmap) {
                    addMarker(city, bitmap, detailed);
                }

                @Override
                public void onError(String message) {
                    addMarker(city, null, detailed);
                }
            });
        }
    }

    private void addMarker(String city, Bitmap bitmap, boolean detailed) {

        // Drops a callback for a city already drawn or for an older mode. For example, zooming
        // from 10 to 8 sets markersShown to false, so late callbacks carrying detailed=true return
        // here.
        if (renderedCities.contains(city) || detailed != markersShown) {
            return;
        }

       try {

        LightCityBean bean = cities.get(city);

        // A reload clears cities before its reply arrives, so callbacks from the previous list can
        // find no bean.
        if (bean == null) {
            return;
        }

        View view = getLayoutInflater().inflate(R.layout.city_view, null);

        if (bitmap != null) {
            bitmap = AppUtils.toCircle(bitmap);

            ImageView imgView = (ImageView) view.findViewById(R.id.user_pic);
            imgView.setImageBitmap(bitmap);
        } else {
            view.findViewById(R.id.user_pic).setVisibility(View.GONE);
        }

        TextView box = (TextView) view.findViewById(R.id.userbox);
        TextView cityView = (TextView) view.findViewById(R.id.city_data);

        box.setText(bean.getName());
        cityView.setTypeface(PedoUtils.getIconTypeface());
        cityView.setText(stripCitySuffix(bean.getCity()) + " " + getResources().getString(R.string.location_fa) + bean.getTotal());

        // Photo-only mode still fills the texts but hides them, leaving just the circled photo, or
        // an empty view if the image failed.
        if (!detailed) {
            box.setVisibility(View.GONE);
            cityView.setVisibility(View.GONE);
        }

        // The city name is stored on the marker so the click listener can look the bean up again.
        Bundle b = new Bundle();
        b.putString("city", bean.getCity());

        BitmapDescriptor bmp = BitmapDescriptorFactory.fromView(view);

        if (bmp != null) {

            // Anchor (0, 0.5) places the view's left edge, at its vertical middle, on the city's
            // coordinate.
            MarkerOptions options = new MarkerOptions()
                    .position(new LatLng(bean.getLatitude(), bean.getLongitude()))
                    .anchor(0, 0.5f)
                    .zIndex(10)
                    .extraInfo(b)
                    .icon(bmp);
            baiduMap.addOverlay(options);
            renderedCities.add(city);

        }

       } catch(Exception ignored) {

       }
    }

    /**
     * Zoom 9 and above counts as detailed, so 8.9 gives photo-only and 9 gives detailed.
     */
    private boolean isZoomedIn(float zoom) {
        return zoom >= 9;
    }

    private void initMap() {

        baiduMap = mapView.getMap();
        mapView.setLogoPosition(LogoPosition.logoPostionleftTop); //Set position of logo
        mapView.showZoomControls(false);
        mapView.showScaleControl(false);

        baiduMap.showMapPoi(false);
        // Zoom is held between 5 and 12, which spans both sides of the threshold of 9.
        baiduMap.setMaxAndMinZoomLevel(12, 5);

        baiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {

            public void onMapStatusChangeStart(MapStatus mapStatus) {

            }

            public void onMapStatusChangeStart(MapStatus mapStatus, int reason) {

            }

            @Override
            public void onMapStatusChange(MapStatus mapStatus) {

            }

            // The mode is recomputed only once the camera settles, and only after some city has
            // loaded.
            public void onMapStatusChangeFinish(MapStatus mapStatus) {

                if (cities.size() > 0) {
                    updateMarkers(isZoomedIn(mapStatus.zoom));
                }
            }
        });

        baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {

                String city = marker.getExtraInfo().getString("city");

                if (!TextUtils.isEmpty(city)) {
                    LightCityBean bean = cities.get(city);

                    // Switches to detailed mode before animating to zoom 11, which lies in the
                    // detailed band, so the finish callback finds the mode unchanged and does not
                    // redraw again.
                    updateMarkers(isZoomedIn(11));

                    animateTo(11, bean.getLatitude(), bean.getLongitude());
                }

                return false;
            }
        });

    }

    private void animateTo(float zoom, double lat, double lng) {

        MapStatus.Builder builder = new MapStatus.Builder();
        builder.target(new LatLng(lat, lng)).zoom(zoom);

        MapStatusUpdate update = MapStatusUpdateFactory.newMapStatus(builder.build());
        baiduMap.animateMapStatus(update);
    }


    /**
     * Removes every occurrence of that character, not only a trailing one; null passes through
     * unchanged.
     */
    private String stripCitySuffix(String city) {
        return city != null ? city.replace("市", "") : city;
    }

    /**
     * Empties the city list and the map before the request, so until the reply arrives camera
     * settles find no cities and draw nothing.
     */
    private void loadCities() {

        progressBar.setVisibility(View.VISIBLE);
        cities.clear();
        baiduMap.clear();

        String url = "http://api.stepcounter.example:10080/app/lightcities" + File.separator + "1";

        PedoUtils.getJson(this, url, new ProgressListener() {
            @Override
            public void onProgress(int status, String json) {

                if (status == 1) {


                    try {

                        List<LightCityBean> list = gson.fromJson(json, new TypeToken<List<LightCityBean>>() {
                        }.getType());

                        if (list != null) {

                            cities.clear();

                            for (LightCityBean bean : list) {

                                cities.put(bean.getCity(), bean);
                            }

                            // Draws in detailed mode to match the zoom of 10 the camera is sent to
                            // below; a later camera settle at another zoom switches the mode.
                            updateMarkers(isZoomedIn(10));

                        }
                    } catch (Exception e) {
                        // A parse error and a failed request both show the same tooltip at the
                        // refresh button for 3000 ms.
                        PedoUtils.showTooltip(CityLightActivity.this, refreshButton, "获取数据出错，刷新以重试", 3000);
                    }
                } else {
                    PedoUtils.showTooltip(CityLightActivity.this, refreshButton, "获取数据出错，刷新以重试", 3000);
                }

                // The progress bar is hidden after either outcome.
                progressBar.setVisibility(View.INVISIBLE);
            }
        });

        // The camera move starts right away rather than after the reply, and only if a last
        // location is known.
        GpsLocation location = PedoApp.getInstance().getLastLocation();

        if (location != null) {

            animateTo(10, location.latitude, location.longitude);
        }
    }

    /**
     * Sends the last known city with its coordinates through PedoUtils; nothing is sent without a
     * location or a city name.
     */
    private void locateCity() {

        GpsLocation location = PedoApp.getInstance().getLastLocation();

        if (location != null) {

            String city = location.city;

            if (city != null) {
                PedoUtils.uploadCityLight(city, location.latitude, location.longitude);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city_lights);

        // Registered before the first loadCities and locateCity calls; onDestroy unregisters it.
        EventBus.getDefault().register(this);

        mapView = (MapView) findViewById(R.id.bmapView);

        new MapStyleManager(this, mapView).applyCustomStyle("custom_map_config.json");

        findViewById(R.id.loading).setVisibility(View.INVISIBLE);

        progressBar = (ProgressBar) findViewById(R.id.progress_bar);

        gson = new GsonBuilder().enableComplexMapKeySerialization().create();


        markerTemplate = getLayoutInflater().inflate(R.layout.city_view, null);

        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.me);
        bmp = AppUtils.toCircle(bmp);

        ImageView imgView = (ImageView) markerTemplate.findViewById(R.id.user_pic);
        imgView.setImageBitmap(bmp);

        initMap();

        TextView title = (TextView) findViewById(R.id.city_title);

        refreshButton = (TextView) findViewById(R.id.btn_refresh_grid);
        refreshButton.setVisibility(View.VISIBLE);
        refreshButton.setTypeface(PedoUtils.getIconTypeface());
        refreshButton.setOnClickListener(new RotateClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Reset so the reload's updateMarkers call is not skipped as an unchanged mode.
                markersShown = false;
                loadCities();
                locateCity();
            }
        }));
        backButton = (TextView) findViewById(R.id.lt_back);
        backButton.setTypeface(PedoUtils.getIconTypeface());
        backButton.setOnClickListener(new ScaleClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        }));
        menuButton = (TextView) findViewById(R.id.btn_share);
        menuButton.setTypeface(PedoUtils.getIconTypeface());
        setupShareMenu((BoomMenuButton) findViewById(R.id.bmb), menuButton, CityLightActivity.this);

        messageView = (TextView) findViewById(R.id.message_view);
        citiesView = (TextView) findViewById(R.id.cities_view);

        messageView.setText("");
        citiesView.setText("");

        // Tapping the message sends the city again, which is the way to retry after the error text
        // appears.
        messageView.setOnClickListener(new ScaleClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                locateCity();
            }
        }));

        // Runs only after refreshButton, messageView and citiesView are assigned, since the
        // network and event callbacks use them.
        loadCities();
        locateCity();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
        mapView.setMapCustomStyleEnable(false);
        mapView.onDestroy();
    }

    @Override
    protected void onPause() {
        // MapView的生命周期与Activity同步，当activity挂起时需调用onPause
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onResume() {
        // MapView的生命周期与Activity同步，当activity恢复时需调用onResume
        super.onResume();
        mapView.onResume();
    }

    /**
     * This activity is passed to setupShareMenu as the snapshot source, and the image comes from
     * the map's own snapshot.
     */
    @Override
    public void takeSnapshot(BaiduMap.SnapshotReadyCallback callback) {
        baiduMap.snapshot(callback);
    }

    @Override
    public String getShareType() {
        return "citylight";
    }
}
