/*
 * Measures heart rate with the camera tool, using Fingertip.Lens registered through @Config so the
 * opened camera offers a torch. The test grants camera permission and opens the tabs screen, then
 * launches the measuring screen from the intent the tabs screen started. Fingertip feeds it
 * pulsing preview frames. The rate is then checked in the HealthTest table, the history list and
 * the chart, and finally deleted through the history tab's confirm dialog.
 */
package mobi.ixvaren.app.pedometer.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.github.mikephil.charting.charts.LineChart;

import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.sqlite.HealthTest;
import mobi.ixvaren.app.pedometer.testing.TestSupport;
import mobi.ixvaren.app.pedometer.ui.CameraHeartActivity;
import mobi.ixvaren.app.pedometer.ui.ToolMeasureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Heart rate from the fingertip on the camera, saved and shown in the history. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Fingertip.Lens.class)
public class CameraHeartTest {

    @Test
    public void pulsingFramesGiveTheRateWhichIsSavedAndListed() {
        // Granted before launch so the app can open the camera without a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        CameraHeartActivity tabs = TestSupport.launch(CameraHeartActivity.class, ToolScreens.openTool(R.string.tool_heart_camera)).get();
        ToolScreens.click(tabs, R.id.bt_heart_rate);
        // Robolectric only records the started intent, so the next screen is launched from it by
        // hand.
        ToolMeasureActivity measure = TestSupport.launch(ToolMeasureActivity.class, TestSupport.nextStarted(tabs)).get();
        ToolScreens.click(measure, R.id.bt_start);
        // lit() needs the preview running, the camera not released and the flash in torch mode, so
        // tapping start must do all three.
        assertTrue(Fingertip.lit());

        // 256 frames at 33 ms each are about 8.4 s, roughly 10 beats at 72 bpm. Fingertip stops
        // feeding as soon as lit() turns false.
        Fingertip.pulse(72, 2 * 128);
        assertFalse(Fingertip.lit());
        int rate = Integer.parseInt(((TextView) measure.findViewById(R.id.heartRate)).getText().toString());
        // A measured rate within 8 bpm of 72 passes, for example anything from 64 to 80.
        assertTrue("rate " + rate, Math.abs(rate - 72) <= 8);

        ToolScreens.click(measure, R.id.square_selector_background);
        assertTrue(measure.isFinishing());
        HealthTest saved = new Select().from(HealthTest.class).executeSingle();
        assertEquals(String.valueOf(rate), saved.value);
        RecyclerView history = tabs.findViewById(R.id.recycler_view);
        // The history shows the rate zero-padded to three digits, so 72 appears as "072". The row
        // is kept for the deletion below.
        View row = (View) ToolScreens.withText(history, String.format("%03d", rate)).getParent();
        LineChart chart = tabs.findViewById(R.id.chart);
        assertEquals(rate, chart.getData().getDataSetByIndex(0).getEntryForIndex(0).getY(), 0f);

        // Clicking requires a shown view, so the records tab is opened before its delete button is
        // tapped.
        ToolScreens.click(((ViewGroup) ((ViewGroup) tabs.findViewById(R.id.tabLayout)).getChildAt(0)).getChildAt(1)); // 测量记录
        ToolScreens.click(row.findViewById(R.id.btn_delete));
        ToolScreens.click(ShadowDialog.getLatestDialog().findViewById(R.id.okBtn));
        // After the confirm dialog, both the list row and the saved HealthTest row must be gone.
        assertFalse(row.isShown());
        assertEquals(0, new Select().from(HealthTest.class).count());
    }
}
