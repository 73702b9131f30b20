/*
 * Draws and records a track on a Baidu map. A Baidu LocationClient reports a fix about every 10
 * seconds to TrackLocationListener. The listener waits for an accurate fix, tracks GPS signal loss
 * for spoken warnings, and forwards fixes taken while moving to onLocation. onLocation drops zero
 * and repeated positions, damps implausibly fast jumps, adds altitude change to ascent and
 * descent, and stores a LatLngRecord. refreshMap then draws the newest segment, the position arrow
 * and any queued start or kilometre markers before clearing those queues. The constructor can
 * replay saved records so that a later refresh draws the earlier route as one polyline, and
 * onTrackStart creates the turn detector that stopRecording and getStepCount rely on.
 */
package mobi.ixvaren.app.pedometer.map;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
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
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.map.TextOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.utils.DistanceUtil;

import java.lang.ref.SoftReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.audio.SpeechManager;
import mobi.ixvaren.app.pedometer.beans.LatLngRecord;
import mobi.ixvaren.app.pedometer.sqlite.GpsLocation;
import mobi.ixvaren.app.pedometer.sqlite.Photo;
import mobi.ixvaren.app.pedometer.ui.controllers.AltitudeSensor;
import mobi.ixvaren.app.pedometer.utils.DeviceIdentifier;
import mobi.ixvaren.app.pedometer.utils.PedoUtils;
import mobi.ixvaren.app.pedometer.utils.SqlColumnMigrator;
import solid.ren.skinlibrary.loader.SkinManager;

public class TrackMapPresenter implements MapSnapshotTaker {

    /**
     * Set by the constructor: either the given id, or the device id followed by a hyphen and the
     * creation time as yyyyMMddHHmmss.
     */
    protected String trackId = null;
    public BaiduMap map = null;
    /**
     * Text overlays for the start symbol, waiting for the next applyOverlays; refreshMap empties
     * this list and kmMarkers after drawing, so each marker is added to the map once.
     */
    protected List<OverlayOptions> startMarkers = new ArrayList<>();
    protected List<OverlayOptions> kmMarkers = new ArrayList<>();
    protected OverlayOptions currentPositionOptions;

    /**
     * Handle of the drawn position arrow, kept so applyOverlays can remove the previous arrow
     * before adding the new one.
     */
    protected Overlay currentOverlay;
    private PolylineOptions routePolyline = null;
    private AltitudeSensor trackController;
    /**
     * Points not yet drawn as a polyline; also the lock refreshMap holds while drawing. Emptied
     * after each refresh.
     */
    private final List<LatLng> routePoints = new ArrayList<>();
    /**
     * Holds only the records made by onLocation in this instance; positions replayed in the
     * constructor are not added.
     */
    private List<LatLngRecord> records = new ArrayList<>();
    /**
     * Newest record; its altitude is the base for the next ascent or descent step, and
     * markKilometer and addPhoto read it.
     */
    private LatLngRecord lastRecord = null;
    /**
     * Kilometre number mapped to the position where it was reached; addKmMarker reads the position
     * from here, so the entry must be put first.
     */
    private Map<Integer, LatLng> kmPoints = new ArrayMap<>();
    private Map<LatLng, Photo> photoLocations = new ArrayMap<>();
    /**
     * Photo marker overlays added so far, which redrawPhotos removes.
     */
    private List<Overlay> photoOverlays = new ArrayList<>();
    private SpeechManager speechManager;
    /**
     * Map status applied at the start of applyOverlays; refreshMap centres it on the newest point.
     */
    protected MapStatusUpdate pendingStatus = null;
    private LatLng startPoint;
    /**
     * Used until the first zoomToFit computes a level from the track bounds.
     */
    private int zoomLevel = 11;
    private boolean mapEnabled = true;
    /**
     * Non-GPS fixes since the last GPS fix or the last weak-signal warning.
     */
    private int weakSignalCount = 0;
    private boolean gpsWeak = false;


    /**
     * Reported through notifyState: the listener sets 1 on its first accepted fix and finish sets
     * 3; 2 is the value before either.
     */
    private int trackState = 2;
    private boolean recording = false;
    private Activity activity;
    private MetricSource stepCounter;
    private int primaryColor;
    private int secondaryColor;
    private int routeColor;
    private boolean hidePoi;
    /**
     * Takes in replayed and live points and is never reset, so fitBounds frames the whole track.
     */
    private LatLngBounds.Builder boundsBuilder;

