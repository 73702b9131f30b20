/*
 * Shows a recorded walk on a Baidu map, using the step, distance, calorie and time figures, the
 * track points, the photos and the photo URLs passed in the launching intent. onCreate reads
 * these, and loadTrackData fills pathPoints, photosByLatLng and the bounds builder before
 * loadPhotoBitmaps starts fetching marker images. Each redraw goes through refreshMap to
 * drawOverlays, which clears the map, rebuilds the start and end labels and a smoothed gradient
 * polyline, adds photo markers and finally fits the view to the track bounds. Each photo load
 * stores its bitmap on the PhotoData and triggers another full redraw, so markers switch from the
 * default icon to the photo. Tapping a marker opens an image viewer at the matching photo.
 */
package mobi.ixvaren.app.pedometer.ui;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.map.TextOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.utils.DistanceUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.beans.LatLngRecord;
import mobi.ixvaren.app.pedometer.beans.PhotoData;
import mobi.ixvaren.app.pedometer.core.MealLabels;
import mobi.ixvaren.app.pedometer.image.BitmapMemoryCache;
import mobi.ixvaren.app.pedometer.image.ImageCallback;
import mobi.ixvaren.app.pedometer.image.ImageLoader;
import mobi.ixvaren.app.pedometer.ui.animation.ScaleClickListener;
import mobi.ixvaren.app.pedometer.utils.ColorUtils;
import mobi.ixvaren.app.pedometer.utils.FormatUtils;
import mobi.ixvaren.app.pedometer.utils.MapUtils;
import mobi.ixvaren.app.pedometer.utils.PedoHelper;
import mobi.ixvaren.app.pedometer.utils.PedometerUtils;

import solid.ren.skinlibrary.loader.SkinManager;

