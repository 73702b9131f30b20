package mobi.ixvaren.app.pedometer.network;

import d.a.a.p;
import d.a.a.u;

import java.lang.ref.SoftReference;

import mobi.ixvaren.app.pedometer.utils.PedoUtils;
import mobi.ixvaren.app.pedometer.utils.ProgressListener;

/**
 * Error counterpart of SoftStringListener: sends code 0 with a readable message, or nothing if the
 * listener is null or collected.
 */
public class SoftErrorListener implements p.a_2 {
    private SoftReference<ProgressListener> listenerRef;

    public SoftErrorListener(ProgressListener listener) {
        if (listener != null) {
            listenerRef = new SoftReference<>(listener);
        }
    }

    @Override
    public void a(u volleyError) {
        if (listenerRef != null && listenerRef.get() != null) {
            listenerRef.get().onProgress(0, PedoUtils.getErrorMessage(volleyError));
        }
    }
}
