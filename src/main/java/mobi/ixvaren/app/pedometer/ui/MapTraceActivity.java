/*
 * Runs a traced walking session on a map screen: raw step, time, distance and calorie totals are
 * held in fields, and updateStatsViews shows each one minus an offset taken from the launch
 * intent, so the screen counts from the start of this session. saveTrackLog writes those same
 * differences into one TrackLog row, creating it on the first call, and then updateKilometerLog
 * keeps one KilometerLog per whole kilometer, handing the map to trackStore each time a new
 * kilometer starts. onCreate builds the voice announcer, step sensor and tracker before the
 * listeners that use them. onDestroy stops tracing and then releases the tracker, map view and
 * sensor and unregisters the receivers. Totals, offsets and the tracker's entity name survive
 * recreation through the saved-instance bundle.
 */
package mobi.ixvaren.app.pedometer.ui;

import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteException;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.activeandroid.ActiveAndroid;
import com.baidu.mapapi.map.MapView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;

import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.recvs.PhoneStateReceiver;
import mobi.ixvaren.app.pedometer.recvs.StepReceiver;
import mobi.ixvaren.app.pedometer.sensor.StepSensor;
import mobi.ixvaren.app.pedometer.sensor.StepSensorImpl;
import mobi.ixvaren.app.pedometer.sqlite.TrackLog;
import mobi.ixvaren.app.pedometer.track.StepTracker;
import mobi.ixvaren.app.pedometer.utils.FormatUtils;
import mobi.ixvaren.app.pedometer.utils.KilometerLog;
import mobi.ixvaren.app.pedometer.utils.TrackStore;
import mobi.ixvaren.app.pedometer.utils.UserSession;
import mobi.ixvaren.app.pedometer.voice.AnnouncementBuilder;
import mobi.ixvaren.app.pedometer.voice.VoiceAnnouncer;

public class MapTraceActivity extends BaseActivity {

	private Typeface typeface;
	int steps = 0;
	long time = 0;
	double distance = 0.0d;
	float calorie = 0;
	long startTime = 0;
	float pendingCalorie = 0;

	/**
	 * Baselines from the launch intent or from restored state; every shown and saved value is the
	 * raw total minus its offset, clamped at zero.
	 */
	private int stepsOffset = 0;
	private long timeOffset = 0;
	double distanceOffset = 0.0d;
	private float calorieOffset = 0;
	/**
	 * onDestroy unregisters stepReceiver only when this flag is true.
	 */
	boolean receiverRegistered = false;
	/**
	 * Null unless restored from saved state; it is passed to StepTracker so that a recreated
	 * activity keeps the tracker's entity name.
	 */
	private String entityName = null;
	StepReceiver stepReceiver;
	private PhoneStateReceiver phoneStateReceiver;
	Timer timer;

	TrackStore trackStore;
	TrackLog trackLog;
	StepTracker tracker;

	static boolean sDebug = false;
	/**
	 * Set when saveTrackLog creates a new TrackLog; finishWithResult turns it into result code 2,
	 * or 3 when nothing was recorded.
	 */
	private boolean hasNewLog = false;

	VoiceAnnouncer voiceAnnouncer;
	/**
	 * Kilometers already announced, so each whole kilometer is spoken at most once per activity
	 * instance.
	 */
	private Set<Integer> reportedKilometers = new HashSet<>();
	StepSensor stepSensor;

	/**
	 * Keyed by whole kilometers, meters/1000 truncated, so key 0 covers the first 999 m and 1020 m
	 * falls under key 1.
	 */
	Map<Integer, KilometerLog> kilometerLogs = new HashMap<Integer, KilometerLog>();


	/**
	 * Views that are not found are ignored; a view that is found is made visible before its text
	 * is set.
	 */
	private void setTextAndShow(final int id, final String text) {
		TextView textView = (TextView) findViewById(id);
		if (textView != null) {
			textView.setVisibility(View.VISIBLE);
			textView.setText(text);
		}
	}

	/**
	 * 构建语音广播内容
	 */
	private List<Integer> buildAnnouncement(int km) {
		AnnouncementBuilder builder = new AnnouncementBuilder();
		builder.append("您已经走了").append(km).append("公里").append("加油");
		return builder.build();
	}

	/**
	 * 每公里语音提示
	 */
	private void announceKilometer(double sd) {

		// Meters are truncated to whole kilometers: 2350.7 becomes 2350 and then 2, so kilometer 2
		// is announced once, and anything under 1000 m gives 0 and plays nothing. Any current
		// playback is stopped before the new announcement starts.
		if (voiceAnnouncer.isEnabled()) {
			long ld = (long) sd;
			int distance = (int) ld / 1000;
			if (distance > 0 && !reportedKilometers.contains(distance)) {
				reportedKilometers.add(distance);
				voiceAnnouncer.stop();

				voiceAnnouncer.play(buildAnnouncement(distance), new AnnouncementDoneListener(this));
			}
		}

	}

