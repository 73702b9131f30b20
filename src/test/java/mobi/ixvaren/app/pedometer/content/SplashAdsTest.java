package mobi.ixvaren.app.pedometer.content;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;

import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.ad.AdMaterialCache;
import mobi.ixvaren.app.pedometer.testing.TestSupport;
import mobi.ixvaren.app.pedometer.ui.MainActivity;
import mobi.ixvaren.app.pedometer.ui.SplashActivity;
import mobi.ixvaren.app.pedometer.ui.WbSplashActivity;
import mobi.ixvaren.app.pedometer.utils.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Splash screens go on to Main without an ad: neither the ad network nor the app's own ad server has one. */
@RunWith(RobolectricTestRunner.class)
public class SplashAdsTest {

    @Test
    public void splashScreensWithoutAnAdOpenMain() throws Exception {
        TestSupport.startServer();
        AppUtils.setIntPref("open_count", 2); // the ad network's splash shows from the second launch on
        SplashActivity gdt = TestSupport.launch(SplashActivity.class, new Intent()).get();
        TestSupport.waitUntil(gdt::isFinishing, 5000); // the network said "no ad"
        assertMain(gdt);

        WbSplashActivity own = TestSupport.launch(WbSplashActivity.class, new Intent()).get();
        assertMain(own); // no material yet: skipped, and the materials are fetched
        TestSupport.waitUntil(AdMaterialCache::isReady, 10000);

        WbSplashActivity next = TestSupport.launch(WbSplashActivity.class, new Intent()).get();
        assertNull(((ImageView) next.findViewById(R.id.splashImage)).getDrawable()); // the list held no material
        assertTrue(next.isFinishing()); // on to Main at once, not after five seconds
        assertMain(next);
    }

    private static void assertMain(Activity splash) {
        Intent started = TestSupport.nextStarted(splash);
        assertTrue(started != null && MainActivity.class.getName().equals(started.getComponent().getClassName()));
    }
}
