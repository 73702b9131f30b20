package com.qq.e.ads.splash;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.qq.e.comm.util.AdError;

/**
 * Stand-in for the GDT ad SDK's SplashAD (the SDK is not served here, and no ad network is
 * reachable): creating it starts the fetch, which ends with no ad; the listener's onNoAD is
 * called on the main looper with GDT's no-ad code 5004, and nothing is put into the container.
 */
public class SplashAD {

    public SplashAD(Activity activity, ViewGroup container, String appId, String posId,
                    final SplashADListener listener, int fetchDelay) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onNoAD(new AdError(5004, "no ad: the GDT ad network is not available"));
            }
        });
    }
}
