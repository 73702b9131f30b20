package com.baidu.mapapi.map.offline;

import android.os.Handler;
import android.os.Looper;

import com.baidu.location.CityCodes;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the Baidu Map SDK's MKOfflineMap (the SDK is not served here). There is no map
 * data to fetch: the catalog (getOfflineCityList) is the cities the location stand-in has seen in
 * this process, under the codes {@link CityCodes} gives them, and a "download" started with
 * start(cityId) advances 25 % every half second on the main thread, reporting each step to the
 * listener as onGetOfflineMapState(0, cityId), until it reaches 100 % or is paused. The download
 * states are shared by all instances for the life of the process; each instance reports the
 * downloads it started until it is destroyed.
 */
public class MKOfflineMap {
    private static final int TYPE_DOWNLOAD_UPDATE = 0;
    private static final int STEP_PERCENT = 25;
    private static final long STEP_DELAY_MS = 500;

    private static final Map<Integer, MKOLUpdateElement> DOWNLOADS = new LinkedHashMap<>();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<Integer, Runnable> running = new LinkedHashMap<>();
    private MKOfflineMapListener listener;

    public MKOfflineMap() {
    }

    public boolean init(MKOfflineMapListener listener) {
        this.listener = listener;
        return true;
    }

    public void destroy() {
        mainHandler.removeCallbacksAndMessages(null);
        running.clear();
        listener = null;
    }

    public ArrayList<MKOLSearchRecord> getOfflineCityList() {
        ArrayList<MKOLSearchRecord> list = new ArrayList<>();
        for (Integer code : CityCodes.knownCities().keySet()) {
            MKOLSearchRecord r = new MKOLSearchRecord();
            r.cityID = code;
            r.dataSize = 0;
            list.add(r);
        }
        return list;
    }

    /** Download states of every city ever started, or null when there is none. */
    public ArrayList<MKOLUpdateElement> getAllUpdateInfo() {
        synchronized (DOWNLOADS) {
            return DOWNLOADS.isEmpty() ? null : new ArrayList<>(DOWNLOADS.values());
        }
    }

    /** Download state of the city, or null if it was never started. */
    public MKOLUpdateElement getUpdateInfo(int cityId) {
        synchronized (DOWNLOADS) {
            return DOWNLOADS.get(cityId);
        }
    }

    /** Starts or resumes the city's download; false for a city not in the catalog. */
    public boolean start(final int cityId) {
        String name = CityCodes.knownCities().get(cityId);
        if (name == null) {
            return false;
        }
        synchronized (DOWNLOADS) {
            if (!DOWNLOADS.containsKey(cityId)) {
                MKOLUpdateElement e = new MKOLUpdateElement();
                e.cityID = cityId;
                e.cityName = name;
                e.ratio = 0;
                e.serversize = 0;
                DOWNLOADS.put(cityId, e);
            }
        }
        if (running.containsKey(cityId)) {
            return true;
        }
        Runnable step = new Runnable() {
            @Override
            public void run() {
                MKOLUpdateElement e;
                synchronized (DOWNLOADS) {
                    e = DOWNLOADS.get(cityId);
                    if (e != null) {
                        e.ratio = Math.min(100, e.ratio + STEP_PERCENT);
                    }
                }
                boolean done = e == null || e.ratio >= 100;
                if (done) {
                    running.remove(cityId);
                } else {
                    mainHandler.postDelayed(this, STEP_DELAY_MS);
                }
                if (e != null && listener != null) {
                    listener.onGetOfflineMapState(TYPE_DOWNLOAD_UPDATE, cityId);
                }
            }
        };
        running.put(cityId, step);
        mainHandler.postDelayed(step, STEP_DELAY_MS);
        return true;
    }

    /** Stops the city's download where it is; false if it was not running here. */
    public boolean pause(int cityId) {
        Runnable step = running.remove(cityId);
        if (step == null) {
            return false;
        }
        mainHandler.removeCallbacks(step);
        return true;
    }
}
