package mobi.ixvaren.app.pedometer.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.TextView;

import com.activeandroid.query.Select;

import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.sqlite.HealthTest;
import mobi.ixvaren.app.pedometer.testing.TestSupport;
import mobi.ixvaren.app.pedometer.ui.ToolActivity;
import mobi.ixvaren.app.pedometer.ui.ToolMeasureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The other version's tool screen (ToolActivity), which no screen starts, so it
 * is started directly. Its measurements time 30 s by the wall clock, so the fragments are
 * instrumented to read Robolectric's clock.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Fingertip.Lens.class, instrumentedPackages = "mobi.ixvaren.app.pedometer.ui.fragments.tool")
public class ToolScreenTest {

    @Test
    public void bloodOxygenComesFromThirtySecondsOfFramesAndIsSaved() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ToolActivity tool = TestSupport.launch(ToolActivity.class, new Intent()).get();
        ToolScreens.click(tool, R.id.heartRateBtn);
        assertEquals(0, TestSupport.nextStarted(tool).getIntExtra("type", -1));
        ToolScreens.click(tool, R.id.bloodOxgenBtn);
        Intent bloodO2 = TestSupport.nextStarted(tool);
        assertEquals(ToolMeasureActivity.class.getName(), bloodO2.getComponent().getClassName());
        ToolMeasureActivity measure = TestSupport.launch(ToolMeasureActivity.class, bloodO2).get();

        Fingertip.surfaceUp(measure.findViewById(R.id.preview));
        Fingertip.pulse(72, 30);
        ToolScreens.click(measure, R.id.button);
        Fingertip.pulse(72, 31000 / Fingertip.FRAME_MILLIS);
        int o2 = Integer.parseInt(((TextView) measure.findViewById(R.id.beats)).getText().toString());
        // 100 - 5 * (pulse / red) / (pulse / blue)
        assertTrue("SpO2 " + o2, o2 >= 95 && o2 <= 99);

        ToolScreens.click(measure, R.id.saveBtn);
        HealthTest saved = new Select().from(HealthTest.class).executeSingle();
        assertEquals("1 " + o2, saved.testType + " " + saved.value);
    }
}
