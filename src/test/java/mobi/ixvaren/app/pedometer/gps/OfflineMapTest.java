/*
 * Gives one GPS fix in a city that the shadowed geocoder resolves, accepts the download offer, and
 * follows the progress from 25 to 100. The panel's own bar and the dialog opened by tapping the
 * panel must show the same step. At the end the dialog is closed and the panel hidden.
 */
package mobi.ixvaren.app.pedometer.gps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;

import java.time.Duration;

import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.controls.WbProgressBar;
import mobi.ixvaren.app.pedometer.ui.GpsActivity;
import mobi.ixvaren.app.pedometer.testing.CityGeocoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** Once the walk's city is known, its offline map is offered, downloaded and shown going. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CityGeocoder.class)
public class OfflineMapTest {

    @Test
    public void cityMapDownloadReportsItsProgress() throws Exception {
        Outdoor.startPedometer();
        GpsActivity gps = Outdoor.open(0);
        Outdoor.fix(30.27, 120.13);
        View panel = gps.findViewById(R.id.panel_offline_map);
        WbProgressBar bar = gps.findViewById(R.id.progress_offline_map);
        assertEquals(View.VISIBLE, panel.getVisibility());

        // The offer is the latest alert dialog after the fix; accepting it starts the download
        // that the looper time below advances.
        AlertDialog offer = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        Outdoor.tap(offer.findViewById(R.id.okBtn));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // After 500 ms of looper time the bar is at 25; 1500 ms more brings it to 100, closes the
        // dialog and hides the panel.
        assertEquals(25f, bar.getCurrentStep(), 0f);
        Outdoor.tap(panel);
        AlertDialog progress = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(25f, ((WbProgressBar) progress.findViewById(R.id.progress_bar)).getCurrentStep(), 0f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertFalse(progress.isShowing());
        assertEquals(100f, bar.getCurrentStep(), 0f);
        assertEquals(View.GONE, panel.getVisibility());
    }
}
