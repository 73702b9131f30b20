/*
 * Records a route on an embedded map: each fix from the location client passes through
 * LocationReceiver into addLocation, which filters, speed-smooths and stores it as a point and a
 * LatLngRecord, then redrawOverlays rebuilds every overlay. The constructor can restore an earlier
 * route from saved records and photos, after which startRecording and stopRecording decide whether
 * redraws also feed the LapCounter. points, records, lastPoint, lastRecord, kmPoints and photos
 * are shared state: the location callback, kilometer marking and photo adding write it, and the
 * drawing code reads it. Fixes arrive only after startTracking, and release stops them.
 */
package mobi.ixvaren.app.pedometer.map;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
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
import java.util.Set;

import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.audio.PlaybackCallback;
import mobi.ixvaren.app.pedometer.audio.SoundManager;
import mobi.ixvaren.app.pedometer.audio.VoiceSequenceBuilder;
import mobi.ixvaren.app.pedometer.beans.LatLngRecord;
import mobi.ixvaren.app.pedometer.sqlite.GpsLocation;
import mobi.ixvaren.app.pedometer.sqlite.Photo;
import mobi.ixvaren.app.pedometer.ui.controllers.AltitudeSensor;
import mobi.ixvaren.app.pedometer.utils.ColorUtils;
import mobi.ixvaren.app.pedometer.utils.DeviceIdHelper;
import mobi.ixvaren.app.pedometer.utils.MapUtils;
import mobi.ixvaren.app.pedometer.utils.ModelSaver;
import mobi.ixvaren.app.pedometer.utils.PedometerUtils;
import solid.ren.skinlibrary.b.b_2;

public class RouteRecorder {


	/**
	 * Created lazily by startRecording; it receives points only from redrawOverlays while
	 * recording.
	 */
	private LapCounter pointTracker;

	/**
	 * Sum of positive altitude gains between consecutive stored records, built up by
	 * accumulateDistance; horizontal movement never adds to it.
	 */
	private double distance;



	public BaiduMap map = null;
	/**
	 * These lists are rebuilt from scratch on every redrawOverlays call and replayed by
	 * drawOverlays: overlays holds the current-position icon, markerOverlays the start markers,
	 * kmOverlays the kilometer markers.
	 */
	protected List<OverlayOptions> overlays = new ArrayList<OverlayOptions>();

	private SoundManager soundManager;

	protected List<OverlayOptions> markerOverlays = new ArrayList<OverlayOptions>();
	protected List<OverlayOptions> kmOverlays = new ArrayList<OverlayOptions>();

	private PhotoClickListener photoClickListener;



    /**
     * Wall-clock time of the last stored point; smoothPoint divides the distance to a new fix by
     * the whole seconds since then.
     */
    private long lastFixTime;

	public void setPhotoListener(PhotoClickListener photoClickListener) {
		this.photoClickListener = photoClickListener;
	}
	private PolylineOptions overlay = null;


    /**
     * Stored route points in order, already speed-smoothed; also the lock object for
     * redrawOverlays.
     */
    private final List<LatLng> points = new ArrayList<LatLng>();
	/**
	 * One record per stored point, with time, provider value, accuracy radius and altitude;
	 * getRecords hands out this same list.
	 */
	private List<LatLngRecord> records = new ArrayList<LatLngRecord>();
	private LatLngRecord lastRecord=null;

	/**
	 * Kilometer index mapped to the point where it was marked, filled by markKilometer or restored
	 * from records with a non-negative kf.
	 */
	private Map<Integer,LatLng> kmPoints=new ArrayMap<Integer, LatLng>();
	private Map<LatLng,Photo> photos= new ArrayMap<LatLng, Photo>();
	protected MapStatusUpdate mapStatus = null;
	/**
	 * Zoom used by the next redraw's map status; starts at 11 and is replaced by each zoomToBounds
	 * call.
	 */
	private int zoomLevel = 11;
	/**
	 * Accumulates every restored or redrawn point and is never reset, so fitBounds always frames
	 * the whole route.
	 */
	private LatLngBounds.Builder boundsBuilder;

	
	/**
	 * When false, redrawOverlays returns at once: points are still stored but the map is not
	 * refreshed.
	 */
	private boolean following = true;
	private Activity activity;


