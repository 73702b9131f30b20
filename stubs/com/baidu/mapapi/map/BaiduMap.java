package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu Map SDK's BaiduMap (the SDK is not served here). It is not a renderer:
 * it keeps the overlays, the map status (centre and zoom), the my-location data and the info
 * window that the app sets, and its MapView draws them plainly. Status changes take effect at
 * once (animateMapStatus does not animate); the status-change listener hears about each change
 * afterwards on the main thread (start, change, finish). A tap on the view near a marker goes to
 * the marker-click listener, any other tap to the map-click listener. There are no map tiles and
 * no points of interest.
 */
public class BaiduMap {

    public interface OnMapClickListener {
        void onMapClick(LatLng point);

        void onMapPoiClick(MapPoi poi);
    }

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChangeStart(MapStatus status, int reason);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface SnapshotReadyCallback {
        void onSnapshotReady(Bitmap snapshot);
    }

    private static final int MAP_TYPE_NORMAL = 1;

    private final MapView view;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    final List<Overlay> overlays = new ArrayList<>();

    /** Starts over Beijing at zoom 12, like the real SDK's default view. */
    MapStatus status = new MapStatus(new LatLng(39.914935, 116.403119), 12f);
    private float minZoom = 4f;
    private float maxZoom = 21f;
    int mapType = MAP_TYPE_NORMAL;
    boolean poiShown = true;

    boolean myLocationEnabled;
    MyLocationData myLocationData;
    MyLocationConfiguration myLocationConfiguration;

    private OnMapClickListener mapClickListener;
    private OnMapStatusChangeListener statusChangeListener;
    private OnMarkerClickListener markerClickListener;

    BaiduMap(MapView view) {
        this.view = view;
    }

    /** Adds an overlay drawn from the options; MarkerOptions give a {@link Marker}. */
    public Overlay addOverlay(OverlayOptions options) {
        if (options == null) {
            return null;
        }
        Overlay overlay = options.newOverlay();
        overlay.map = this;
        overlays.add(overlay);
        view.invalidate();
        return overlay;
    }

    void removeOverlay(Overlay overlay) {
        overlay.map = null;
        overlays.remove(overlay);
        view.invalidate();
    }

    /** Removes every overlay and the info window (the my-location layer stays). */
    public void clear() {
        for (Overlay overlay : overlays) {
            overlay.map = null;
        }
        overlays.clear();
        view.hideInfoWindowView();
        view.invalidate();
    }

    public void setMapStatus(MapStatusUpdate update) {
        applyStatus(update);
    }

    /** Same as setMapStatus: the stand-in does not animate. */
    public void animateMapStatus(MapStatusUpdate update) {
        applyStatus(update);
    }

    /** 1 normal, 2 satellite, 3 blank; only changes the plain background colour. */
    public void setMapType(int mapType) {
        this.mapType = mapType;
        view.invalidate();
    }

    public void setMaxAndMinZoomLevel(float max, float min) {
        this.maxZoom = Math.max(max, min);
        this.minZoom = Math.min(max, min);
        float clamped = clampZoom(status.zoom);
        if (clamped != status.zoom) {
            applyStatus(new MapStatusUpdate(null, clamped));
        }
    }

    public void setMyLocationEnabled(boolean enabled) {
        this.myLocationEnabled = enabled;
        view.invalidate();
    }

    public void setMyLocationData(MyLocationData data) {
        this.myLocationData = data;
        followMyLocation();
        view.invalidate();
    }

    public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
        this.myLocationConfiguration = configuration;
        followMyLocation();
        view.invalidate();
    }

    private void followMyLocation() {
        if (myLocationEnabled && myLocationData != null && myLocationConfiguration != null
                && myLocationConfiguration.locationMode == MyLocationConfiguration.LocationMode.FOLLOWING) {
            LatLng here = new LatLng(myLocationData.latitude, myLocationData.longitude);
            if (!here.equals(status.target)) {
                applyStatus(new MapStatusUpdate(here, Float.NaN));
            }
        }
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        this.mapClickListener = listener;
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        this.statusChangeListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        this.markerClickListener = listener;
    }

    public void showInfoWindow(InfoWindow infoWindow) {
        view.showInfoWindowView(infoWindow);
    }

    public void hideInfoWindow() {
        view.hideInfoWindowView();
    }

    /** The stand-in has no points of interest; the flag is only kept. */
    public void showMapPoi(boolean show) {
        this.poiShown = show;
    }

    /**
     * Answers on the main thread with a bitmap of the map view as drawn now, or null while the
     * view has no size.
     */
    public void snapshot(final SnapshotReadyCallback callback) {
        if (callback == null) {
            return;
        }
        final Bitmap bitmap = view.drawToBitmap();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSnapshotReady(bitmap);
            }
        });
    }

    private float clampZoom(float zoom) {
        return Math.max(minZoom, Math.min(maxZoom, zoom));
    }

    private void applyStatus(MapStatusUpdate update) {
        if (update == null) {
            return;
        }
        LatLng target = update.target != null ? update.target : status.target;
        float zoom = Float.isNaN(update.zoom) ? status.zoom : clampZoom(update.zoom);
        final MapStatus newStatus = new MapStatus(target, zoom);
        status = newStatus;
        view.onStatusChanged();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                OnMapStatusChangeListener listener = statusChangeListener;
                if (listener != null) {
                    listener.onMapStatusChangeStart(newStatus);
                    listener.onMapStatusChange(newStatus);
                    listener.onMapStatusChangeFinish(newStatus);
                }
            }
        });
    }

    /** A tap at view coordinates: the topmost marker near it, else the map point under it. */
    void onTap(float x, float y) {
        float slop = view.dp(8);
        List<Overlay> drawn = view.inDrawingOrder(overlays);
        for (int i = drawn.size() - 1; i >= 0; i--) {
            Overlay overlay = drawn.get(i);
            if (!(overlay instanceof Marker)) {
                continue;
            }
            RectF r = ((MarkerOptions) overlay.options).bounds(view);
            if (r != null) {
                r.inset(-slop, -slop);
                if (r.contains(x, y)) {
                    if (markerClickListener != null) {
                        markerClickListener.onMarkerClick((Marker) overlay);
                    }
                    return;
                }
            }
        }
        if (mapClickListener != null) {
            mapClickListener.onMapClick(view.fromScreen(x, y));
        }
    }

    /** MapView.onDestroy: drops the overlays, listeners and pending callbacks. */
    void destroy() {
        clear();
        mainHandler.removeCallbacksAndMessages(null);
        mapClickListener = null;
        statusChangeListener = null;
        markerClickListener = null;
    }
}