    public TrackMapPresenter(Activity activity, String trackId, SpeechManager speechManager,
                             MetricSource stepCounter, List<LatLngRecord> positionRecords,
                             List<Photo> photos, boolean hidePoi, AltitudeSensor trackController) {
        this.activity = activity;
        this.stepCounter = stepCounter;
        this.speechManager = speechManager;
        this.trackController = trackController;
        BitmapDescriptorFactory.fromResource(R.drawable.marker_trackstart);

        primaryColor = SkinManager.getInstance().getColor(R.color.colorPrimary);
        secondaryColor = SkinManager.getInstance().getColor(R.color.colorPrimaryDark);

        routeColor = primaryColor;
        this.hidePoi = hidePoi;

        boundsBuilder = new LatLngBounds.Builder();
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");

        Date createdAt = new Date(System.currentTimeMillis());
        String now = format.format(createdAt);
        if (trackId == null) {
            this.trackId = DeviceIdentifier.getInstance(activity.getApplicationContext()).getId().toString() + "-" + now;
        } else {
            this.trackId = trackId;
        }

        initMap();

        // Replays saved positions: the first becomes the start point, all go into routePoints and
        // the bounds, and records with a kilometre flag of zero or more get a kilometre marker.
        if (positionRecords != null && positionRecords.size() > 0) {
            for (LatLngRecord record : positionRecords) {
                LatLng location = new LatLng(record.getLa(), record.getLo());
                if (startPoint == null) {
                    startPoint = location;
                    addStartMarker(location);
                }
                routePoints.add(location);
                boundsBuilder.include(location);
                if (routeTracker != null) {
                    routeTracker.addPoint(location);
                }

                if (record.getKf() >= 0) {
                    kmPoints.put(record.getKf(), location);
                    addKmMarker(record.getKf());
                }

                // After the loop lastPoint is the final saved position, and replayPending tells
                // refreshMap that routePoints already starts at the first saved point, so it must
                // not prepend lastPoint.
                lastPoint = location;
                replayPending = true;
            }
        }

        // Photos are keyed by their stored coordinates; applyOverlays draws a marker for each
        // entry.
        if (photos != null && photos.size() > 0) {
            photoLocations.clear();
            for (Photo photo : photos) {
                photoLocations.put(new LatLng(photo.latitude, photo.longitude), photo);
            }
        }
    }

