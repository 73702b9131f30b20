/*
 * Robolectric test of the main screen's first location fix. A shadowed Geocoder answers every
 * lookup with one Beijing address, and Notices leaves one reply for the logged-in user on the test
 * server. The test launches Startup and then Main with Startup's next Intent, and feeds one GPS
 * fix. It waits for weather text containing 24℃ and a visible notice badge reading 1. It then
 * closes the queued message boxes and taps the weather, expecting advice that starts with the
 * locality.
 */
package mobi.ixvaren.app.pedometer.server;

import static mobi.ixvaren.app.pedometer.testing.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;
import java.util.Collections;
import java.util.Locale;

import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.testing.TestSupport;
import mobi.ixvaren.app.pedometer.ui.MainActivity;
import mobi.ixvaren.app.pedometer.ui.StartupActivity;
import mobi.ixvaren.app.pedometer.utils.PedoUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The heartbeat that MainActivity's first location fix sends. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HeartbeatTest.BeijingGeocoder.class)
public class HeartbeatTest {

    /** The device's geocoder: every fix lies in Beijing. */
    @Implements(Geocoder.class)
    public static class BeijingGeocoder {
        /**
         * Reporting a geocoder as present lets code that checks for one go on to geocode.
         */
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        /**
         * Overrides the asynchronous listener form; it ignores the coordinates and max and calls
         * the listener at once with one fixed address.
         */
        @Implementation
        protected void getFromLocation(double lat, double lng, int max, Geocoder.GeocodeListener listener) {
            Address a = new Address(Locale.CHINA);
            a.setAdminArea("北京市");
            a.setLocality("北京市");
            a.setSubLocality("东城区");
            a.setThoroughfare("长安街");
            listener.onGeocode(Collections.singletonList(a));
        }
    }

    @Test
    public void heartbeatBringsWeatherAndNoticeCountToMain() throws Exception {
        TestSupport.startServer();
        // The reply goes to the same open id that the login below saves, so the heartbeat finds
        // exactly one notice for this user.
        Notices.replyToCommentOf("j16-me");
        PedoUtils.saveQqLogin("token", "j16-me", "7200");
        Application app = RuntimeEnvironment.getApplication();
        // Permissions are granted before Startup launches so that neither Startup nor Main stops
        // at a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        StartupActivity startup = TestSupport.launch(StartupActivity.class, null).get();
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = TestSupport.nextStarted(startup)) != null, 5000);
        MainActivity main = TestSupport.launch(MainActivity.class, next[0]).get();
        // Idling 100 ms lets Main register for location updates first; a fix simulated before that
        // would have no listener.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // asks for the location
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.9);
        fix.setLongitude(116.4);
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);

        TextView weather = main.findViewById(R.id.txtWeather);
        TextView notices = main.findViewById(R.id.system_notify);
        waitUntil(() -> weather.getText().toString().contains("24℃") && notices.getVisibility() == View.VISIBLE, 5000);
        // The badge count 1 comes from the single reply that Notices created.
        assertEquals("1", notices.getText().toString());

        View box = main.findViewById(R.id.message);
        // Each close is followed by one second of idling, so the next queued notice can show
        // before visibility is checked again.
        while (box.getVisibility() == View.VISIBLE) { // the user closes the notices queued at start
            TestSupport.click(box.findViewById(R.id.close));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        TestSupport.click(weather);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(View.VISIBLE, box.getVisibility());
        String advice = ((TextView) box.findViewById(R.id.content)).getText().toString();
        // The advice text is the assertion message, so a failure prints what was actually shown.
        assertTrue(advice, advice.startsWith("北京市") && advice.contains("早晚较凉，建议加件外套。"));
    }
}