	/**
	 * Posts the view refresh to the UI thread, so callers on other threads can request it.
	 */
	final void updateOnUiThread() {
		runOnUiThread(new UiRefreshTask(this));
	}

	final void updateStatsViews() {

		// Each value is the session delta clamped at zero; for example, time 95000 ms with
		// timeOffset 5000 gives 90000, which is shown as 90 seconds. Distance is truncated to
		// whole meters.
		int nowTime = (int) (time - timeOffset);
		if (nowTime < 0) {
			nowTime = 0;
		}
		int nowCAL = (int) (calorie - calorieOffset);
		if (nowCAL < 0) {
			nowCAL = 0;
		}
		int nowDist = (int) (distance - distanceOffset);
		if (nowDist < 0) {
			nowDist = 0;
		}

		setTextAndShow(R.id.textStep, String.valueOf(Math.max(steps - stepsOffset, 0)));
		setTextAndShow(R.id.text_time, FormatUtils.formatTime(nowTime / 1000));
		setTextAndShow(R.id.text_distance, "" + FormatUtils.formatDistance(this, nowDist));
		setTextAndShow(R.id.text_calorie, "" + FormatUtils.formatCalorie(this, nowCAL));
	}

	private void finishWithResult() {
		if (hasNewLog) {
			setResult(2);
		} else {
			setResult(3);
		}
		finish();
	}

	@Override
	public void onBackPressed() {

		// While a trace is running, back only shows a hint, so the trace has to be stopped before
		// the screen can close.
		if (tracker.isTracing()) {
			Toast.makeText(this, getText(R.string.exit_trace), Toast.LENGTH_SHORT).show();
		} else {
			finishWithResult();
		}
	}

	/**
	 * 开始定时器
	 */
	final void startTimer() {
		final TextView status = (TextView) findViewById(R.id.mapStatusText);

		// Captured once here and handed to the status task as the moment this run started.
		final long started_ms = System.currentTimeMillis();

		status.setVisibility(View.VISIBLE);

		// Cancelling any earlier timer keeps a restart from leaving two tasks updating the status
		// text.
		if (null != timer) {
			timer.cancel();
			timer = null;
		}
		timer = new Timer();
		StatusTimerTask task = new StatusTimerTask(this, started_ms, status);
		// Runs at once and then every 1000 ms on the Timer's own background thread.
		timer.schedule(task, 0, 1000);
	}

	/**
	 * 存储轨迹到数据库
	 */
	final void saveTrackLog() {
		try {
			// The first call creates and stamps the row; later calls update the same object, so
			// one session stays one record.
			if (null == trackLog) {
				hasNewLog = true;
				trackLog = new TrackLog();
				trackLog.entityName = tracker.getEntityName();
			
			
				// The current local time formatted as digits in yyyyMMddHHmmss order is a 14-digit
				// number that fits in a long and serves as the trace id.
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss"); // 设置日期格式
				String traceId = dateFormat.format(new Date(System.currentTimeMillis()));
				trackLog.traceId = Long.valueOf(traceId);
			}

			// Saved values are clamped at zero just like the displayed ones.
			trackLog.time = Math.max((int) (time - timeOffset), 0);
			trackLog.calorie = Math.max(calorie - calorieOffset, 0);
			trackLog.distance = Math.max(distance - distanceOffset, 0);
			trackLog.steps = Math.max(steps - stepsOffset, 0);

			if (null != stepSensor) { // 设置会话用户编号
				UserSession session = stepSensor.getSession();
				trackLog.userId = session.getUserId();
			}

			trackLog.save();
		} catch (SQLiteException e) {
			// A SQLite failure leads to adding the user_id column to track_logs; this save is not
			// retried, and the next call to saveTrackLog saves again.
			try {
				ActiveAndroid.execSQL("alter table track_logs add column user_id text;");
			} catch (SQLiteException alterError) {
				// The column may already exist.
				;
			}
		} catch (Exception e) {
			;
		}
		// Runs even when the save failed, because it works from the in-memory trackLog.
		updateKilometerLog();

	}

