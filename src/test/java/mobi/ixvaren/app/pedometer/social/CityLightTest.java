/*
 * Checks that Main's light-up button, tapped before any log-in, leads through a QQ log-in to the
 * city-light map. That map lights the city of the phone's location and marks the cities other
 * users lit. First, another user and their lit city are seeded on the server, and a GPS fix is
 * simulated, so the app has a position to light. The CityGeocoder shadow turns coordinates into
 * city names. The map checks idle the main looper inside each poll, so marker updates posted to it
 * can run.
 */
package mobi.ixvaren.app.pedometer.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import com.tencent.tauth.Tencent;

import java.util.Set;

import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.testing.TestSupport;
import mobi.ixvaren.app.pedometer.ui.CityLightActivity;
import mobi.ixvaren.app.pedometer.ui.MainActivity;
import mobi.ixvaren.app.pedometer.ui.SocialLoginActivity;
import mobi.ixvaren.app.pedometer.testing.CityGeocoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Main's light-up button asks for a QQ log-in, then maps the lit cities and lights the user's own. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CityGeocoder.class)
public class CityLightTest {

    @Test
    public void loggingInFromTheLightButtonMapsTheLitCitiesAndLightsMine() throws Exception {
        Social.startServer();
        // A second user logs in and lights a city on the server, so the map has a marker that is
        // not the phone's own.
        TestSupport.http("/wb/login/social", "open_id=j67-other&nick_name=Ding");
        TestSupport.http("/wb/lightmycity", "open_id=j67-other&city=上海市&latitude=31.23&longitude=121.47&add=true");
        // These permissions are granted up front, so Main can ask for location and storage without
        // a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        MainActivity main = Social.startMain();
        Social.idle(); // Main asks for a fix shortly after it opens
        Location fix = new Location(LocationManager.GPS_PROVIDER); // the phone is in Hangzhou
        fix.setLatitude(30.28);
        fix.setLongitude(120.12);
        // The fix is simulated after the looper has idled, once Main has made its location
        // request.
        shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);

        // With no log-in yet, the button starts the log-in screen and not the light screen.
        Intent toLogin = Social.click(main, main.findViewById(R.id.setting_btn));
        assertEquals(SocialLoginActivity.class.getName(), toLogin.getComponent().getClassName());
        Tencent.setTestIdentity("j67-me", "tok", 7200, "Me", "http://img.example/j67.png");
        Social.tap(TestSupport.launch(SocialLoginActivity.class, toLogin).get().findViewById(R.id.btn_qq_login));
        Intent[] toLight = new Intent[1];
        // After the log-in, Main starts the light screen itself. The one-slot array lets the
        // lambda keep the intent it found.
        TestSupport.waitUntil(() -> (toLight[0] = TestSupport.nextStarted(main)) != null, 5000);
        CityLightActivity light = TestSupport.launch(CityLightActivity.class, toLight[0]).get();

        TextView message = light.findViewById(R.id.message_view);
        // The message names the phone's city with a count of 1, so the count covers only this
        // user's lit cities.
        TestSupport.waitUntil(() -> message.getText().toString().equals("点亮了杭州市，你已点亮1座城市"), 5000);
        assertEquals("已点亮1座城市", ((TextView) light.findViewById(R.id.cities_view)).getText().toString());
        // At first the test only requires the other user's city among the markers. After the
        // refresh button, the set must be exactly both cities.
        TestSupport.waitUntil(() -> { Social.idle(); return Social.markers(light.findViewById(R.id.bmapView)).contains("上海市"); }, 5000);
        Social.tap(light.findViewById(R.id.btn_refresh_grid));
        TestSupport.waitUntil(() -> { Social.idle(); return Social.markers(light.findViewById(R.id.bmapView)).equals(Set.of("上海市", "杭州市")); }, 5000);
    }

}