	/**
	 * Replaces locationClient with a fresh client asking for high-accuracy fixes in bd09ll
	 * coordinates every ten seconds, each one delivered to a new LocationReceiver.
	 */
	public void startLocation(){
		locationClient = new LocationClient(activity.getApplicationContext());
		LocationClientOption locationOption = new LocationClientOption();
		locationOption.setOpenGps(true);
		locationOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		locationOption.setAddrType("all");
		locationOption.setCoorType("bd09ll");
		// every 10 seconds
		locationOption.setScanSpan(10 * 1000);
		locationClient.setLocOption(locationOption);
		LocationReceiver myListener = new LocationReceiver(this);
		locationClient.registerLocationListener(myListener);
		locationClient.start();
	}

	
	/**
	 * @return the following
	 */
	public boolean getFollowing() {
		return following;
	}

	/**
	 * @param newFollowing the following to set
	 */
	public void setFollowing(boolean newFollowing) {
		following = newFollowing;
	}

	/**
	 * @return the records
	 */
	public List<LatLngRecord> getRecords() {
		return records;
	}

	

	/**
	 * @return the distance
	 */
	public double getDistance() {
		return distance;
	}

	private DoubleProvider recordProvider;
	
	private IndexListener stepListener;

	private LatLng startPoint;
	private List<Integer> colors = new ArrayList<Integer>();

	
	protected String recordId = null;
	/**
	 * Count of non-GPS fixes since the last GPS fix or weak-signal alert; LocationReceiver updates
	 * it.
	 */
	private int stillCount = 0;
	
	private boolean gpsWeak = false;
	private AltitudeSensor metricsController;

	public void setStepListener(IndexListener newListener) {
		stepListener = newListener;
	}
	/**
	 * 2 until the first accepted fix, 1 after it, 3 after stopTracking; each change is forwarded
	 * through notifyState.
	 */
	private int locationState = 2;
	private LocationClient locationClient;



	public void setPhotos(Map<LatLng,Photo> photos ){
		this.photos = photos;
		// Redrawing at the newest point makes the new photo markers appear at once.
		if(points.size()>0){
			redrawOverlays(points.get(points.size()-1));
		}
	}

	/**
	 * Used for photos whose thumbnail bitmap is null.
	 */
	BitmapDescriptor photoDefaultIcon ;
	/**
	 * Builds the map, then restores any earlier route: each record becomes a point in the bounds,
	 * a non-negative kf becomes a kilometer marker, and the first and last records become
	 * startPoint and lastPoint. Photos are keyed by their own coordinates, replacing the initial
	 * empty map.
	 */
	public RouteRecorder(final Activity activity, String recordId, SoundManager soundManager,
						 DoubleProvider recordProvider,List<LatLngRecord> records, List<Photo> photoList,boolean hidePoi, AltitudeSensor metricsController) {
		super();
		this.activity = activity;
		this.recordProvider = recordProvider;
		this.soundManager = soundManager;
		this.metricsController = metricsController;
		photoDefaultIcon = BitmapDescriptorFactory.fromResource(R.mipmap.image);
		stepColor = b_2.f().a(R.color.ring_step_color);
		runColor =  b_2.f().a(R.color.ring_run_color);
		fromColor = stepColor;
		toColor = runColor;
		this.hidePoi = hidePoi;
        boundsBuilder = new LatLngBounds.Builder();
        locationClient = new LocationClient(activity.getApplicationContext());
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
        String dt = formatter.format(new Date(System.currentTimeMillis()));
        // Without a given id, one is made from the device UUID, a hyphen and a 14-digit local
        // timestamp, so each new route gets its own id.
        if(recordId==null){
            this.recordId = DeviceIdHelper.getInstance(activity.getApplicationContext()).getDeviceUuid().toString()+"-"+dt;
        }else{
            this.recordId = recordId;
        }

		initMap();

		if(records!=null&&records.size()>0){

			for (LatLngRecord r:records) {
				LatLng point = new LatLng(r.getLa(),r.getLo());
				if(startPoint==null){
					startPoint = point;
				}
				this.points.add(point);
				boundsBuilder.include(point);
				if(pointTracker!=null){
					pointTracker.addPoint(point);
				}

				if(r.getKf()>=0){
					kmPoints.put(r.getKf(),point);
				}

				lastPoint = point;
			}
		}
        if(photoList!=null&&photoList.size()>0){
            this.photos.clear();
            for (Photo photo:photoList) {
                this.photos.put(new LatLng(photo.latitude,photo.longitude),photo);
            }
        }
	}
	
