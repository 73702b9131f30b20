/*
 * Pushes the signed-in user's lifetime totals and today's counts to the sync endpoint once a
 * minute while started. A Timer thread posts message 101 to a Handler, so syncToday runs on the
 * looper of the thread that built this controller. start() and stop() use the running flag so that
 * repeated calls do nothing.
 */
package mobi.ixvaren.app.pedometer.ui.controllers;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.ArrayMap;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import mobi.ixvaren.app.pedometer.beans.SummaryQueryRetObject;
import mobi.ixvaren.app.pedometer.sqlite.DailyLog;
import mobi.ixvaren.app.pedometer.utils.AppUtils;
import mobi.ixvaren.app.pedometer.utils.PedoUtils;
import mobi.ixvaren.app.pedometer.utils.ProgressListener;

public class SyncController {
	private Timer timer;
	private boolean running = false;
	private Context context;
	private TimerTask syncTask;
	/**
	 * The no-argument Handler binds to the constructing thread's Looper, so that thread must have
	 * one.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 101:
					try {
						// Errors are swallowed so one failed sync cannot break the looper thread;
						// the next tick tries again.
						syncToday(null);
					} catch (Exception ignored) {
					}
					break;
			}
			super.handleMessage(msg);
		}
	};

	public SyncController(Context context) {
		this.context = context;
	}

	private void scheduleTask() {
		stop();
		// A cancelled TimerTask cannot be scheduled again, so each start builds a new one.
		syncTask = new TimerTask() {
			@Override
			public void run() {
				Message message = new Message();
				message.what = 101;
				handler.sendMessage(message);
			}
		};

	}

	public void start() {
		if (!running) {
			scheduleTask();
			timer = new Timer();
			// The first sync comes 60 s after start(), then every 60 s; a fresh Timer is needed
			// because a cancelled one rejects new tasks.
			timer.schedule(syncTask, 60000L, 60000L);
			running = true;
		}
	}

	public void stop() {
		if (syncTask != null && running) {
			syncTask.cancel();
			timer.cancel();
			timer = null;
			running = false;
		}
	}

	public void syncToday(ProgressListener listener) {
		Map<String, String> map = new ArrayMap<>();
		String openId = AppUtils.getStringPref("qq_open_id", "notlogon");
		// Without a stored QQ open id (the "notlogon" default) nothing is sent.
		if (!"notlogon".equals(openId)) {
			map.put("open_id", openId);

			SummaryQueryRetObject obj = PedoUtils.querySummaryTotal();
			map.put("totalSteps", "" + obj.getSteps());
			map.put("totalDistance", "" + obj.getDistance());
			map.put("totalCalorie", "" + obj.getCalorie());

			DailyLog todayLog = PedoUtils.getOrCreateTodayLog();
			// If there is no log for today, only the total fields are posted.
			if (todayLog != null) {
				map.put("todaySteps", "" + todayLog.steps);
				map.put("todayDistance", "" + todayLog.distance);
				map.put("todayCalorie", "" + todayLog.calorie);
			}

			PedoUtils.postRequest(context, "http://api.server.example:10080/wb/sync/today", map, "", listener);
		}
	}
}
