/*
 * Draws one recorded track on a Baidu map. setTrack resets all state, turns records into points
 * while totalling altitude gain and loss, collects kilometre marks and photos, and then calls
 * redraw. redraw builds start and end labels, a smoothed, colour-graded polyline and kilometre
 * labels, adds every overlay and zooms to the track's bounds. setPhotos redraws with a new photo
 * map, and takeSnapshot refits the view before capturing. redraw holds points as its lock, and
 * fitBounds only uses boundsBuilder when points is non-empty, which implies setTrack has run.
 */
package mobi.ixvaren.app.pedometer.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;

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
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.map.TextOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.beans.LatLngRecord;
import mobi.ixvaren.app.pedometer.sqlite.GpsLocation;
import mobi.ixvaren.app.pedometer.sqlite.Photo;
import mobi.ixvaren.app.pedometer.utils.ColorUtils;
import mobi.ixvaren.app.pedometer.utils.MapUtils;
import mobi.ixvaren.app.pedometer.utils.PedoUtils;

public class TrackMap implements MapSnapshotTaker {
    private BaiduMap baiduMap = null;
    protected List<OverlayOptions> startLabels = new ArrayList<>();
    protected List<OverlayOptions> endLabels = new ArrayList<>();
    protected List<OverlayOptions> numberLabels = new ArrayList<>();
    private PolylineOptions routeLine = null;
    /**
     * Raw track positions in record order; this list is also the monitor redraw synchronizes on.
     */
    private final List<LatLng> points = new ArrayList<>();
    /**
     * Maps a kilometre number to its position; a later record with the same number replaces the
     * earlier one.
     */
    private Map<Integer, LatLng> kmPoints = new ArrayMap<>();
    private Map<LatLng, Photo> photos = new ArrayMap<>();
    /**
     * Starts at 11, is replaced by each zoomToBounds run and is reused when redraw builds
     * mapStatus.
     */
    private int zoom = 11;
    protected MapStatusUpdate mapStatus = null;
    private List<Integer> routeColors = new ArrayList<>();
    private Context context;
    private PhotoClickListener photoListener;
    private MapView mapView;
    private boolean poiHidden;
    private boolean markKm;

    /**
     * Sums of small altitude rises and falls between consecutive records, reset by setTrack.
     */
    private double totalUp;
    private double totalDown;
    private LatLngBounds.Builder boundsBuilder;
    BitmapDescriptor defaultIcon;

    private int startColor, endColor;

    /**
     * 创建和维护一个轨迹地图
     */
    public TrackMap(Context context, MapView mapView, boolean poiHidden, boolean markKm) {
        this.context = context;
        this.mapView = mapView;
        this.poiHidden = poiHidden;
        this.markKm = markKm;

        // Marker icon for photos whose getPhotoIcon returns null.
        defaultIcon =
                BitmapDescriptorFactory
                        .fromResource(R.drawable.ic_camera_green);

        initMap();
        startColor = context.getResources().getColor(R.color.teal_light);
        endColor = context.getResources().getColor(R.color.green_light);
    }

    /**
     * Jumps of 10 or more in either direction are ignored. Altitudes 100 then 104 add 4 to
     * totalUp, 100 then 92 add 8 to totalDown, and 100 then 110 add nothing. A zero change lands
     * in totalDown and adds 0.
     */
    private void accumulateDelta(LatLngRecord lr, LatLngRecord prev) {
        if (prev != null) {
            double vertDelta = lr.getAl() - prev.getAl();
            if (Math.abs(vertDelta) < 10.0) {// 高度偏差只要在10.0以内都是合理的
                if (vertDelta > 0) {
                    totalUp += vertDelta;
                } else {
                    totalDown += Math.abs(vertDelta);
                }
            }
        }
    }

