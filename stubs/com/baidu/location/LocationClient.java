package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Baidu Location SDK's LocationClient (the SDK is not served here), built on
 * Android's LocationManager. start() requests fixes from the GPS provider (when the option opens
 * the GPS) and the network provider, every scanSpan ms; a scan span below 1000 ms means a single
 * fix, after which no more updates are requested until the next start(). Each fix is handed to
 * the registered listeners on the main thread as a {@link BDLocation} (locType 61 for GPS, 161
 * for network). While GPS fixes keep arriving, network fixes are dropped, as Baidu's high-accuracy
 * mode prefers the GPS. When the option asks for the address, it is looked up with
 * android.location.Geocoder before delivery. Coordinates are passed on as the provider gives them
 * (WGS-84): no conversion to bd09ll or gcj02 is done, whatever setCoorType says.
 */
public class LocationClient {
    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;
    /** Bumped on every start and stop, so fixes still in flight from an earlier run are dropped. */
    private int generation;
    private boolean singleFixDelivered;
    private long lastGpsFixAt = -1;

    private final LocationListener providerListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            onFix(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public LocationClient(Context context) {
        Context app = context.getApplicationContext();
        this.context = app != null ? app : context;
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option != null ? option : new LocationClientOption();
        if (started) {
            removeUpdates();
            requestUpdates();
        }
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        generation++;
        singleFixDelivered = false;
        lastGpsFixAt = -1;
        requestUpdates();
    }

    public void stop() {
        if (!started) {
            return;
        }
        started = false;
        generation++;
        removeUpdates();
    }

    public boolean isStarted() {
        return started;
    }

    private boolean singleFix() {
        return option.scanSpan < 1000;
    }

    private LocationManager locationManager() {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    private void requestUpdates() {
        LocationManager lm = locationManager();
        if (lm == null) {
            return;
        }
        List<String> providers = new ArrayList<>();
        if (option.openGps) {
            providers.add(LocationManager.GPS_PROVIDER);
        }
        providers.add(LocationManager.NETWORK_PROVIDER);
        List<String> available = lm.getAllProviders();
        long minTime = singleFix() ? 0 : option.scanSpan;
        for (String provider : providers) {
            if (available != null && !available.contains(provider)) {
                continue;
            }
            try {
                lm.requestLocationUpdates(provider, minTime, 0f, providerListener, Looper.getMainLooper());
            } catch (SecurityException | IllegalArgumentException e) {
                // No permission or no such provider: that source gives no fixes.
            }
        }
    }

    private void removeUpdates() {
        LocationManager lm = locationManager();
        if (lm != null) {
            try {
                lm.removeUpdates(providerListener);
            } catch (SecurityException e) {
                // nothing was registered
            }
        }
    }

    private void onFix(Location location) {
        if (!started || location == null) {
            return;
        }
        boolean gps = LocationManager.GPS_PROVIDER.equals(location.getProvider());
        long now = SystemClock.elapsedRealtime();
        if (gps) {
            lastGpsFixAt = now;
        } else if (lastGpsFixAt >= 0 && now - lastGpsFixAt <= 2L * Math.max(option.scanSpan, 1000)) {
            return;
        }
        if (singleFix()) {
            if (singleFixDelivered) {
                return;
            }
            singleFixDelivered = true;
            removeUpdates();
        }

        final BDLocation bd = new BDLocation();
        bd.latitude = location.getLatitude();
        bd.longitude = location.getLongitude();
        bd.radius = location.getAccuracy();
        bd.locType = gps ? BDLocation.TYPE_GPS : BDLocation.TYPE_NETWORK;

        final int gen = generation;
        if (!option.needAddress || !Geocoder.isPresent()) {
            deliver(bd, gen);
            return;
        }
        Geocoder geocoder = new Geocoder(context, Locale.getDefault());
        if (Build.VERSION.SDK_INT >= 33) {
            geocoder.getFromLocation(bd.latitude, bd.longitude, 1, new Geocoder.GeocodeListener() {
                @Override
                public void onGeocode(List<Address> addresses) {
                    fillAddress(bd, addresses);
                    deliverOnMain(bd, gen);
                }

                @Override
                public void onError(String errorMessage) {
                    deliverOnMain(bd, gen);
                }
            });
        } else {
            try {
                fillAddress(bd, geocoder.getFromLocation(bd.latitude, bd.longitude, 1));
            } catch (Exception e) {
                // no address for this fix
            }
            deliver(bd, gen);
        }
    }

    private static void fillAddress(BDLocation bd, List<Address> addresses) {
        if (addresses == null || addresses.isEmpty()) {
            return;
        }
        Address a = addresses.get(0);
        bd.country = a.getCountryName();
        bd.province = a.getAdminArea();
        bd.city = a.getLocality() != null ? a.getLocality() : a.getSubAdminArea();
        bd.cityCode = CityCodes.codeFor(bd.city);
        bd.district = a.getSubLocality();
        bd.street = a.getThoroughfare();
    }

    private void deliverOnMain(final BDLocation bd, final int gen) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            deliver(bd, gen);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    deliver(bd, gen);
                }
            });
        }
    }

    private void deliver(BDLocation bd, int gen) {
        if (!started || gen != generation) {
            return;
        }
        for (BDLocationListener listener : listeners) {
            listener.onReceiveLocation(bd);
        }
    }
}
