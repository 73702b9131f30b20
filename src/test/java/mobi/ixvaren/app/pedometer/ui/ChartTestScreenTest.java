package mobi.ixvaren.app.pedometer.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineData;

import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.services.PedoService;
import mobi.ixvaren.app.pedometer.testing.TestSupport;
import mobi.ixvaren.app.pedometer.utils.PedoUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/** TestActivity, the chart test screen: PedoManager's accelerometer samples on its X/Y/Z charts, its steps in the text. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "mobi.ixvaren.app.pedometer.core")
public class ChartTestScreenTest {

    @Test
    public void accelerometerSamplesArePlottedAndTheStepsShown() {
        TestSupport.forgetEarlierTests();
        // The instrumented core package reads Robolectric's clock; set it to the wall clock.
        ShadowSystemClock.advanceBy(Duration.ofMillis(System.currentTimeMillis() - SystemClock.uptimeMillis()));
        Context app = RuntimeEnvironment.getApplication();
        ShadowSensorManager sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        sensors.addSensor(accelerometer);
        ServiceController<PedoService> service = Robolectric.buildService(PedoService.class,
                new Intent(app, PedoService.class)).create().startCommand(0, 1);
        TestActivity screen = TestSupport.launch(TestActivity.class, new Intent()).get();

        // 6 s of walking: z swings by 3 twice a second, x and y stay put.
        for (int i = 0; i < 150; i++) {
            float z = (float) (9.81 + 3 * Math.sin(2 * Math.PI * 2 * i * 0.04));
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{1f, 2f, z})
                    .setTimestamp(SystemClock.elapsedRealtimeNanos()).build(), accelerometer);
            ShadowSystemClock.advanceBy(Duration.ofMillis(40));
        }

        TextView steps = screen.findViewById(R.id.textStepxxx);
        TestSupport.waitUntil(() -> steps.getText().length() > 0, 10000);
        assertEquals(String.valueOf(PedoUtils.getTodayLog().steps), steps.getText().toString());
        LineData x = ((LineChart) screen.findViewById(R.id.chartTest1)).getData();
        LineData y = ((LineChart) screen.findViewById(R.id.chartTest2)).getData();
        assertEquals(150, x.getEntryCount());
        assertEquals(150, ((LineChart) screen.findViewById(R.id.chartTest3)).getData().getEntryCount());
        // PedoManager plots the average of the last five samples.
        assertEquals(1f, x.getDataSetByIndex(0).getEntryForIndex(149).getY(), 1e-5);
        assertEquals(2f, y.getDataSetByIndex(0).getEntryForIndex(149).getY(), 1e-5);
        service.destroy();
    }
}
