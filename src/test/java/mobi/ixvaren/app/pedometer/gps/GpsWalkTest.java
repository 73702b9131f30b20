/*
 * Starts the pedometer and Main, then opens GpsActivity from the first button of the run menu and
 * walks north. Each of the 12 legs adds 130 steps and a fix 0.001° further; one last leg adds 10
 * steps. Outdoor.tracked checks the recorded step count along the way, and the map shows the route
 * and kilometre marks. Two Back presses end the walk and open GpsHistoryActivity with the stored
 * steps.
 */
package mobi.ixvaren.app.pedometer.gps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;

import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.sqlite.TrackLog;
import mobi.ixvaren.app.pedometer.testing.TestSupport;
import mobi.ixvaren.app.pedometer.ui.GpsActivity;
import mobi.ixvaren.app.pedometer.ui.GpsHistoryActivity;
import mobi.ixvaren.app.pedometer.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** A walk started from Main's run menu is recorded on the map and reviewed after Back. */
@RunWith(RobolectricTestRunner.class)
public class GpsWalkTest {

    @Test
    public void walkFromTheRunMenuIsRecordedAndReviewed() throws Exception {
        TestSupport.startServer();
        Outdoor.startPedometer();
        MainActivity main = TestSupport.launch(MainActivity.class, new Intent()).get();
        Outdoor.tap(main.findViewById(R.id.run_btn));
        Dialog menu = ShadowDialog.getLatestDialog();
        // The menu's buttons sit two levels under the dialog's content view; the first one starts
        // the GPS walk.
        ViewGroup buttons = (ViewGroup) ((ViewGroup) ((ViewGroup) menu.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        TestSupport.click(buttons.getChildAt(0));
        GpsActivity gps = TestSupport.launch(GpsActivity.class, TestSupport.nextStarted(main)).get();

        // The first fix only finds the signal; the second starts the walk.
        Outdoor.fix(30.0, 120.0);
        // A step of 0.001° in latitude is about 111 m, so the twelve legs cover about 1.33 km.
        for (int i = 1; i <= 12; i++) {
            Outdoor.walk(130);
            Outdoor.fix(30.0 + 0.001 * i, 120.0);
            if (i % 4 == 0) {
                // On every fourth leg the track holds all steps so far: 520, 1040 and then 1560.
                Outdoor.tracked(130 * i);
            }
        }
        // The kilometre passed is marked on the map with the next fix.
        Outdoor.walk(10);
        Outdoor.fix(30.013, 120.0);
        // 1560 + 10 = 1570 steps.
        TrackLog track = Outdoor.tracked(1570);
        assertTrue(track.distance > 1000);
        // 13 points are the twelve loop fixes and the last one, without the first fix that only
        // found the signal.
        assertEquals(13, track.gpsList.size());
        assertTrue(track.getKiloRecordMap().containsKey(1) && track.getKiloRecordMap().containsKey(2));
        MapView map = gps.findViewById(R.id.mapview);
        assertEquals(2 * 12, MapProbe.routePoints(map)); // 12 segments join the 13 points
        // The map's text overlays include the first kilometre's label.
        assertTrue(MapProbe.texts(map).contains("1"));

        Outdoor.tap(gps.findViewById(R.id.button_back));
        Outdoor.tap(gps.findViewById(R.id.button_back)); // a second press within 2 s ends the walk
        Intent review = TestSupport.nextStarted(gps);
        assertEquals(GpsHistoryActivity.class.getName(), review.getComponent().getClassName());
        GpsHistoryActivity history = TestSupport.launch(GpsHistoryActivity.class, review).get();
        // The history header shows the walk's 1570 steps.
        assertEquals("1570", ((TextView) history.findViewById(R.id.headerStepsValue)).getText().toString());
        assertTrue(MapProbe.routePoints(history.findViewById(R.id.map_view_his)) > 0);
    }
}
