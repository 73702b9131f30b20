/*
 * Opens the replay screen for a saved track through the intent the detail screen starts, then
 * inspects its map through MapProbe. It checks the step text, a route of at least 25 points, start
 * and end labels, and one marker for each photo. Tapping the second photo's marker must open a
 * dialog whose pager starts at index 1.
 */
package mobi.ixvaren.app.pedometer.gps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;

import java.util.List;

import mobi.ixvaren.app.pedometer.PedoApp;
import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.sqlite.TrackLog;
import mobi.ixvaren.app.pedometer.testing.TestSupport;
import mobi.ixvaren.app.pedometer.ui.ReplayTrackActivity;
import mobi.ixvaren.app.pedometer.ui.TravelDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The track detail's replay draws the route with its photos, which open when tapped. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReplayTest {

    @Test
    public void replayDrawsTheRouteAndItsPhotos() throws Exception {
        TestSupport.prepareDevice();
        PedoApp.getInstance().initFresco(); // as MainActivity does on start
        TrackLog track = RecordedTrack.save();
        TravelDetailActivity detail = TestSupport.launch(TravelDetailActivity.class,
                new Intent().putExtra("trackid", track.getId())).get();
        Outdoor.tap(detail.findViewById(R.id.tv_replay));
        ReplayTrackActivity replay = TestSupport.launch(ReplayTrackActivity.class, TestSupport.nextStarted(detail)).get();

        assertEquals("步数：3500", ((TextView) replay.findViewById(R.id.tvSteps)).getText().toString());
        MapView map = replay.findViewById(R.id.mapView);
        // The check is for at least 25 points, not exactly 25.
        assertTrue(MapProbe.routePoints(map) >= 25);
        List<String> labels = MapProbe.texts(map);
        assertTrue(labels.contains("起") && labels.contains("终"));
        List<Marker> photos = MapProbe.markers(map);
        assertEquals(2, photos.size());
        // Marker order is not relied on: the marker whose photoPath extra is IMG_2.webp is picked.
        Marker second = photos.get(0).getExtraInfo().getString("photoPath").equals("IMG_2.webp") ? photos.get(0) : photos.get(1);
        MapProbe.tap(map, second);
        Dialog viewer = ShadowDialog.getLatestDialog();
        assertTrue(viewer.isShowing());
        assertEquals(1, pager(viewer).getCurrentItem()); // the viewer opens on the tapped photo
    }

    /**
     * The pager is taken as the first child of the dialog's content frame, and the cast fails if
     * another view is there.
     */
    private static ViewPager pager(Dialog viewer) {
        return (ViewPager) ((android.view.ViewGroup) viewer.findViewById(android.R.id.content)).getChildAt(0);
    }
}