	/**
	 * The LapCounter is created once, so only the first call's listener is kept. Restarting it at
	 * lastPoint and redrawing lets counting continue from where a restored or paused route ended.
	 */
	public void startRecording(CountChangeListener changeListener){
		inRecording = true;
		if(pointTracker==null){
			pointTracker = new LapCounter(changeListener);
		}
		if(lastPoint!=null){
			pointTracker.restart(lastPoint);
			redrawOverlays(lastPoint);
		}
	}
	
	public void stopRecording(){
		inRecording = false;
		// Restarting with null clears the counter's origin; later redraws stop feeding it because
		// inRecording is now false.
		pointTracker.restart(null);
		if(lastPoint!=null) {
			redrawOverlays(lastPoint);
		}
	}
	
	public int getPointCount(){
		return pointTracker.getLapCount();
	}
	private LatLng lastPoint;
	private boolean inRecording = false;
	private int stepColor;
	private int runColor;
	private int fromColor;

	private int toColor;
	private boolean hidePoi;

	/**
	 * Initialize map used by this activity
	 */
	private void initMap() {
		MapView mapView = (MapView) activity.findViewById(R.id.currMapView);
		map = mapView.getMap();
        mapView.setLogoPosition(LogoPosition.logoPostionleftTop);
        mapView.showZoomControls(false);
        mapView.showScaleControl(false);
		mapView.setBackgroundColor(Color.BLACK);
		map.showMapPoi(!hidePoi);
		// Reads the id that drawOverlays stores under "photoid" in each photo marker's bundle;
		// returning false leaves the map's default click handling in place.
		map.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker marker) {
				if(photoClickListener!=null){
					Bundle b = marker.getExtraInfo();
					photoClickListener.onPhotoClick(b.getLong("photoid"));
				}
				return false;
			}
		});

	}

	public void animateToLocation(GpsLocation currentLocation){
		if(currentLocation==null) {
			return;
		}
		MapStatusUpdate update = MapStatusUpdateFactory.newLatLng(new LatLng(currentLocation.latitude,currentLocation.longitude));
		map.animateMapStatus(update);
	}
	public void resetMap(GpsLocation currentLocation) {
		// Clearing drops every overlay; with no route yet the view only pans to the device
		// location, otherwise the whole route is rebuilt.
		map.clear();
        if(lastPoint==null){
            animateToLocation(currentLocation);
        }else{
            redrawOverlays(lastPoint);
        }
	}

	/**
	 * Take snapshot of map.
	 * 
	 */
	public void takeSnapshot(BaiduMap.SnapshotReadyCallback callback) {
		// Framing the full route first makes the image include every recorded point.
		fitBounds();
		map.snapshot(callback);

	}

	protected void fitBounds() {
		if (this.points.size() > 0) {
			
			LatLngBounds latLngBounds = boundsBuilder.build();
			zoomToBounds(latLngBounds.northeast.latitude, latLngBounds.southwest.latitude,latLngBounds.northeast.longitude,latLngBounds.southwest.longitude);
		}
	}

	protected void addLocation(LatLng location, double lr, double currentAltitude) {
		try {
			double la = location.latitude;
			double lo = location.longitude;
			// A fix within a millionth of a degree of 0,0 is dropped as carrying no position.
			if ((Math.abs(la - 0D) < 0.000001) && (Math.abs(lo - 0D) < 0.000001)) {

				return;
			}

			LatLng currentPoint = new LatLng(la,lo);
			if(startPoint==null){
				startPoint = currentPoint;
			}
            // A fix is stored only if it differs from the last stored, smoothed point, so a
            // repeated coordinate just redraws; addPhoto relies on this to redraw without adding a
            // point.
            if (lastPoint == null || lastPoint.latitude!=currentPoint.latitude || lastPoint.longitude!=currentPoint.longitude) {
                long currentTime = System.currentTimeMillis();
				LatLng smoothPoint = smoothPoint(currentPoint);
				// Must run before lastRecord is replaced, since it compares against the previous
				// record's altitude.
				accumulateDistance(currentAltitude);
                lastRecord = new LatLngRecord(smoothPoint.latitude,smoothPoint.longitude,
                        currentTime,recordProvider.getValue(),lr,currentAltitude);
                points.add(smoothPoint);
				records.add(lastRecord);
                lastFixTime = System.currentTimeMillis();
                lastPoint = smoothPoint;


			}
			// The redraw centers on the raw fix, so the position icon can sit ahead of the
			// smoothed path.
			redrawOverlays(currentPoint);
		} catch (Exception ce) {
		}

	}

	/**
	 * Example: previous altitude 120 and current 125 adds 5; a drop, or either altitude at or
	 * below zero (the receiver passes -1 without a sensor), adds nothing.
	 */
	private void accumulateDistance(double currentAltitude) {
		if(lastRecord!=null && currentAltitude>0){
			double diffAlt = currentAltitude - lastRecord.getAl();
			if(diffAlt>0&&lastRecord.getAl()>0){
				distance += diffAlt;
			}
		}

	}

	// Pulls a fix that implies a high speed back towards the previous point.
	private LatLng smoothPoint(LatLng currentPoint) {
		if(lastPoint!=null&&lastFixTime>0){
            double d= DistanceUtil.getDistance(lastPoint,currentPoint);
            // Whole seconds: a gap under one second gives 0, so for a nonzero distance v is
            // infinite, rateV is 0 and the fix is kept unchanged.
            long interval = (System.currentTimeMillis()-lastFixTime)/1000;
            double v= d/interval;
            if(v<6){
                return currentPoint;
            }
            // From 6 metres per second up, the fix is pulled back toward lastPoint by the fraction
            // 1.8/v: 30 m in 3 s gives v=10 and an 18% pull, v=6 gives 30%, and faster jumps are
            // pulled back less.
            double rateV = 1.8/v;
            double lat = currentPoint.latitude+rateV*(lastPoint.latitude-currentPoint.latitude);
            double lo = currentPoint.longitude+rateV*(lastPoint.longitude-currentPoint.longitude);
            LatLng smoothPoint = new LatLng(lat, lo);
            return smoothPoint;
		}
        return currentPoint;
	}

	private void redrawOverlays(LatLng currentPoint) {
		if(!following){
			return;
		}
		// Holds the points lock while the map is cleared and every overlay list is rebuilt, so the
		// path comes from a consistent list.
		synchronized (points) {
			map.setMyLocationEnabled(false);
			map.clear();
			markerOverlays.clear();
			overlays.clear();
			kmOverlays.clear();
			if(currentPoint!=null){
				boundsBuilder.include(currentPoint);
				// The lap tracker is fed only here, so points that arrive while following is off
				// or while not recording never reach it.
				if(inRecording){
					pointTracker.addPoint(currentPoint);
				}

			}

			mapStatus = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(currentPoint).zoom(zoomLevel).build());
			overlays.add(new TextOptions()
					.typeface(PedometerUtils.getIconTypeface())
					.fontSize(100).text(activity.getString(R.string.iconfont_map_current_pos))
					.fontColor(stepColor)
					.zIndex(20)
					.position(currentPoint));

			// Reference comparison: the start markers are skipped only when the very object stored
			// as startPoint is passed, as on the first fix, where addLocation stores the same
			// LatLng as both.
			if(startPoint!=currentPoint) {
				markerOverlays.add(new TextOptions()
						.typeface(PedometerUtils.getIconTypeface())
						.fontSize(120).text(activity.getString(R.string.iconfont_map_pos_bg))
						.fontColor(runColor)
						.zIndex(20)
						.position(startPoint));

				markerOverlays.add(new TextOptions()
						.typeface(PedometerUtils.getIconTypeface())
						.fontSize(40).text("起").fontColor(Color.WHITE)
						.zIndex(20)
						.position(startPoint));
			}

            // With six or more points smoothPath leaves out the final point, so it is appended
            // again here.
            List<LatLng> tmpPoints =  smoothPath(points);
            if(points.size()>4) {
                tmpPoints.add(points.get(points.size() - 1));
            }
            colors.clear();
            // A polyline needs at least two points; outside 2..10000 no new one is built and
            // drawOverlays reuses whatever overlay already holds.
            if(tmpPoints.size()>=2&&tmpPoints.size()<=10000){
                overlay = new PolylineOptions().width(10)
                        .points(tmpPoints)
                        ;
                int pointCount = tmpPoints.size();

                for(int i=0;i<pointCount;i++){

                    // Gradient from fromColor to toColor along the path; fraction runs from 0 to
                    // (n-1)/n, so 4 points get 0, 0.25, 0.5 and 0.75.
                    float fraction = i/(pointCount*1f);
                    colors.add(ColorUtils.blendColors(fromColor,toColor,fraction));
                }
                overlay.colorsValues(colors);
            }

			// Each kilometer gets a ring icon at z-index 10 with its number above it at 11.
			Set<Integer> kmNums = kmPoints.keySet();
			for (Integer key:kmNums) {
				kmOverlays.add(new TextOptions()
						.typeface(PedometerUtils.getIconTypeface())
						.fontSize(60).text(activity.getString(R.string.iconfont_cycle)).fontColor(Color.BLUE)
						.zIndex(10)
						.position(kmPoints.get(key)));
				kmOverlays.add(new TextOptions()
						.fontSize(45).text(key.toString()).fontColor(Color.WHITE)
						.zIndex(11)
						.position(kmPoints.get(key)));
			}
            drawOverlays();
            // Runs last so the final view frames the whole route, overriding the status centered
            // on the current point.
            fitBounds();
		}
	}

	/**
	 * Replays the lists built by redrawOverlays onto the cleared map, then adds one marker per
	 * photo with its thumbnail or the default icon, titled by a count starting at 1 and carrying
	 * the photo id for the click listener.
	 */
	public void drawOverlays() {
		if(mapStatus!=null) {
			map.setMapStatus(mapStatus);
		}
		if(overlay!=null) {
			map.addOverlay(overlay);
		}
		for (OverlayOptions markerOverlay:overlays) {
			map.addOverlay(markerOverlay);
		}
		for (OverlayOptions markerOverlay:markerOverlays) {
			map.addOverlay(markerOverlay);
		}
		for (OverlayOptions markerOverlay:kmOverlays) {
			map.addOverlay(markerOverlay);
		}
		int i=0;
		for (LatLng latLng:photos.keySet()) {


			i++;
			Bitmap iconBitMap = photos.get(latLng).getPhotoIcon();
			BitmapDescriptor icon = iconBitMap!=null ? BitmapDescriptorFactory
					.fromBitmap(iconBitMap) : photoDefaultIcon;
			MarkerOptions option = new MarkerOptions()
					.position(latLng)
					.icon(icon)
					.title(""+i);
			Bundle bundle = new Bundle();

			bundle.putLong("photoid", photos.get(latLng).getId());
			option.extraInfo(bundle);

			map.addOverlay(option);
		}
	}


    /**
     * Turns location callbacks into route points. The soft reference keeps this listener from
     * holding the recorder in memory; callbacks that arrive after it is collected return early.
     */
    static class LocationReceiver implements BDLocationListener {
		int fixCount = 0;
		boolean hasFixed = false;
		SoftReference<RouteRecorder> parentRef;
		public LocationReceiver(RouteRecorder parent){
			parentRef = new SoftReference<RouteRecorder>(parent);
		}
		@Override
		public void onReceiveLocation(BDLocation location) {
			RouteRecorder parent = parentRef.get();

			if(parent == null){
				return;
			}


			fixCount++;
			double currentAltitude = -1;
			if(parent.metricsController!=null){
				currentAltitude = parent.metricsController.getAltitude();
			}
			// The first fix is accepted only from the second callback on and with an accuracy
			// radius of at most 70; this also switches the state to 1, once.
			if(!hasFixed&&fixCount>=2&&(location.getRadius()<=70)){

				hasFixed = true;
				if(parent.locationState!=1){
					parent.locationState=1;
					parent.notifyState(1);
				}
				parent.addLocation(new LatLng(location.getLatitude(),location.getLongitude()), location.getRadius(),currentAltitude);
			}


			if(hasFixed){

				// 61: fix obtained from GPS
				if(location.getLocType()!=61){
					// After 30 non-GPS fixes (about five minutes at the ten-second span) a
					// weak-signal alert plays and the count restarts; the next GPS fix announces
					// recovery once.
					parent.stillCount++;
					if(parent.stillCount%30==0){
						parent.gpsWeak = true;
						parent.playGpsAlert(parent.gpsWeak,(int)location.getRadius());
						parent.stillCount = 0;
					}
				}else{
					parent.stillCount = 0;
					if(parent.gpsWeak){
						parent.gpsWeak = false;
						parent.playGpsAlert(parent.gpsWeak,(int)location.getRadius());
					}
				}
				// Later fixes are stored only when the device has recently moved and the radius is
				// at most 70; on the accepting callback this repeats the same coordinate, which
				// addLocation does not store twice.
				if(PedometerUtils.isRecentlyMoved()&&(location.getRadius()<=70)){
					parent.addLocation(new LatLng(location.getLatitude(),location.getLongitude()), location.getRadius(),currentAltitude);
				}
			}



		}


	}
	private void zoomToBounds(double maxLat, double minLat, double maxLon,
							  double minLon) {
		
		// Scale steps in metres, widest first; the diagonal span picks the first step below it,
		// and its index plus 6 is the zoom. A 3000 m diagonal first exceeds 2000 at index 10,
		// giving zoom 16; a zero span matches none and gives 17+6=23.
		int[] levels = new int[] { 2000000, 1000000, 500000, 200000, 100000,
				50000, 25000, 20000, 10000, 5000, 2000, 1000, 500, 100, 50, 20, 0 };
		LatLng center = new LatLng((maxLat + minLat) / 2, (maxLon + minLon) / 2);

		int ds = (int) DistanceUtil.getDistance(new LatLng(maxLat, maxLon), new LatLng(minLat, minLon));
		
		int zoomlevel = 17;
		for (int i = 0; i < 17; i++) {
			if (levels[i] < ds) {
				zoomlevel = i;
				break;
			}
		}
		zoomlevel = zoomlevel + 6;
		this.zoomLevel = zoomlevel;
		
		MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory
				.newLatLngZoom(center, zoomLevel);
		map.setMapStatus(mapStatusUpdate);
	}
	private void notifyState(int state) {
		if(stepListener!=null){
			stepListener.onIndexSelected(state);
		}
	}
	private List<LatLng> smoothPath(List<LatLng> points){
        List<LatLng> results = new ArrayList<LatLng>();
		if(points.size()<6){
            results.addAll(points);
		} else {
            int pointCount = points.size();
			int current = 0;
            List<LatLng> pathPoints = new ArrayList<LatLng>();
			// Windows of six points advance by five, sharing one end point: both ends are kept,
			// pairs 1-2 and 3-4 are averaged, and these four control points go to
			// MapUtils.smoothPath. With 12 points the windows are 0-5 and 5-10.
			while((current + 6) < pointCount) {
				List l = points.subList(current, current + 6);
                pathPoints.clear();
                pathPoints.add((LatLng)l.get(0));
				pathPoints.add(new LatLng((((LatLng)l.get(1)).latitude+((LatLng)l.get(2)).latitude)/2,
                        (((LatLng)l.get(1)).longitude+((LatLng)l.get(2)).longitude)/2
                        ));
				pathPoints.add(new LatLng((((LatLng)l.get(3)).latitude+((LatLng)l.get(4)).latitude)/2,
                        (((LatLng)l.get(3)).longitude+((LatLng)l.get(4)).longitude)/2
                ));
				pathPoints.add((LatLng)l.get(5));
				results.addAll(MapUtils.smoothPath(pathPoints));
				current += 5;
			}
			// Steps past the last window's end point; the tail then stops before the final point,
			// which the caller appends. With 12 points the tail is empty; with 6 no window runs
			// and the tail is points 0-4.
			if(current>0) {
				current++;
			}
			if(current<pointCount) {
				List subList = points.subList(current, points.size() - 1);
				results.addAll(subList);
			}
		}
        return results;
	}

	private void playGpsAlert(boolean weak,int accuracy) {
		VoiceSequenceBuilder builder = new VoiceSequenceBuilder();
		// Announces the signal phrase, then the accuracy radius as a number, then a unit word.
		builder.addSoundByText(weak?"GPS_LOW":"GPS_HIGH").addNumber(accuracy).addSoundByText("米");
		soundManager.playSequence(builder.getSoundIds(), PlaybackCallback.NO_OP);
	}

	public synchronized void startTracking(){
		startLocation();
	}
	public synchronized void stopTracking(){
		if (locationClient != null) {
			locationClient.stop();
		}
		locationState = 3;
		// State 3 is set and announced even when no client exists.
		notifyState(3);
	}

	public void release(){
		// Stops the client only if it is running, then drops both references so the activity can
		// be collected.
		if(locationClient!=null&&locationClient.isStarted()) {
			locationClient.stop();
		}
		locationClient = null;
		activity=null;
	}
    public String getRecordId(){
        return this.recordId;
    }



	public void markKilometer(int kmIndex) {
		// Marks the newest point with the kilometer index both on the map and in its record's kf,
		// so a route restored from records shows the same marker; before any point exists nothing
		// is marked.
		if(lastPoint!=null) {
			kmPoints.put(kmIndex, lastPoint);
		}
		if(lastRecord!=null){
			lastRecord.setKf(kmIndex);
		}
	}

	public void addPhoto(Photo photo) {
		// The photo takes the newest record's coordinates and is saved before it is shown;
		// addLocation with lastPoint repeats the last point, so it only redraws. Without any
		// record the photo is ignored.
		if(lastRecord!=null){
			photo.latitude = lastRecord.getLa();
			photo.longitude = lastRecord.getLo();
			ModelSaver.saveWithRetry(photo,0);
			photos.put(lastPoint,photo);
			addLocation(lastPoint,lastRecord.getLr(),lastRecord.getAl());
		}
	}
}
