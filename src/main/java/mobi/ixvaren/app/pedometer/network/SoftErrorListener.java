/*
 * Volley error callback that passes a failure to a softly referenced ProgressListener as code 0,
 * with the message from PedoUtils.getErrorMessage. If the listener was null or has been cleared,
 * the error is dropped.
 */
package mobi.ixvaren.app.pedometer.network;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.lang.ref.SoftReference;

import mobi.ixvaren.app.pedometer.utils.PedoUtils;
import mobi.ixvaren.app.pedometer.utils.ProgressListener;

public class SoftErrorListener implements Response.ErrorListener {
    private SoftReference<ProgressListener> listenerRef;

    public SoftErrorListener(ProgressListener listener) {
        // A null listener leaves listenerRef null, which onErrorResponse checks before using it.
        if (listener != null) {
            listenerRef = new SoftReference<>(listener);
        }
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        if (listenerRef != null && listenerRef.get() != null) {
            listenerRef.get().onProgress(0, PedoUtils.getErrorMessage(volleyError));
        }
    }
}
