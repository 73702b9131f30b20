/*
 * Volley success callback that passes the response string to a softly referenced ProgressListener
 * with code 1. A null or cleared listener means nothing is reported.
 */
package mobi.ixvaren.app.pedometer.network;

import com.android.volley.Response;

import java.lang.ref.SoftReference;

import mobi.ixvaren.app.pedometer.utils.ProgressListener;

public class SoftStringListener implements Response.Listener<String> {
    private SoftReference<ProgressListener> listenerRef;

    public SoftStringListener(ProgressListener listener) {
        // A null listener leaves listenerRef null, which onResponse checks before using it.
        if (listener != null) {
            listenerRef = new SoftReference<>(listener);
        }
    }

    @Override
    public void onResponse(String s) {
        if (listenerRef != null && listenerRef.get() != null) {
            listenerRef.get().onProgress(1, s);
        }
    }
}
