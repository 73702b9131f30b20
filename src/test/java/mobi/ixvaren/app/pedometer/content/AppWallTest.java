/*
 * Drives the wall against the stub server: it waits for the list to load, taps the expected row
 * and checks that the started intent targets WallDetailActivity. It then launches the detail
 * screen from that intent and checks that the download button starts an ACTION_VIEW intent
 * carrying DOWN_URL.
 */
package mobi.ixvaren.app.pedometer.content;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.TextView;

import mobi.ixvaren.app.pedometer.PedoApp;
import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.testing.TestSupport;
import mobi.ixvaren.app.pedometer.ui.WallActivity;
import mobi.ixvaren.app.pedometer.ui.WallDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app wall lists the recommended apps; one is shown and its download link opened. */
@RunWith(RobolectricTestRunner.class)
public class AppWallTest {
    private static final String DOWN_URL = "http://a.app.qq.com/o/simple.jsp?pkgname=mobi.ixvaren.app.pedometer";

    @Test
    public void wallListsAppsAndOpensOnesDownloadPage() throws Exception {
        TestSupport.startServer();
        TestSupport.prepareDevice();
        PedoApp.getInstance().initFresco(); // done by MainActivity, whose drawer opens the wall
        WallActivity wall = TestSupport.launch(WallActivity.class, new Intent()).get();
        ViewGroup list = wall.findViewById(R.id.weList);
        // Rows arrive from the server asynchronously, so waitUntil polls the title views for up to
        // 10000 ms before the row is looked up.
        TestSupport.waitUntil(() -> Content.texts(list, R.id.title).contains("微计步"), 10000);

        TestSupport.tap(Content.row(list, R.id.title, "微计步"));
        Intent detail = TestSupport.nextStarted(wall);
        assertEquals(WallDetailActivity.class.getName(), detail.getComponent().getClassName());
        // Robolectric records started intents without launching them, so the detail screen is
        // built by hand from the recorded intent.
        WallDetailActivity shown = TestSupport.launch(WallDetailActivity.class, detail).get();
        assertEquals("微计步", ((TextView) shown.findViewById(R.id.title)).getText().toString());

        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(DOWN_URL));
        // Registers an activity that resolves this exact view intent, so the package manager
        // reports a handler for the link, as it would on a device with a browser installed.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "com.example.browser.Browser";
        shadowOf(shown.getPackageManager()).addResolveInfoForIntent(view, browser);
        TestSupport.tap(shown.findViewById(R.id.download));
        // nextStarted returns the recorded intent, so the test checks the link without any browser
        // running.
        assertEquals(DOWN_URL, TestSupport.nextStarted(shown).getDataString());
    }
}