    private void redraw(LatLng curr) {
        synchronized (points) {
            // Clearing removes every overlay and switches the my-location layer off, so
            // showLocation must be called again to show that layer after a redraw.
            baiduMap.setMyLocationEnabled(false);
            baiduMap.clear();

            if (curr != null) {
                boundsBuilder.include(curr);
            }
            // Centres on the last point at the current zoom; fitBounds at the end replaces this
            // view.
            MapStatus ms = new MapStatus.Builder().target(curr).zoom(zoom)
                    .build();
            mapStatus = MapStatusUpdateFactory.newMapStatus(ms);

            if (points.size() > 0) {
                LatLng start = points.get(0);
                TextOptions sopt = new TextOptions().typeface(PedoUtils.getIconTypeface()).fontSize(120)
                        .text(context.getString(R.string.icon_marker))
                        .fontColor(context.getResources().getColor(R.color.teal_light)).zIndex(20).position(start);
                startLabels.add(sopt);
                sopt = new TextOptions().typeface(PedoUtils.getIconTypeface()).fontSize(40)
                        .text("起")
                        .fontColor(Color.WHITE).zIndex(20).position(start);
                startLabels.add(sopt);
            }

            // A single-point track gets only the start label.
            if (points.size() > 1) {
                LatLng end = points.get(points.size() - 1);
                TextOptions eopt = new TextOptions().typeface(PedoUtils.getIconTypeface()).fontSize(120)
                        .text(context.getString(R.string.icon_marker))
                        .fontColor(context.getResources().getColor(R.color.green_light)).zIndex(20).position(end);
                endLabels.add(eopt);
                eopt = new TextOptions().typeface(PedoUtils.getIconTypeface()).fontSize(40)
                        .text("终")
                        .fontColor(Color.WHITE).zIndex(20).position(end);
                endLabels.add(eopt);
            }

            List<LatLng> path = smoothPoints(points);

            // smoothPoints leaves out the final point when it has six or more inputs, so that
            // point is added back here. With five or fewer inputs it already returned every point.
            if (points.size() > 5) {
                path.add(points.get(points.size() - 1));
            }

            // Outside 2 to 10000 points no new line is built, and routeLine keeps its previous
            // value, which is null right after setTrack.
            if (path.size() >= 2 && path.size() <= 10000) {
                // 添加路线（轨迹）
                routeLine = new PolylineOptions().width(10).points(path);
                int count = path.size();
                routeColors.clear();
                for (int i = 0; i < count; i++) {
                    // Point i gets the fraction i/count between startColor and endColor; for 4
                    // points the fractions are 0, 0.25, 0.5 and 0.75.
                    routeColors.add(ColorUtils.blend(startColor, endColor, i / (count * 1f)));
                }
                routeLine.colorsValues(routeColors);
            }

            // 将公里标识绘制到地图上
            for (Integer km : kmPoints.keySet()) {
                // Each kilometre mark is a blue marker glyph with its number drawn in white one
                // zIndex above it.
                TextOptions topt = new TextOptions().typeface(PedoUtils.getIconTypeface()).fontSize(60)
                        .text(context.getString(R.string.icon_km_marker))
                        .fontColor(Color.BLUE).zIndex(10).position(kmPoints.get(km));
                numberLabels.add(topt);
                topt = new TextOptions().fontSize(45)
                        .text(km.toString())
                        .fontColor(Color.WHITE).zIndex(11).position(kmPoints.get(km));
                numberLabels.add(topt);
            }

            // addOverlays applies mapStatus, and fitBounds then overrides it with a view that
            // covers the whole track.
            addOverlays();

            fitBounds();
        }
    }

