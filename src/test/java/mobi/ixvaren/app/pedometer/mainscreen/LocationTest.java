/*
 * Follows Main's permission request through to the city label. Main first shows a dialog that
 * explains the location permission, and its OK button makes the real request with code 10. The
 * test grants the permissions and passes the result back to Main. A simulated GPS fix is then
 * turned into a city by the CityGeocoder shadow set in @Config. The label holds its unlocated text
 * before the grant and the city after the fix.
 */
package mobi.ixvaren.app.pedometer.mainscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.ui.MainActivity;
import mobi.ixvaren.app.pedometer.testing.CityGeocoder;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/** Main asks for its permissions, then a location fix gives the city on Main. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CityGeocoder.class)
public class LocationTest {

    @After
    public void closeScreens() {
        MainScreen.close();
    }

    @Test
    public void grantedPermissionsAndAFixShowTheCity() {
        MainActivity main = MainScreen.open();
        // The looper runs 200 ms first so the explanation dialog is up.
        MainScreen.idleFor(200);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) ask.findViewById(R.id.msg_icon)).getText().toString().contains(main.getString(R.string.permission_error_location)));
        MainScreen.click(ask.findViewById(R.id.okBtn));
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        // Code 10 is the one the result below is delivered with.
        assertEquals(10, request.requestCode);
        assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.ACCESS_FINE_LOCATION));
        assertEquals("未定位 ▾", ((TextView) main.findViewById(R.id.txt_not_location)).getText().toString());

        // The shadow grants the permissions before the result arrives, so Main's own checks pass;
        // each requested permission is reported as granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        int[] granted = new int[request.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        main.onRequestPermissionsResult(10, request.requestedPermissions, granted);
        // A GPS-provider fix at 30.28, 120.12; the geocoder shadow maps it to the city asserted
        // below.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(30.28);
        fix.setLongitude(120.12);
        LocationManager locations = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).simulateLocation(fix);
        // Lets the fix be handled and the label updated on the main looper.
        MainScreen.idleFor(100);

        assertEquals("杭州市 ▾", ((TextView) main.findViewById(R.id.txt_not_location)).getText().toString());
    }
}
