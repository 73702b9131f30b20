package com.baidu.mapapi.search.district;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the Baidu Map SDK's DistrictSearch (the SDK is not served here): looks the city
 * (and district) name up with android.location.Geocoder (using the application context, since the
 * stand-ins need no SDK initialisation) and reports the place found as the centre. The answer
 * always comes to the listener on the main thread; when the geocoder is missing or finds nothing,
 * the result's centerPt is null. No datum conversion is done.
 */
public class DistrictSearch {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnGetDistricSearchResultListener listener;

    private DistrictSearch() {
    }

    public static DistrictSearch newInstance() {
        return new DistrictSearch();
    }

    public void setOnDistrictSearchListener(OnGetDistricSearchResultListener listener) {
        this.listener = listener;
    }

    /** Starts the lookup; false when the option has no city name. */
    public boolean searchDistrict(DistrictSearchOption option) {
        if (option == null || option.cityName == null || option.cityName.isEmpty()) {
            return false;
        }
        String query = option.cityName
                + (option.districtName != null && !option.districtName.isEmpty() ? " " + option.districtName : "");
        Context context = applicationContext();
        if (context == null || !Geocoder.isPresent()) {
            answer(null);
            return true;
        }
        Geocoder geocoder = new Geocoder(context, Locale.getDefault());
        if (Build.VERSION.SDK_INT >= 33) {
            geocoder.getFromLocationName(query, 1, new Geocoder.GeocodeListener() {
                @Override
                public void onGeocode(List<Address> addresses) {
                    answer(addresses);
                }

                @Override
                public void onError(String errorMessage) {
                    answer(null);
                }
            });
        } else {
            List<Address> addresses = null;
            try {
                addresses = geocoder.getFromLocationName(query, 1);
            } catch (Exception e) {
                // no result
            }
            answer(addresses);
        }
        return true;
    }

    private void answer(List<Address> addresses) {
        final DistrictResult result = new DistrictResult();
        if (addresses != null && !addresses.isEmpty()) {
            Address a = addresses.get(0);
            if (a.hasLatitude() && a.hasLongitude()) {
                result.centerPt = new com.baidu.mapapi.model.LatLng(a.getLatitude(), a.getLongitude());
            }
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetDistrictResult(result);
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
