package mobi.ixvaren.app.pedometer.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.time.Duration;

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

/** J77: splash screens with no ad go on to Main, the ad run is reported and the app's own materials are cached. */
@RunWith(RobolectricTestRunner.class)
public class SplashAdsTest {

    @Test
    public void splashScreensWithoutAnAdOpenMainAndReportTheRun() throws Exception {
        TestSupport.startServer();
        AppUtils.setIntPref("open_count", 2); // the ad network's splash shows from the second launch on
        SplashActivity gdt = TestSupport.launch(SplashActivity.class, new Intent()).get();
        TestSupport.waitUntil(gdt::isFinishing, 5000); // the network said "no ad"
        assertMain(gdt);

        WbSplashActivity own = TestSupport.launch(WbSplashActivity.class, new Intent()).get();
        assertMain(own); // no material yet: skipped, reported, and the materials are fetched
        TestSupport.waitUntil(() -> "wb".equals(AppUtils.getStringPref("adlist", null)), 10000); // the report's answer
        assertEquals(1, AppUtils.getIntPref("adposition", 0));
        TestSupport.waitUntil(() -> AdMaterialCache.isReady()
                && new File(AdMaterialCache.getDirectory() + "wb_ad_1.png").length() > 0, 10000);

        WbSplashActivity next = TestSupport.launch(WbSplashActivity.class, new Intent()).get();
        assertEquals(View.VISIBLE, next.findViewById(R.id.adTag).getVisibility()); // the cached material is shown
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)); // its five seconds are up
        assertTrue(next.isFinishing());
        assertMain(next);
    }

    private static void assertMain(Activity splash) {
        Intent started = TestSupport.nextStarted(splash);
        assertTrue(started != null && MainActivity.class.getName().equals(started.getComponent().getClassName()));
    }
}
