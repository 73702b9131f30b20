package com.baidu.mapapi.search.geocode;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the Baidu Map SDK's GeoCoder (the SDK is not served here): reverse geocoding with
 * android.location.Geocoder (using the application context, since the stand-ins need no SDK
 * initialisation). The answer always comes to the listener on the main thread; when the geocoder
 * is missing or finds nothing, the result's getAddressDetail() is null. Coordinates are passed as
 * they are, with no datum conversion.
 */
public class GeoCoder {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnGetGeoCoderResultListener listener;

    private GeoCoder() {
    }

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    /** Drops the listener: no answer is given after this. */
    public void destroy() {
        listener = null;
    }

    /** Starts the lookup; false when the option has no location. */
    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        if (option == null || option.location == null) {
            return false;
        }
        final LatLng point = option.location;
        Context context = applicationContext();
        if (context == null || !Geocoder.isPresent()) {
            answer(null, point);
            return true;
        }
        Geocoder geocoder = new Geocoder(context, Locale.getDefault());
        if (Build.VERSION.SDK_INT >= 33) {
            geocoder.getFromLocation(point.latitude, point.longitude, 1, new Geocoder.GeocodeListener() {
                @Override
                public void onGeocode(List<Address> addresses) {
                    answer(addresses, point);
                }

                @Override
                public void onError(String errorMessage) {
                    answer(null, point);
                }
            });
        } else {
            List<Address> addresses = null;
            try {
                addresses = geocoder.getFromLocation(point.latitude, point.longitude, 1);
            } catch (Exception e) {
                // no result
            }
            answer(addresses, point);
        }
        return true;
    }

    private void answer(List<Address> addresses, LatLng point) {
        ReverseGeoCodeResult.AddressComponent detail = null;
        LatLng location = point;
        if (addresses != null && !addresses.isEmpty()) {
            Address a = addresses.get(0);
            detail = new ReverseGeoCodeResult.AddressComponent();
            detail.city = a.getLocality() != null ? a.getLocality() : a.getSubAdminArea();
            if (a.hasLatitude() && a.hasLongitude()) {
                location = new LatLng(a.getLatitude(), a.getLongitude());
            }
        }
        final ReverseGeoCodeResult result = new ReverseGeoCodeResult(detail, location);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetReverseGeoCodeResult(result);
                }
            }
        });
    }

    /** The running application, found without SDK initialisation; null if there is none. */
    private static Context applicationContext() {
        try {
            Object app = Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            return (Context) app;
        } catch (Exception e) {
            return null;
        }
    }
}
