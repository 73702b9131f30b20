package mobi.ixvaren.app.pedometer.mainscreen;

import static org.junit.Assert.assertEquals;

import android.hardware.Sensor;
import android.view.View;
import android.widget.TextView;

import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.beans.extra.SettingExtraData;
import mobi.ixvaren.app.pedometer.sqlite.Setting;
import mobi.ixvaren.app.pedometer.ui.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The barometer's readings give the altitude on Main once "show altitude" is set. */
@RunWith(RobolectricTestRunner.class)
public class AltitudeTest {

    @After
    public void closeScreens() {
        MainScreen.close();
    }

    @Test
    public void pressureGivesTheAltitudeWhenItIsEnabled() {
        Sensor barometer = MainScreen.addSensor(Sensor.TYPE_PRESSURE);
        MainActivity main = MainScreen.open();
        TextView altitude = main.findViewById(R.id.txtAltitudeValue);
        assertEquals(View.INVISIBLE, altitude.getVisibility());

        // As the settings page's "show altitude" switch saves it, then back on Main.
        Setting setting = Setting.getInstance(true);
        SettingExtraData extra = setting.getExtraData2();
        extra.setShowPressure(true);
        setting.extraData = extra.toJson();
        Setting.save(setting);
        MainScreen.returnToMain();
        assertEquals(View.VISIBLE, altitude.getVisibility());

        // Two readings are averaged; 1000 hPa is about 111 m above sea level.
        MainScreen.feed(barometer, 1000f, 1000f);
        assertEquals("111", altitude.getText().toString());
    }
}
