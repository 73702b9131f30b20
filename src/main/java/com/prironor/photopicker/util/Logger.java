package com.prironor.photopicker.util;

import android.util.Log;

/**
 * Debug logging of the picker.
 */
public class Logger {
    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }
}
