package mobi.ixvaren.app.pedometer.data;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.hardware.Sensor;
import android.os.Looper;
import android.widget.TextView;

import com.activeandroid.query.Select;

import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.services.PedoService;
import mobi.ixvaren.app.pedometer.sqlite.SportLog;
import mobi.ixvaren.app.pedometer.testing.TestSupport;
import mobi.ixvaren.app.pedometer.ui.RopeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

/** A rope-skipping session in PedoService's SportsManager, started and paused from RopeActivity. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "mobi.ixvaren.app.pedometer.core")
public class SportsSessionTest {

    @Test
    public void ropeSessionCountsJumpsCaloriesAndTimeAndSavesItsLog() {
        Application app = RuntimeEnvironment.getApplication();
        TestSupport.forgetEarlierTests();
        Phone.setClockToNow();
        Sensor accelerometer = Phone.addSensor(Sensor.TYPE_ACCELEROMETER);
        ServiceController<PedoService> service = Phone.startService(new Intent());
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PedoService.class),
                service.get().onBind(new Intent()));
        ActivityController<RopeActivity> controller = TestSupport.launch(RopeActivity.class, new Intent());
        RopeActivity rope = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        TextView button = rope.findViewById(R.id.ropeStartBtn);

        TestSupport.click(button);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(rope.getString(R.string.rope_pause), button.getText().toString());
        Phone.walk(accelerometer, 20);
        assertEquals("40 次", ((TextView) rope.findViewById(R.id.ropeCount)).getText().toString());
        assertEquals("00:19", ((TextView) rope.findViewById(R.id.ropeTime)).getText().toString());

        TestSupport.click(button);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(rope.getString(R.string.rope_start), button.getText().toString());
        SportLog log = new Select().from(SportLog.class).executeSingle();
        assertEquals(40, log.beats);
        assertEquals(19500, log.activedTime, 100);
        assertEquals(3.02, log.calorie, 0.01);
        assertEquals("3.0 千卡", ((TextView) rope.findViewById(R.id.ropeCalorie)).getText().toString());
        // the pedometer was paused for the session and counted none of it
        assertEquals(0, Phone.today().steps);
        controller.destroy();
        service.destroy();
    }
}