    private void initMap() {
        MapView _map = activity.findViewById(R.id.mapview);
        map = _map.getMap();
        _map.setLogoPosition(LogoPosition.logoPostionleftTop);
        _map.showZoomControls(false);
        _map.showScaleControl(false);
        _map.setBackgroundColor(Color.BLACK);
        map.showMapPoi(!hidePoi);


        // Passes on the "photoid" extra that addPhotoMarker stores on photo markers.
        map.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                if (photoClickListener != null) {
                    Bundle bundle = marker.getExtraInfo();
                    photoClickListener.onPhotoClick(bundle.getLong("photoid"));
                }
                return false;
            }
        });
        // Starts from an empty map before any overlay is added.
        map.clear();
    }

    private PhotoClickListener photoClickListener;

    private void notifySignal(boolean isdown, int radius) {
        // Announces "GPS signal weak" or "GPS signal restored", followed by the accuracy radius in
        // metres.
        speechManager.speak(new Object[]{"GPS信号" + (isdown ? "弱，精度" : "恢复，精度"), radius, "米"});
    }

    private void zoomToFit(double north, double south, double east, double west) {
        // Distances in metres, largest first; each step further down the table raises the zoom by
        // one.
        int[] scales = {2000000, 1000000, 500000, 200000, 100000, 50000, 25000, 20000, 10000, 5000, 2000, 1000, 500, 100, 50, 20, 0};

        LatLng center = new LatLng((north + south) / 2.0, (east + west) / 2.0);

        int scale = (int) DistanceUtil.getDistance(new LatLng(north, east), new LatLng(south, west));
        // first scale smaller than the distance, or past the end of the table
        int index = 0;
        while (index < scales.length && scales[index] >= scale) {
            index++;
        }
        // The index is that of the first entry smaller than the diagonal. A 3000 m diagonal passes
        // the ten entries from 2000000 to 5000 and stops at 2000, giving index 10 and zoom 16. A
        // single point (diagonal 0) runs off the end, giving 17 and zoom 23. A diagonal above
        // 2000000 m gives zoom 6.
        zoomLevel = index + 6;
        MapStatusUpdate status = MapStatusUpdateFactory.newLatLngZoom(center, zoomLevel);
        map.animateMapStatus(status);
    }

    private void addStartMarker(LatLng location) {

        // Clearing first keeps only one start symbol queued; the circle glyph in the dark skin
        // colour sits under the white 起 label added next at the same spot.
        startMarkers.clear();
        startMarkers.add(new TextOptions()
                .typeface(PedoUtils.getIconTypeface())
                .fontSize(120)
                .text(activity.getString(R.string.VALUE_ICON_CIRCLE))
                .fontColor(secondaryColor)
                .zIndex(20)
                .position(location));
        startMarkers.add(new TextOptions()
                .typeface(PedoUtils.getIconTypeface())
                .fontSize(40)
                .text("起")
                .fontColor(Color.WHITE)
                .zIndex(20)
                .position(location));
    }

    private void addKmMarker(Integer i) {


        // Queues a blue location glyph with the kilometre number over it (z-index 11 above 10),
        // both placed at kmPoints' entry for i.
        kmMarkers.add(new TextOptions()
                .typeface(PedoUtils.getIconTypeface())
                .fontSize(60)
                .text(activity.getString(R.string.VALUE_ICON_LOCATIONCIRCLE))
                .fontColor(Color.BLUE)
                .zIndex(10)
                .position(kmPoints.get(i)));
        kmMarkers.add(new TextOptions()
                .fontSize(45)
                .text(i.toString())
                .fontColor(Color.WHITE)
                .zIndex(11)
                .position(kmPoints.get(i)));
    }

    private double lastAltitude;
    private double ascent;
    private double descent;

    /**
     * Adds the change from the previous record's altitude to ascent or descent; with no previous
     * record nothing is counted. For example, 100 to 103 adds 3 to ascent, while 103 to 115 is
     * skipped. The next fix is still compared with 115, because the record stores the raw
     * altitude. A change of exactly zero goes to descent as zero.
     */
    private void updateAscentDescent(double altitude) {
        if (lastRecord != null) {
            double change = altitude - lastRecord.getAl();
            if (Math.abs(change) < 10) {
                /* Altitude jumps of 10m or more between points are ignored */
                lastAltitude = altitude;
                if (change > 0) {
                    ascent += change;
                } else {
                    descent += Math.abs(change);
                }
            }
        }
    }

    /**
     * Null bitmaps are skipped. The photo id goes into the marker's extra bundle for the click
     * listener, and the overlay is kept in photoOverlays.
     */
    private void addPhotoMarker(Bitmap bitmap, LatLng location, long photoId) {
        if (bitmap != null) {
            BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(bitmap);
            MarkerOptions markerOptions = new MarkerOptions().position(location).icon(icon);
            Bundle ex = new Bundle();
            ex.putLong("photoid", photoId);
            markerOptions.extraInfo(ex);
            photoOverlays.add(map.addOverlay(markerOptions));
        }

    }

    private LatLng lastPoint;
    private boolean replayPending = false;
    private long lastFixTime;
    private TurnDetector routeTracker;

    /**
     * Builds the drawing state around point and draws it. lastPoint must still hold the previous
     * point when this runs, so that the new segment joins the old one.
     */
    private void refreshMap(LatLng point) {
        if (!mapEnabled) {
            return;
        }

        synchronized (routePoints) {
            // The built-in location layer is turned off; the arrow overlay shows the position
            // instead.
            map.setMyLocationEnabled(false);
            if (point != null) {
                boundsBuilder.include(point);
                // The turn detector is fed only while recording.
                if (recording) {
                    routeTracker.addPoint(point);
                }
            }

            // Uses the zoom level from the previous fit; fitBounds below recomputes it and
            // animates to the bounds.
            pendingStatus = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(point).zoom(zoomLevel).build());

            currentPositionOptions = new TextOptions()
                    .typeface(PedoUtils.getIconTypeface())
                    .fontSize(100)
                    .text(activity.getString(R.string.VALUE_ICON_LOCATIONARROW))
                    .fontColor(primaryColor)
                    .zIndex(20)
                    .position(point);


            // After a refresh routePoints holds only newer points, so the previous point is put in
            // front to join the new segment to the line already drawn.
            if (!replayPending && routePoints.size() > 0 && lastPoint != null) {
                routePoints.add(0, lastPoint);
            }
            // A polyline needs at least two points; a single point draws only the arrow.
            if (routePoints.size() >= 2) {
                routePolyline = new PolylineOptions().width(10).points(routePoints);
                routePolyline.color(routeColor);
            } else {
                routePolyline = null;
            }
            // applyOverlays runs before the lists are cleared because it reads them, and fitBounds
            // needs routePoints to be non-empty to rezoom.
            applyOverlays();
            fitBounds();
            //whole overlays are going to be cleared
            routePoints.clear();
            replayPending = false;
            // Start and kilometre markers are on the map now; clearing stops them from being added
            // again by the next refresh.
            startMarkers.clear();
            kmMarkers.clear();

        }
    }


    /**
     * Returns the fix unchanged unless the speed since the previous fix is 6 m/s or more.
     */
    private LatLng smoothPosition(LatLng location) {
        if (lastPoint != null && lastFixTime > 0) {

            Double distance = DistanceUtil.getDistance(lastPoint, location);
            long curTime = System.currentTimeMillis();
            // Elapsed time is truncated to whole seconds.
            Double speed = distance / ((curTime - lastFixTime) / 1000);
            if (speed < 6.0) { //21.6km/h
                return location;
            }
            // pull implausibly fast jumps back towards the last point
            double factor = 1.8 / speed;

            // Moves the fix back toward lastPoint by factor. For example, 120 m in 10 s gives 12
            // m/s and a factor of 0.15, so the point ends 102 m from lastPoint. At 6 m/s the pull
            // back is 30%.
            location = new LatLng((lastPoint.latitude - location.latitude) * factor + location.latitude, (lastPoint.longitude - location.longitude) * factor + location.longitude);
        }
        return location;
    }

    private void notifyState(int state) {
        if (stateListener != null)
            stateListener.onValueChanged(state);
    }

    private ValueListener stateListener;

    public List<LatLngRecord> getRecords() {
        return records;
    }


    public double getAscent() {
        return ascent;
    }

    public double getDescent() {
        return descent;
    }

    public int getZoomLevel() {
        return zoomLevel;
    }

    private LocationClient locationClient;

    /**
     * Each call builds and starts a new client with high-accuracy GPS, bd09ll coordinates,
     * altitude and address, and a 10000 ms scan span.
     */
    public void startLocation() {
        locationClient = new LocationClient(activity.getApplicationContext());
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setIsNeedAddress(true);

        option.setCoorType("bd09ll");
        option.setScanSpan(10000);
        option.setIsNeedAltitude(true);
        option.setOpenGps(true);


        locationClient.setLocOption(option);
        locationClient.registerLocationListener(new TrackLocationListener(this));
        locationClient.start();

    }

    /**
     * Holds the presenter through a SoftReference and does nothing once it has been collected.
     */
    static class TrackLocationListener extends BDAbstractLocationListener {

        int counter = 0;
        SoftReference<TrackMapPresenter> mapRef;
        boolean started = false;

        public TrackLocationListener(TrackMapPresenter presenter) {
            mapRef = new SoftReference<>(presenter);
        }

        @Override
        public void onReceiveLocation(BDLocation bdLocation) {


            TrackMapPresenter map = mapRef.get();
            if (map != null) {

                counter++;
                // Altitude comes from the sensor when one was given, otherwise from the last
                // accepted altitude.
                double altitude = 0.0;
                if (map.trackController != null) {
                    altitude = map.trackController.getAltitude();
                } else {
                    altitude = map.lastAltitude;
                }
                // the first fix is skipped; recording starts with an accurate one
                if (!started && counter >= 2 && bdLocation.getRadius() <= 70) {
                    started = true;
                    if (map.trackState != 1) {
                        map.trackState = 1;
                        map.notifyState(1);
                    }
                    // started is already true here, so the same fix also goes through the block
                    // below; onLocation then returns early, because the point equals lastPoint.
                    map.onLocation(new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude()), bdLocation.getRadius(), altitude);
                }


                if (started) {
                    if (bdLocation.getLocType() != 61) {//61 为GPS定位结果，其他类型计为信号弱
                        map.weakSignalCount++;

                        // The count resets on every GPS fix, so the warning comes after 30 non-GPS
                        // fixes in a row, about 300 seconds at the 10 s scan span, and then
                        // repeats after each further 30.
                        if (map.weakSignalCount % 30 == 0) {//1次10秒，减少提醒频率
                            map.gpsWeak = true;
                            map.notifySignal(map.gpsWeak, (int) bdLocation.getRadius());
                            map.weakSignalCount = 0;
                        }

                    } else {
                        map.weakSignalCount = 0;
                        // Recovery is announced once per warning, on the first GPS fix after it.
                        if (map.gpsWeak) {
                            //if recovery from weak signal
                            map.gpsWeak = false;
                            map.notifySignal(map.gpsWeak, (int) bdLocation.getRadius());
                        }
                    }
                    if (PedoUtils.isMotionRecent() && bdLocation.getRadius() <= 70) {//走动时且精度在70米内才记录位置坐标
                        map.onLocation(new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude()), bdLocation.getRadius(), altitude);
                    }
                }

            }
        }
    }

    public boolean isMapEnabled() {
        return mapEnabled;
    }

    /**
     * Stops the client if it is running and releases the client and activity references.
     */
    public void stopLocation() {
        if (locationClient != null && locationClient.isStarted()) {
            locationClient.stop();
        }
        locationClient = null;
        activity = null;

    }

    /**
     * Removes the photo overlays tracked so far and adds a marker for each entry of the given map;
     * photoLocations, which applyOverlays reads, stays as it was.
     */
    public void redrawPhotos(Map<LatLng, Photo> newPhotoLocations) {
        for (Overlay photoOverlay : photoOverlays) {
            photoOverlay.remove();
        }
        for (LatLng location : newPhotoLocations.keySet()) {
            addPhotoMarker(newPhotoLocations.get(location).getPhotoIcon(), location,newPhotoLocations.get(location).getId());
        }
    }

    /**
     * Pans to the location and keeps the zoom; null is ignored.
     */
    public void moveTo(GpsLocation location) {
        if (location == null)
            return;
        MapStatusUpdate status = MapStatusUpdateFactory.newLatLng(new LatLng(location.latitude, location.longitude));
        map.animateMapStatus(status);
    }

    public void setPhotoClickListener(PhotoClickListener photoClickListener) {
        this.photoClickListener = photoClickListener;
    }

    public void setStateListener(ValueListener stateListener) {
        this.stateListener = stateListener;
    }

    /**
     * Entry point for each forwarded fix; any exception inside is swallowed, so a failing fix is
     * simply lost.
     */
    protected void onLocation(LatLng point, double radius, Double altitude) {
        try {
            double lat = point.latitude;
            double lon = point.longitude;
            // A fix within 0.000001 degrees of (0,0) is treated as no fix.
            if (Math.abs(lat - 0.0) < 0.000001 && Math.abs(lon - 0.0) < 0.000001) {
                return;
            }
            LatLng value = new LatLng(lat, lon);
            if (startPoint == null) {
                startPoint = value;
                addStartMarker(startPoint);
            }
            // Repeats of the previous point are dropped before smoothing, so they add no record or
            // segment; the first point still sets the start marker.
            if (lastPoint != null && lastPoint.latitude == value.latitude && lastPoint.longitude == value.longitude) {
                return;
            }

            // The record time is taken before smoothing, while lastFixTime below is taken after it
            // and is what smoothPosition measures against.
            long time = System.currentTimeMillis();
            value = smoothPosition(value);


            // Must run before lastRecord is replaced, as it compares against the previous record's
            // altitude.
            updateAscentDescent(altitude);

            lastRecord = new LatLngRecord(value.latitude, value.longitude, time, stepCounter.getValue(), radius, altitude);
            routePoints.add(value);
            records.add(lastRecord);
            lastFixTime = System.currentTimeMillis();
            // Called before lastPoint moves on, so that refreshMap can join the previous point to
            // this one.
            refreshMap(value);

            lastPoint = value;
        } catch (Exception ex) {
        }


    }

    /**
     * Creates the turn detector on the first call and keeps it afterwards. With a known position,
     * it resets the detector there and redraws; if a replay is still pending, this draws the
     * replayed route.
     */
    public void onTrackStart(TurnCountListener turnCountListener) {
        recording = true;
        if (routeTracker == null) {
            routeTracker = new TurnDetector(turnCountListener);
        }

        if (lastPoint != null) {
            routeTracker.reset(lastPoint);
            refreshMap(lastPoint);
        }
    }

    /**
     * Starts a fresh location client.
     */
    public synchronized void resume() {
        startLocation();
    }

    /**
     * Needs onTrackStart to have run first, since the turn detector is created there.
     */
    public void stopRecording() {
        recording = false;

        routeTracker.reset(null);
        if (lastPoint != null) {
            refreshMap(lastPoint);
        }
    }

    /**
     * Stops updates and reports state 3.
     */
    public synchronized void finish() {
        if (locationClient != null) locationClient.stop();
        trackState = 3;

        notifyState(3);
    }

    /**
     * Refits the zoom only while routePoints holds undrawn points, then takes the snapshot.
     */
    @Override
    public void takeSnapshot(BaiduMap.SnapshotReadyCallback callback) {
        fitBounds();

        map.snapshot(callback);
    }

    /**
     * The marker goes into kmMarkers and is drawn by the next refresh; the number saved on
     * lastRecord lets the constructor rebuild the marker on replay.
     */
    public void markKilometer(int kilometerNumber) {
        if (lastPoint != null) {
            kmPoints.put(kilometerNumber, lastPoint);
            addKmMarker(kilometerNumber);
        }
        if (lastRecord != null)
            lastRecord.setKf(kilometerNumber);
    }

    /**
     * Applies the pending status, adds the polyline, swaps the position arrow, then adds the
     * queued start and kilometre markers plus a marker for each known photo. Photo markers are
     * added again on every call.
     */
    public void applyOverlays() {
        if (pendingStatus != null) {
            map.setMapStatus(pendingStatus);

        }
        if (routePolyline != null) {
            map.addOverlay(routePolyline);
        }
        if (currentOverlay != null) {
            currentOverlay.remove();
        }

        if (currentPositionOptions != null) {
            currentOverlay = map.addOverlay(currentPositionOptions);
        }

        for (OverlayOptions startMarker : startMarkers) {
            map.addOverlay(startMarker);
        }

        for (OverlayOptions kmMarker : kmMarkers) {
            map.addOverlay(kmMarker);
        }

        for (LatLng location : photoLocations.keySet()) {
            addPhotoMarker(photoLocations.get(location).getPhotoIcon(), location, photoLocations.get(location).getId());
        }
    }


    /**
     * Does nothing before the first record. Copies the last record's coordinates into the photo,
     * saves it, and places its marker at lastPoint using the id read after saving.
     */
    public void addPhoto(Photo photo) {
        if (lastRecord != null) {
            photo.latitude = lastRecord.getLa();
            photo.longitude = lastRecord.getLo();
            SqlColumnMigrator.saveWithRetry(photo, 0);
            addPhotoMarker(photo.getPhotoIcon(), lastPoint, photo.getId());
        }
    }


    /**
     * Zooms only when routePoints is non-empty, while the bounds themselves cover every point
     * seen.
     */
    protected void fitBounds() {
        if (routePoints.size() > 0) {
            LatLngBounds latLngBounds = boundsBuilder.build();
            zoomToFit(latLngBounds.northeast.latitude, latLngBounds.southwest.latitude, latLngBounds.northeast.longitude, latLngBounds.southwest.longitude);
        }
    }

    public String getTrackId() {
        return trackId;
    }

    /**
     * Returns the turn detector's count; needs onTrackStart to have run first.
     */
    public int getStepCount() {
        return routeTracker.getCount();
    }
}
