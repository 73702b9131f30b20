/*
 * Saves a recorded track, opens GpsHistoryActivity on it by id, and checks the screen in order:
 * the header steps, the route on the map, the map's labels and photo markers, the per-kilometre
 * bar chart, the chart after a mode switch, and the photo preview. Every check reads the same
 * activity. The chart checks after the mode touch therefore depend on that touch having replaced
 * the chart's data.
 */
package mobi.ixvaren.app.pedometer.gps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.List;

import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.sqlite.TrackLog;
import mobi.ixvaren.app.pedometer.testing.TestSupport;
import mobi.ixvaren.app.pedometer.ui.GpsHistoryActivity;
import mobi.ixvaren.app.pedometer.ui.PhotoPreviewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.robolectric.Shadows.shadowOf;

/** A recorded track is reviewed with its route, photos and per-kilometre charts. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TrackReviewTest {

    @Test
    public void trackIsShownWithRoutePhotosAndKilometreCharts() throws Exception {
        TrackLog track = RecordedTrack.save();
        GpsHistoryActivity history = TestSupport.launch(GpsHistoryActivity.class,
                new Intent().putExtra("track_id", track.getId())).get();

        assertEquals("3500", ((TextView) history.findViewById(R.id.headerStepsValue)).getText().toString());
        MapView map = history.findViewById(R.id.map_view_his);
        // The route check is a lower bound, so a route drawn with more points still passes.
        assertTrue(MapProbe.routePoints(map) >= 25);
        List<String> labels = MapProbe.texts(map);
        assertTrue(labels.contains("起") && labels.contains("终") && labels.contains("1") && labels.contains("2"));
        // Exactly two photo markers are expected, and the first of them is the one tapped at the
        // end.
        assertEquals(2, MapProbe.markers(map).size());

        BarChart chart = history.findViewById(R.id.chart_bar);
        IBarDataSet bars = chart.getData().getDataSetByIndex(0);
        for (int k = 0; k < 3; k++) {
            // A delta of 0 demands exact equality between each of the first three bars and the
            // track's stored per-kilometre steps.
            assertEquals(RecordedTrack.KILO_STEPS[k], bars.getEntryForIndex(k).getY(), 0f);
        }
        ViewGroup modes = history.findViewById(R.id.chart_radiogroup);
        long t = SystemClock.uptimeMillis();
        // Only an ACTION_DOWN at (1, 1) is sent to the sixth child of the radio group, and no up
        // follows, so the mode has to switch on the down alone.
        modes.getChildAt(5).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0)); // 步频
        // The data set is fetched again so the check reads the chart's current data rather than
        // the reference taken before the switch.
        bars = chart.getData().getDataSetByIndex(0);
        assertEquals(150f, bars.getEntryForIndex(0).getY(), 0.01f); // steps a minute

        // Tapping the first marker must start PhotoPreviewActivity for a result, not as a plain
        // start.
        MapProbe.tap(map, MapProbe.markers(map).get(0));
        assertEquals(PhotoPreviewActivity.class.getName(),
                shadowOf(history).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }
}