public class ReplayTrackActivity extends BaseModeActivity {
    private BaiduMap baiduMap;
    private BitmapDescriptor defaultMarkerIcon;
    /**
     * Collects every track point plus each focus point passed to drawOverlays;
     * applyThemeBackground builds the fitted viewport from it.
     */
    private LatLngBounds.Builder boundsBuilder;
    private MapView mapView;
    private int startColor;
    private int endColor;
    private int currentPosColor;
    /**
     * Track points in intent order; also the lock object for drawOverlays.
     */
    private List<LatLng> pathPoints = new ArrayList<LatLng>();
    /**
     * Keyed by photo coordinates; put replaces a photo already stored under an equal key, and the
     * key order drives both bitmap loading and marker drawing.
     */
    private Map<LatLng, PhotoData> photosByLatLng = new ArrayMap<>();
    private List<OverlayOptions> startOverlays = new ArrayList<>();
    private List<OverlayOptions> endOverlays = new ArrayList<>();
    protected OverlayOptions currentPosOverlay = null;
    private PolylineOptions trackPolyline = null;
    /**
     * Overwritten by zoomToBounds, so the focusStatus built by a later drawOverlays uses the last
     * fitted level instead of 11.
     */
    private int zoomLevel = 11; //缩放级别
    /**
     * One blended color per polyline point, refilled on every draw.
     */
    private List<Integer> trackColors = new ArrayList<>();
    protected MapStatusUpdate focusStatus = null;
    /**
     * Chooses whether loadPhotoBitmaps reads images from the photo directory on disk or through a
     * URL built from remotePath.
     */
    private boolean isLocal=true;
    private String remotePath=null;
    /**
     * Handed to the image viewer; the start position comes from an index into photos, so both
     * lists must be in the same order.
     */
    private List<String> photoUrls=new ArrayList<>();
    private List<PhotoData> photos=new ArrayList<>();
    /**
     * Track data must be loaded before the photo bitmaps, because loadPhotoBitmaps walks the
     * photosByLatLng map that loadTrackData fills.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_replay_track);
        TextView iconBack = (TextView) findViewById(R.id.iconBack);
        iconBack.setTypeface(PedometerUtils.getIconTypeface());
        iconBack.setText(getString(R.string.iconfont_action_back));

        findViewById(R.id.backBtn).setOnClickListener(new ScaleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }));


        mapView = (MapView) findViewById(R.id.mapView);
        baiduMap = mapView.getMap();
        mapView.showZoomControls(true);
        mapView.showScaleControl(true);
        // The listener holds this activity only through a weak reference.
        baiduMap.setOnMarkerClickListener(new MarkerClickListener(this));
        //初始化各个组件
        startColor = SkinManager.getInstance().getColor(R.color.bar_color2);
        endColor = SkinManager.getInstance().getColor(R.color.bar_color3);
        currentPosColor = SkinManager.getInstance().getColor(R.color.ring_step_color);
        defaultMarkerIcon = BitmapDescriptorFactory.fromResource(R.mipmap.image);

        boundsBuilder = new LatLngBounds.Builder();
        // A missing extra yields null, which loadTrackData checks for.
        List<LatLngRecord> latlngs = getIntent().getParcelableArrayListExtra("latlngs");
        photos = getIntent().getParcelableArrayListExtra("photos");
        photoUrls=getIntent().getStringArrayListExtra("photoUrls");
        isLocal= getIntent().getBooleanExtra("local",true);
        remotePath=getIntent().getStringExtra("remotePath");
        //设置统计相关的UI
        TextView tvSteps = (TextView) findViewById(R.id.tvSteps);
        int steps = getIntent().getIntExtra("steps", 0);
        tvSteps.setText("步数：" + steps);

        TextView tvDistance = (TextView) findViewById(R.id.tvDistance);
        double distance = getIntent().getDoubleExtra("distance", 0);
        // The unit is picked by a threshold alone: 999 takes dist_unit, 1000 or more takes
        // dist_kunit, and the number itself is passed to formatDecimal unchanged.
        String distanceUnit = getString(distance < 1000 ? R.string.dist_unit : R.string.dist_kunit);
        tvDistance.setText("距离：" + FormatUtils.formatDecimal(distance)+distanceUnit);


        TextView tvCalorie = (TextView) findViewById(R.id.tvCalorie);
        float calorie = getIntent().getFloatExtra("calorie", 0.0f);
        tvCalorie.setText("燃脂：" + FormatUtils.formatCalorie(ReplayTrackActivity.this, calorie));


        TextView tvTime = (TextView) findViewById(R.id.tvTime);
        int activedTime = getIntent().getIntExtra("activedTime", 0);
        // Integer division truncates before the cast, so 65432 becomes 65.
        tvTime.setText("耗时：" + FormatUtils.formatTimeHms((long) (activedTime / 1000)));
        //加载活动轨迹
        loadTrackData(latlngs,photos);
        loadPhotoBitmaps();
    }

    @Override
    protected void onResume() {
        // The MapView must receive the activity lifecycle calls to resume and pause its rendering.
        mapView.onResume();
        super.onResume();
    }


    @Override
    protected void onPause() {
        mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {

        // Failures in map teardown or cache clearing are swallowed so that super.onDestroy still
        // runs.
        try {
            mapView.onDestroy();
            BitmapMemoryCache.getInstance().clear();
        } catch (Exception e) {
            //ignored
        }



        super.onDestroy();
    }

    /**
     * Local photos are decoded synchronously and the map is redrawn after each one; remote photos
     * load asynchronously and redraw only on success, so a failed download keeps the default
     * marker icon.
     */
    private void loadPhotoBitmaps() {
        for (LatLng latlng : photosByLatLng.keySet()) {
            final PhotoData photo=photosByLatLng.get(latlng);
            String photoPath = photo.imagePath;
            if(isLocal){
                Bitmap bitmap = PedometerUtils.getIconBitmap(PedoHelper.getPhotoDir() + File.separator + photoPath, MealLabels.defaultSize);
                photo.bitmapDescriptor= BitmapDescriptorFactory.fromBitmap(bitmap);
                refreshMap();
            }else{
                // A throwaway view serves as the target the loader requires; the bitmap itself
                // arrives through the callback.
                View rootView=new View(this);
                ImageLoader.getInstance().loadImage(rootView, PedometerUtils.buildPageUrl(remotePath,photoPath),new ImageCallback() {
                    @Override
                    public void onSuccess(Bitmap bitmap) {
                        if(bitmap!=null){
                            // Remote images are cropped to a circle of the default size here,
                            // while local ones come already sized from getIconBitmap.
                            bitmap = PedoHelper.circleAvatar(bitmap, MealLabels.defaultSize,0,0);
                            photo.bitmapDescriptor=BitmapDescriptorFactory.fromBitmap(bitmap);
                            refreshMap();
                        }
                    }

                    @Override
                    public void onError(String msg) {

                    }
                });
            }


        }
    }

