package mobi.ixvaren.app.adlibgdt;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.qq.e.comm.util.AdError;

/**
 * Stand-in for the app's GDT ad module (mobi.ixvaren.app.adlibgdt, not in the first commit):
 * the base of a GDT banner shown in a container. No ad network is reachable here, so the load
 * ends with onNoAD (GDT's no-ad code 5004) on the main looper, which hides the container;
 * subclasses hear the callbacks by overriding them and calling super. destroy() drops a load
 * that has not ended yet.
 */
public class BannerAdController {
    private final ViewGroup container;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable noAdReport = new Runnable() {
        @Override
        public void run() {
            onNoAD(new AdError(5004, "no ad: the GDT ad network is not available"));
        }
    };

    public BannerAdController(Activity activity, ViewGroup container, String placementId, String appId,
                              boolean darkMode) {
        this.container = container;
        handler.post(noAdReport);
    }

    public void destroy() {
        handler.removeCallbacks(noAdReport);
        if (container != null) {
            container.removeAllViews();
        }
    }

    public void onNoAD(AdError adError) {
        hideContainer();
    }

    public void onADReceive() {
    }

    public void onADExposure() {
    }

    public void onADClosed() {
        hideContainer();
    }

    public void onADClicked() {
    }

    private void hideContainer() {
        if (container != null) {
            container.removeAllViews();
            container.setVisibility(View.GONE);
        }
    }
}
