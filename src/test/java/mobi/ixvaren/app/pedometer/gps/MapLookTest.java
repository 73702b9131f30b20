/*
 * Drives one map screen through the style popup, the layer buttons and the privacy button, then
 * finishes it and opens a fresh one. Every setting is read back by reflection from fields of the
 * map object, so the asserts see what reached the map itself. The second screen's style path, the
 * saved preference and its POI flag show which settings survive a relaunch; the layer is not
 * checked after the relaunch.
 */
package mobi.ixvaren.app.pedometer.gps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.baidu.mapapi.map.MapView;

import java.io.File;

import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.testing.TestSupport;
import mobi.ixvaren.app.pedometer.ui.GpsActivity;
import mobi.ixvaren.app.pedometer.utils.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The map's style, layer and privacy switch are applied, and style and privacy kept. */
@RunWith(RobolectricTestRunner.class)
public class MapLookTest {

    @Test
    public void styleLayerAndPrivacyAreAppliedAndKept() throws Exception {
        Outdoor.startPedometer();
        GpsActivity gps = Outdoor.open(0);
        MapView map = gps.findViewById(R.id.mapview);
        // The POI flag starts off, so the later true reading can only come from the privacy tap.
        assertFalse((Boolean) ReflectionHelpers.getField(map.getMap(), "poiShown"));

        Outdoor.tap(gps.findViewById(R.id.map_style_panel));
        // The style list is in a popup window rather than the activity's views, so it is found as
        // the application's latest popup.
        PopupWindow styles = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = styles.getContentView().findViewById(R.id.map_style_list);
        // Rows are matched by their item value, not their position; a list without midnight taps
        // nothing, and the style assertions at the end then fail.
        for (int i = 0; i < list.getCount(); i++) {
            if ("midnight".equals(list.getItemAtPosition(i))) {
                TestSupport.tapRow(list, i);
            }
        }
        ViewGroup layers = gps.findViewById(R.id.map_group);
        long t = SystemClock.uptimeMillis();
        // Only an ACTION_DOWN goes to the fourth child of the layer group, and the assert right
        // after shows that a touch down alone sets map type 2.
        layers.getChildAt(3).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0)); // 卫星
        assertEquals(2, (int) ReflectionHelpers.getField(map.getMap(), "mapType"));
        Outdoor.tap(gps.findViewById(R.id.button_privacy));
        assertTrue((Boolean) ReflectionHelpers.getField(map.getMap(), "poiShown"));

        // The new screen must find the midnight style as a non-empty file in the app's files
        // directory and keep the privacy setting.
        gps.finish();
        MapView next = Outdoor.open(0).findViewById(R.id.mapview);
        String style = ReflectionHelpers.getField(next, "customStylePath");
        assertEquals(new File(RuntimeEnvironment.getApplication().getFilesDir(), "map_style_midnight.json"), new File(style));
        assertTrue(new File(style).length() > 0);
        assertTrue((Boolean) ReflectionHelpers.getField(next.getMap(), "poiShown"));
        // The null default makes a missing preference fail this assert.
        assertEquals("midnight", AppUtils.getStringPref("curr_map_style", null));
    }
}