    /**
     * Null or empty lists are skipped, leaving the map with no track or no markers.
     */
    private void loadTrackData(List<LatLngRecord> latlngs, List<PhotoData> photos) {
        if (latlngs != null && latlngs.size() > 0) {
            for (LatLngRecord photoLatlng : latlngs) {
                LatLng latlng = new LatLng(photoLatlng.getLa(), photoLatlng.getLo());
                pathPoints.add(latlng);
                // Every point widens the bounds that later decide the zoom level.
                boundsBuilder.include(latlng);
            }
        }



        if (photos != null && photos.size() > 0) {
            for (PhotoData photo : photos) {
                LatLng latlng = new LatLng(photo.latitude, photo.longitude);
                photosByLatLng.put(latlng, photo);
            }
        }
        // First draw, before any photo bitmap exists, so all markers start with defaultMarkerIcon.
        refreshMap();


    }

    /**
     * With no track points nothing is drawn at all, including photo markers; otherwise the last
     * point is used as the focus and the end label is shown.
     */
    private void refreshMap() {
        if (pathPoints.size() > 0) {
            drawOverlays(pathPoints.get(pathPoints.size() - 1), true);
        }

    }

    /**
     * Rebuilds the whole map from scratch, so it can be called repeatedly as photos arrive without
     * stacking duplicate overlays.
     */
    private void drawOverlays(LatLng latLng, boolean reached) {
        try {
            // Redraws can be triggered by image callbacks as well as by onCreate, so the rebuild
            // is serialized on the point list.
            synchronized (pathPoints) {
                baiduMap.setMyLocationEnabled(false);
                // Both the map and the cached overlay lists are cleared, otherwise every refresh
                // would add another copy of each overlay.
                baiduMap.clear();
                endOverlays.clear();
                startOverlays.clear();
                currentPosOverlay = null;
                if (latLng != null) {
                    boundsBuilder.include(latLng);
                    // Centers on the given point at the current zoomLevel; this status is applied
                    // first and then replaced by the bounds fit.
                    focusStatus = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(latLng).zoom(zoomLevel).build());
                }
                //当前位置
                currentPosOverlay = new TextOptions()
                        .typeface(PedometerUtils.getIconTypeface())
                        .fontSize(100)
                        .text(getResources().getString(R.string.iconfont_map_current_pos))
                        .fontColor(currentPosColor)
                        .zIndex(20)
                        .position(latLng);
                if (pathPoints.size() > 0) {
                    LatLng firstPoint = pathPoints.get(0);
                    // The start label is two stacked texts: a large icon-font background in
                    // startColor and a small white character on top.
                    startOverlays.add(new TextOptions()
                            .typeface(PedometerUtils.getIconTypeface())
                            .fontSize(120)
                            .text(getString(R.string.iconfont_map_pos_bg))
                            .fontColor(startColor)
                            .zIndex(20)
                            .position(firstPoint));
                    startOverlays.add(new TextOptions()
                            .typeface(PedometerUtils.getIconTypeface())
                            .fontSize(40)
                            .text("起")
                            .fontColor(Color.WHITE)
                            .zIndex(20)
                            .position(firstPoint));
                }
                if (reached) {
                    // A single-point track gets only the start label, since start and end would
                    // coincide.
                    if (pathPoints.size() > 1) {
                        LatLng lastPoint = pathPoints.get(pathPoints.size() - 1);
                        endOverlays.add(new TextOptions()
                                .typeface(PedometerUtils.getIconTypeface())
                                .fontSize(120)
                                .text(getString(R.string.iconfont_map_pos_bg))
                                .fontColor(endColor)
                                .zIndex(20)
                                .position(lastPoint));
                        endOverlays.add(new TextOptions()
                                .typeface(PedometerUtils.getIconTypeface())
                                .fontSize(40)
                                .text("终")
                                .fontColor(Color.WHITE)
                                .zIndex(20)
                                .position(lastPoint));
                    }

                } else {
                    currentPosOverlay = new TextOptions()
                            .typeface(PedometerUtils.getIconTypeface())
                            .fontSize(100)
                            .text(getResources().getString(R.string.iconfont_map_current_pos))
                            .fontColor(currentPosColor)
                            .zIndex(20)
                            .position(latLng);
                }

                List<LatLng> smoothPoints = smoothPath(pathPoints);
                // For six or more points smoothPath leaves out the final point, so it is appended
                // here; below six, smoothPath already returns every point.
                if (pathPoints.size() > 5) {
                    smoothPoints.add(pathPoints.get(pathPoints.size() - 1));
                }
                //线
                if (smoothPoints.size() >= 2 && smoothPoints.size() <= 10000) {
                    trackPolyline = new PolylineOptions()
                            .width(10)
                            .points(smoothPoints);
                    int size = smoothPoints.size();
                    trackColors.clear();
                    for (int i = 0; i < size; i++) {
                        // The fraction is i/size, so it never reaches 1: with 4 points the colors
                        // sit at 0, 0.25, 0.5 and 0.75 of the way to endColor.
                        trackColors.add(ColorUtils.blend(startColor, endColor, i / (size * 1.0f)));
                    }
                    trackPolyline.colorsValues(trackColors);
                }


                // Order matters: addOverlaysToMap applies the focus on the last point, then
                // applyThemeBackground overrides it with the view fitted to the bounds.
                addOverlaysToMap();
                applyThemeBackground();
            }
        } catch (Exception e) {
            //ignored
        }


    }


    protected void applyThemeBackground() {
        if (pathPoints.size() > 0) {
            //计算
            LatLngBounds latlngBounds = boundsBuilder.build();
            zoomToBounds(latlngBounds.northeast.latitude, latlngBounds.southwest.latitude, latlngBounds.northeast.longitude, latlngBounds.southwest.longitude);
        }

    }

    /**
     * Maps the diagonal span of the bounds to a zoom level by walking a descending scale table,
     * then centers the map on the bounds' midpoint.
     */
    private void zoomToBounds(double maxLat, double minLat, double maxLgt, double minLgt) {
        final int SCALES[] = {2000000, 1000000, 500000, 200000, 100000, 50000, 25000, 20000, 10000, 5000, 2000, 1000, 500, 100, 50, 20, 0};
        LatLng vpCenter = new LatLng((maxLat + minLat) / 2, (maxLgt + minLgt) / 2);
        // Straight-line metres between the northeast and southwest corners, truncated to int.
        int distance = (int) DistanceUtil.getDistance(new LatLng(maxLat, maxLgt), new LatLng(minLat, minLgt));
        int i = 0;
        // Counts how many scales are at least the distance: for 3000 m the entries from 2000000
        // down to 5000 qualify, i stops at 10 and the zoom is 16; a zero span passes all 17
        // entries for zoom 23, and a span above 2000000 gives zoom 6.
        while (i < 17 && SCALES[i] >= distance) {
            i++;
        }
        int zoom = i + 6;
        this.zoomLevel = zoom;
        MapStatusUpdate status = MapStatusUpdateFactory.newLatLngZoom(vpCenter, this.zoomLevel);

        this.baiduMap.setMapStatus(status);
    }



    /**
     * Each photo marker carries its imagePath in its extra info so a tap can be traced back to the
     * photo.
     */
    public void addOverlaysToMap() {
        if (focusStatus != null) {
            baiduMap.setMapStatus(focusStatus);
        }
        if (trackPolyline != null)
            baiduMap.addOverlay(trackPolyline);
        for (OverlayOptions os : startOverlays) {
            baiduMap.addOverlay(os);
        }
        for (OverlayOptions os : endOverlays) {
            baiduMap.addOverlay(os);
        }
        for (LatLng latlng : photosByLatLng.keySet()) {
            PhotoData photuData=photosByLatLng.get(latlng);
            // Falls back to the default icon until that photo's bitmap has loaded.
            BitmapDescriptor icon=(photuData!=null&&photuData.bitmapDescriptor!=null)?photuData.bitmapDescriptor:defaultMarkerIcon;
            MarkerOptions option = new MarkerOptions().position(latlng).icon(icon);
            Bundle extraInfo=new Bundle();
            String photoPath=photosByLatLng.get(latlng).imagePath;
            extraInfo.putString("photoPath",photoPath);
            option.extraInfo(extraInfo);
            baiduMap.addOverlay(option);
        }

    }

    static class MarkerClickListener implements BaiduMap.OnMarkerClickListener {
        private WeakReference<ReplayTrackActivity> activityRef;
        public MarkerClickListener(ReplayTrackActivity activity) {
            this.activityRef = new WeakReference<ReplayTrackActivity>(activity);
        }

        @Override
        public boolean onMarkerClick(Marker marker) {
            // If the activity has already been collected the tap is ignored.
            ReplayTrackActivity activity = activityRef.get();
            if (activity != null) {
                // Reads the key written by addOverlaysToMap.
                activity.showPhotoViewer(marker.getExtraInfo().getString("photoPath"));
            }
            return false;
        }
    }

    /**
     * Inputs under six points are returned as a copy; longer tracks are cut into six-point
     * windows, each reduced to four control points and passed to MapUtils.smoothPath, with the
     * leftover tail copied as is and the final point left for the caller.
     */
    private List<LatLng> smoothPath(List<LatLng> controlPoints) {

        List<LatLng> smoothPathPoints = new ArrayList<>();
        int pointNum = controlPoints.size();
        if (pointNum < 6) {
            smoothPathPoints.addAll(controlPoints);
            return smoothPathPoints;
        }
        List<LatLng> newPoints = new ArrayList<>();
        int i = 0;
        // Together with the i-- below, each pass advances by 5, so windows share their end point:
        // with 11 points the only window is 0..5, because i+6 must stay below the point count.
        for (; i + 6 < pointNum; i += 6) {
            List<LatLng> subPoints = controlPoints.subList(i, i + 6);
            newPoints.clear();
            newPoints.add(subPoints.get(0));
            // Windows collapse to first point, midpoint of points 1 and 2, midpoint of points 3
            // and 4, and last point.
            newPoints.add(new LatLng((subPoints.get(1).latitude + subPoints.get(2).latitude) / 2, (subPoints.get(1).longitude + subPoints.get(2).longitude) / 2));
            newPoints.add(new LatLng((subPoints.get(3).latitude + subPoints.get(4).latitude) / 2, (subPoints.get(3).longitude + subPoints.get(4).longitude) / 2));
            newPoints.add(subPoints.get(5));
            smoothPathPoints.addAll(MapUtils.smoothPath(newPoints));
            i--;
        }
        if (i + 1 < pointNum) {
            // If no window ran the tail starts at 0; otherwise it starts after index i, which was
            // the end point of the last window, and it stops before the last index: with 11 points
            // this copies indexes 6 to 9.
            smoothPathPoints.addAll(controlPoints.subList(i == 0 ? 0 : i + 1, controlPoints.size() - 1));
        }
        return smoothPathPoints;
    }

    /**
     * Linear search by imagePath that skips null paths and returns -1 when nothing matches.
     */
    private int indexOfPhoto(String photoPath) {
        for (int i = 0; i < photos.size(); i++) {
            if ((photos.get(i).imagePath != null) && (photos.get(i).imagePath.equals(photoPath))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The position found in photos is used to index photoUrls, relying on both lists being in the
     * same order.
     */
    private void showPhotoViewer(String photoPath) {
        new com.stfalcon.frescoimageviewer.ImageViewer.Builder<>(this, photoUrls)
                .setStartPosition(indexOfPhoto(photoPath))
                .hideStatusBar(true)
                .show();
    }
}
