package mobi.ixvaren.app.adlibgdt;

import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;

import java.util.List;

/**
 * Stand-in for the app's GDT ad module (mobi.ixvaren.app.adlibgdt, not in the first commit): the
 * outcome of {@link NativeExpressAdLoader#loadAds}, with empty defaults so callers override only
 * what they need.
 */
public class NativeExpressAdListenerAdapter {

    public void onADLoaded(List<NativeExpressADView> adViews) {
    }

    public void onNoAD(AdError adError) {
    }
}