    private void initMap() {
        baiduMap = mapView.getMap();
        mapView.setLogoPosition(LogoPosition.logoPostionleftTop);
        mapView.showZoomControls(false);
        mapView.showScaleControl(false);
        baiduMap.showMapPoi(!poiHidden);

        // Among the overlays added in this class, only photos are markers, and each carries a
        // photoid in its extra info, which is passed on to the listener.
        baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                if (photoListener != null) {
                    Bundle bundle = marker.getExtraInfo();
                    photoListener.onPhotoClick(bundle.getLong("photoid"));
                }
                return false;
            }
        });
    }

    /**
     * Works in six-point windows that overlap by one point. Each window is reduced to its first
     * point, the midpoint of points 1 and 2, the midpoint of points 3 and 4, and its last point,
     * and those four go to MapUtils.smoothPath. For 12 points the windows are 0-5 and 5-10 and the
     * tail adds nothing. For 11 points only window 0-5 runs, and the tail adds points 6 to 9.
     */
    private List<LatLng> smoothPoints(List<LatLng> points) {
        List<LatLng> smoothed = new ArrayList<>();

        if (points.size() >= 6) {
            int winSize = 6;
            int count = 0;

            int size = points.size();
            List<LatLng> out = new ArrayList<>();

            // The strict bound keeps the final point out of every window.
            for (int i = 0; i + winSize < size; i += winSize - 1) {
                List<LatLng> sub = points.subList(i, i + winSize);
                count = i + winSize - 1;

                out.clear();
                out.add(sub.get(0));
                out.add(new LatLng(
                        (sub.get(1).latitude + sub.get(2).latitude) / 2.0,
                        (sub.get(1).longitude + sub.get(2).longitude) / 2.0));
                out.add(new LatLng(
                        (sub.get(3).latitude + sub.get(4).latitude) / 2.0,
                        (sub.get(3).longitude + sub.get(4).longitude) / 2.0));
                out.add(sub.get(5));
                smoothed.addAll(MapUtils.smoothPath(out));
            }
            if (count + 1 < size) {
                // count stays 0 only when no window ran, which means exactly 6 points; the tail is
                // then points 0 to 4.
                List<LatLng> sub = points.subList(count == 0 ? 0 : count + 1, points.size()
                        - 1);
                smoothed.addAll(sub);
            }
        } else {
            smoothed.addAll(points);
        }
        return smoothed;
    }

    /**
     * The length of the box's diagonal picks the zoom: the scan stops at the first table entry
     * smaller than the diagonal, and 6 is added to that index. A diagonal of 3000 stops at 2000,
     * index 10, giving zoom 16. A diagonal above 2000000 gives 6, and a zero diagonal finds no
     * smaller entry and gives 23.
     */
    private void zoomToBounds(double northLat, double southLat,
                              double eastLng, double westLng) {
        int[] sZoomLevel = {2000000, 1000000, 500000, 200000, 100000,
                50000, 25000, 20000, 10000, 5000, 2000, 1000, 500, 100, 50, 20, 0};

        LatLng n = new LatLng((northLat + southLat) / 2.0, (eastLng + westLng) / 2.0);

        LatLng p1 = new LatLng(northLat, eastLng);
        LatLng p2 = new LatLng(southLat, westLng);
        int dis = (int) DistanceUtil.getDistance(p1, p2);

        // 按包围框对角线长度选取缩放级别
        int scale;
        for (scale = 0; scale < sZoomLevel.length; ++scale) {
            if (sZoomLevel[scale] < dis) {
                break;
            }
        }
        scale = scale + 6;

        zoom = scale;

        MapStatusUpdate su = com.baidu.mapapi.map.MapStatusUpdateFactory.newLatLngZoom(n, scale);
        baiduMap.setMapStatus(su);
    }

    /**
     * 添加各个覆盖物
     */
    public void addOverlays() {
        // The stored view goes on first, then the route, then the start, end and kilometre labels,
        // and last the photo markers.
        if (mapStatus != null) {
            baiduMap.setMapStatus(mapStatus);
        }
        if (routeLine != null) {
            baiduMap.addOverlay(routeLine);
        }
        for (OverlayOptions opt : startLabels) {
            baiduMap.addOverlay(opt);
        }
        for (OverlayOptions opt : endLabels) {
            baiduMap.addOverlay(opt);
        }
        for (OverlayOptions opt : numberLabels) {
            baiduMap.addOverlay(opt);
        }
        for (LatLng pos : photos.keySet()) {
            Bitmap bmp = photos.get(pos).getPhotoIcon();
            BitmapDescriptor descriptor = defaultIcon;
            if (bmp != null) {
                descriptor = BitmapDescriptorFactory.fromBitmap(bmp);
            }
            MarkerOptions opt = new MarkerOptions().position(pos).icon(descriptor);
            Bundle bundle = new Bundle();
            // photoid is the key the marker click listener in initMap reads back.
            bundle.putLong("photoid", photos.get(pos).getId());
            opt.extraInfo(bundle);
            baiduMap.addOverlay(opt);
        }
    }

    /**
     * 设置轨迹
     */
    public void setTrack(List<LatLngRecord> trackRecords, String title, List<Photo> photoList) {
        // Every collection and total is reset first so that labels and sums from an earlier track
        // do not carry over.
        this.points.clear();
        boundsBuilder = new LatLngBounds.Builder();
        kmPoints.clear();
        numberLabels.clear();
        startLabels.clear();
        endLabels.clear();
        routeLine = null;
        routeColors.clear();
        totalUp = 0;
        totalDown = 0;

        LatLngRecord prev = null;
        if (trackRecords != null && trackRecords.size() > 0) {
            for (LatLngRecord lr : trackRecords) {
                LatLng p = new LatLng(lr.getLa(), lr.getLo());
                points.add(p);
                boundsBuilder.include(p);

                accumulateDelta(lr, prev);

                // Only records with a non-negative getKf become kilometre marks, and only when
                // markKm is on.
                if (markKm && lr.getKf() >= 0) {
                    kmPoints.put(lr.getKf(), p);
                }
                prev = lr;
            }
        }

        photos.clear();
        if (photoList != null && photoList.size() > 0) {
            for (Photo ph : photoList) {
                LatLng p = new LatLng(ph.latitude, ph.longitude);
                photos.put(p, ph);
            }
        }

        // With no points nothing is redrawn, so any overlays already on the map stay.
        if (this.points.size() > 0) {
            redraw(points.get(points.size() - 1));
        }
    }

    @Override
    public void takeSnapshot(BaiduMap.SnapshotReadyCallback callback) {
        fitBounds();
        baiduMap.snapshot(callback);
    }

    protected void fitBounds() {
        if (points.size() > 0) {

            LatLngBounds bounds = boundsBuilder.build();

            zoomToBounds(bounds.northeast.latitude, bounds.southwest.latitude,
                    bounds.northeast.longitude, bounds.southwest.longitude);
        }
    }

    /**
     * 总上坡
     */
    public double getTotalUp() {
        return totalUp;
    }

    /**
     * 总下坡
     */
    public double getTotalDown() {
        return totalDown;
    }

    public int getZoom() {
        return zoom;
    }

    /**
     * Stores the given map itself and redraws only when a track is loaded.
     */
    public void setPhotos(Map<LatLng, Photo> photos) {
        this.photos = photos;

        if (this.points.size() > 0) {
            redraw(points.get(points.size() - 1));
        }
    }

    /**
     * Turns the my-location layer on, places it at the given fix and shows it in FOLLOWING mode
     * with the ic_pos_layer icon.
     */
    public void showLocation(GpsLocation gpsLocation) {
        baiduMap.setMyLocationEnabled(true);

        // 构造定位数据
        MyLocationData locData = new MyLocationData.Builder()
                .direction(0f).latitude(gpsLocation.latitude).longitude(gpsLocation.longitude)
                .build();
        // 设置定位数据
        baiduMap.setMyLocationData(locData);

        BitmapDescriptor bd = BitmapDescriptorFactory.fromResource(R.drawable.ic_pos_layer);
        MyLocationConfiguration config = new MyLocationConfiguration(MyLocationConfiguration.LocationMode.FOLLOWING, true, bd);
        baiduMap.setMyLocationConfigeration(config);
    }

    public void setPhotoClickListener(PhotoClickListener photoClickListener) {
        this.photoListener = photoClickListener;
    }

    public void setPoiHidden(boolean poiHidden) {
        this.poiHidden = poiHidden;
        baiduMap.showMapPoi(!poiHidden);
    }
}
