/*
 * Runnable that finishes the given activity when run, holding it only through a weak reference so
 * a queued task does not keep it from being collected; if it is already gone, run does nothing.
 */
package mobi.ixvaren.app.pedometer.utils;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * 让某个界面退出
 */
public class ActivityFinisher implements Runnable {

    protected WeakReference<Activity> activityRef;

    public ActivityFinisher(Activity activity) {
        activityRef = new WeakReference<Activity>(activity);
    }

    @Override
    public void run() {
        if (activityRef.get() != null) {
            activityRef.get().finish();
        }
    }
}