	/**
	 * 更新公里记录
	 */
	private void updateKilometerLog() {
		// A kilometer's log is created the first time its key appears, seeded with the cumulative
		// totals, and later calls update it in place. For example, at 1020 m key 1 is new, so a
		// log is created, onKilometerPassed fires and the map is stored. Key 0 is created on the
		// first save without the callback. Updates made in place reach trackStore only when the
		// next new kilometer triggers a save.
		TrackLog track = this.trackLog;
		try {
			if (null != track) {
				int km = (int) (trackLog.distance / 1000);
				if (!kilometerLogs.keySet().contains(km)) {
					KilometerLog log = new KilometerLog();
					log.setKilometer("" + km); // 所有公里数都记录
					log.initCalorie(trackLog.calorie); // 当前累计卡路里
					log.initDistance(trackLog.distance); // 当前累计里程
					log.initSteps(trackLog.steps); // 当前累计步数
					log.initTime(trackLog.time); // 当前累计时间
					log.setStepLength(stepSensor.getStepLength());
					kilometerLogs.put(km, log);

					if (km > 0) {
						tracker.onKilometerPassed();
					}

					trackStore.save(kilometerLogs);
				} else {
					KilometerLog log = kilometerLogs.get(km);
					log.updateCalorie(trackLog.calorie); // 当前累计卡路里
					log.updateDistance(trackLog.distance); // 当前累计里程
					log.updateSteps(trackLog.steps); // 当前累计步数
					log.updateTime(trackLog.time); // 当前累计时间
					log.setStepLength(stepSensor.getStepLength());
				}
			}
		}catch (Exception e){
			;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map_trace);
		// The announcer is built first because the step sensor takes it.
		voiceAnnouncer = new VoiceAnnouncer(this);
		stepSensor = new StepSensorImpl(voiceAnnouncer, new StepSensorCallback(this));

		this.typeface = Typeface.createFromAsset(getAssets(), "OpenSans-Light.ttf");

		final Intent intent = getIntent();
		if (intent != null) {
			this.stepsOffset = intent.getIntExtra("steps", 0);
			this.timeOffset = intent.getLongExtra("time", 0);
			this.distanceOffset = intent.getDoubleExtra("distance", 0);
			this.calorieOffset = intent.getFloatExtra("calorie", 0);
		}
		// Saved state overrides the intent's offsets and also restores the raw totals and the
		// entity name used by the tracker below.
		if (savedInstanceState != null) {
			this.stepsOffset = savedInstanceState.getInt("lastStepsInit");
			this.timeOffset = savedInstanceState.getLong("lastTimeInit");
			this.distanceOffset = savedInstanceState.getDouble("distanceInit");
			this.calorieOffset = (float) savedInstanceState.getDouble("calorieInit");
			this.steps = savedInstanceState.getInt("lastSteps");
			this.time = savedInstanceState.getLong("lastTime");
			this.distance = savedInstanceState.getDouble("distance");
			this.calorie = (float) savedInstanceState.getDouble("calorie");
			this.entityName = savedInstanceState.getString("entityName");

			updateOnUiThread();
		}
		// The tracker must exist before trackStore, which is keyed by the tracker's entity name.
		tracker = new StepTracker(this, entityName);
		trackStore = new TrackStore(tracker.getEntityName()); // 轨迹记录

		final Button button = (Button) findViewById(R.id.buttonStop);
		button.setOnClickListener(new StopClickListener(this, button));

		final ImageButton buttonSound = (ImageButton) findViewById(R.id.soundButton);
		buttonSound.setOnClickListener(new SoundClickListener(this, buttonSound));

		final ImageButton buttonGPS = (ImageButton) findViewById(R.id.fiveButton);
		buttonGPS.setOnClickListener(new FiveClickListener(this));

		stepReceiver = new StepReceiverImpl(this);
		

		// 监听电话拨打与接听
		phoneStateReceiver = new PhoneStateReceiverImpl(this);
		IntentFilter phoneReceiver = new IntentFilter();
		// 添加接收拨打电话动作
		phoneReceiver.addAction("android.intent.action.PHONE_STATE");
		phoneReceiver.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
		// Registered on every create and unregistered unconditionally in onDestroy.
		registerReceiver(phoneStateReceiver, phoneReceiver);

		tracker.setStateListener(new TrackerStateListener(this));
		tracker.setErrorListener(new TrackerErrorListener(this));

		// init is called last, after both listeners are attached.
		tracker.init();
	}

	
	@Override
	protected void onDestroy() {

		// An active trace is stopped before the tracker is released.
		if (tracker.isTracing()) {
			tracker.stopTrace();
		}


		tracker.release();

		((MapView) findViewById(R.id.bmapView)).onDestroy();

		if (receiverRegistered){
			unregisterReceiver(stepReceiver);
		}
		unregisterReceiver(phoneStateReceiver);
		stepSensor.release();
		super.onDestroy();
	}
	@Override
	protected void onPause() {
		((MapView) findViewById(R.id.bmapView)).onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		((MapView) findViewById(R.id.bmapView)).onResume();
		super.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Calorie floats are stored as doubles and cast back in onCreate. The entity name is read
		// from the tracker, not the field, so a name the tracker chose is kept across recreation.
		super.onSaveInstanceState(outState);
		outState.putInt("lastStepsInit", this.stepsOffset);
		outState.putLong("lastTimeInit", this.timeOffset);
		outState.putDouble("distanceInit", this.distanceOffset);
		outState.putDouble("calorieInit", this.calorieOffset);
		outState.putInt("lastSteps", this.steps);
		outState.putLong("lastTime", this.time);
		outState.putDouble("distance", this.distance);
		outState.putDouble("calorie", this.calorie);
		outState.putString("entityName", tracker.getEntityName());
	}

}
