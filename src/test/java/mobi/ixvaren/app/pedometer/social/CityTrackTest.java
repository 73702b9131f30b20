/*
 * Checks the footprint map opened from the personal centre. Two visited cities saved locally
 * appear as markers, and the one with the most steps is shown as the current city. Edit mode adds
 * a city at a tapped spot and removes it when its marker is tapped again. Taps are synthetic touch
 * events, and CityGeocoder turns their position into a city name. Each step checks both the map
 * markers and the CityTrack table.
 */
package mobi.ixvaren.app.pedometer.social;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.baidu.mapapi.map.MapView;

import java.util.Set;

import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.sqlite.CityTrack;
import mobi.ixvaren.app.pedometer.testing.TestSupport;
import mobi.ixvaren.app.pedometer.ui.CityTrackActivity;
import mobi.ixvaren.app.pedometer.ui.MainActivity;
import mobi.ixvaren.app.pedometer.ui.SocialLoginActivity;
import mobi.ixvaren.app.pedometer.utils.PedoUtils;
import mobi.ixvaren.app.pedometer.testing.CityGeocoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The personal centre's footprint map shows the visited cities; edit mode adds a tapped city and removes it again. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CityGeocoder.class)
public class CityTrackTest {

    @Test
    public void footprintMapShowsVisitedCitiesAndEditModeAddsAndRemovesOne() throws Exception {
        Social.startServer();
        // These rows go straight into the local table. 9000 steps against 5000 is what makes 上海市
        // the current city below.
        visited("上海市", 31.23, 121.47, 9000);
        visited("南京市", 32.06, 118.80, 5000);
        // Saving the token, open id and expiry directly skips the QQ log-in flow.
        PedoUtils.saveQqLogin("token", "j68-me", "7200");
        MainActivity main = Social.startMain();
        SocialLoginActivity login = TestSupport.launch(SocialLoginActivity.class, Social.fromDrawer(main, R.id.user_photo_panel)).get();
        CityTrackActivity track = TestSupport.launch(CityTrackActivity.class, Social.click(login, login.findViewById(R.id.cloud_panel))).get();
        // Lets the markers and texts posted to the main looper appear before they are read.
        Social.idle();
        MapView map = track.findViewById(R.id.map_view);
        assertEquals(Set.of("上海市", "南京市"), Social.markers(map));
        assertEquals("城市：上海市", text(track, R.id.current_city)); // the most steps
        assertEquals("共走过2座城市", text(track, R.id.city_count));

        Social.tap(track.findViewById(R.id.menu_edit));
        tapMap(map); // the geocoder places the spot in Hangzhou
        assertEquals(Set.of("上海市", "南京市", "杭州市"), Social.markers(map));
        assertEquals("共走过3座城市", text(track, R.id.city_count));
        // The tapped city is stored as a row with customed true, unlike the rows saved by visited.
        CityTrack added = new Select().from(CityTrack.class).where("city=?", "杭州市").executeSingle();
        assertEquals(true, added.customed);

        tapMap(map); // now on the custom marker: it offers the remove button
        // The remove button is taken as the map's last child. The checks after the tap show that
        // it removes the city.
        View remove = map.getChildAt(map.getChildCount() - 1);
        Social.tap(remove);
        assertEquals(Set.of("上海市", "南京市"), Social.markers(map));
        assertEquals("共走过2座城市", text(track, R.id.city_count));
        // Removing the city deletes its row as well, not just its marker.
        assertEquals(0, new Select().from(CityTrack.class).where("city=?", "杭州市").count());
    }

    /**
     * Saves a visited city as a CityTrack row with its coordinates and step count, leaving
     * customed at its default.
     */
    private static void visited(String city, double latitude, double longitude, int steps) {
        CityTrack t = new CityTrack();
        t.city = city;
        t.latitude = latitude;
        t.longitude = longitude;
        t.steps = steps;
        t.save();
    }

    /** A tap a quarter of the way into the map. */
    private static void tapMap(MapView map) {
        // Both events share one down time, and the up comes 50 ms later, so the pair reads as a
        // tap.
        long now = SystemClock.uptimeMillis();
        // For a 480 by 800 map, the tap lands at (120, 200).
        float x = map.getWidth() / 4f;
        float y = map.getHeight() / 4f;
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Idling afterwards lets the geocoder result and the marker change apply before the
        // asserts.
        Social.idle();
    }

    /**
     * The cast is unchecked, so the id must belong to a TextView.
     */
    private static String text(CityTrackActivity track, int id) {
        return ((TextView) track.findViewById(id)).getText().toString();
    }
}
