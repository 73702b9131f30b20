package mobi.ixvaren.app.adlibgdt;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qq.e.comm.util.AdError;

/**
 * Stand-in for the app's GDT ad module (mobi.ixvaren.app.adlibgdt, not in the first commit):
 * loads GDT native express ads for one placement. No ad network is reachable here, so every load
 * ends with the listener's onNoAD (GDT's no-ad code 5004) on the main looper. destroyAds() drops
 * the loads that have not ended yet, and later loads report nothing.
 */
public class NativeExpressAdLoader {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean destroyed;

    public NativeExpressAdLoader(Context context, String appId, String posId) {
    }

    public void loadAds(int count, final NativeExpressAdListenerAdapter listener) {
        if (destroyed) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onNoAD(new AdError(5004, "no ad: the GDT ad network is not available"));
            }
        });
    }

    public void destroyAds() {
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
    }
}
