package mobi.ixvaren.app.pedometer.social;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import java.time.Duration;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;

import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.testing.TestSupport;
import mobi.ixvaren.app.pedometer.ui.MainActivity;
import mobi.ixvaren.app.pedometer.ui.StartupActivity;
import org.robolectric.util.ReflectionHelpers;

import server.StubServer;

/** Starts the app as a user does and asks the server stand-in what it holds. */
final class Social {
    private Social() {
    }

    /** Starts the server stand-in with a fresh data folder of its own and returns that folder. */
    static File startServer() throws Exception {
        File data = Files.createTempDirectory("server-data").toFile();
        StubServer.start(10080, data);
        return data;
    }

    static void collect(View v, List<View> out) {
        out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** The cities that have a marker on the map (each marker keeps its city in its extra info), which must be on screen. */
    static Set<String> markers(MapView map) {
        assertTrue(map.isShown() && map.getHeight() > 0);
        Set<String> out = new TreeSet<>();
        List<Object> overlays = ReflectionHelpers.getField(map.getMap(), "overlays");
        for (Object o : overlays) {
            out.add(((Marker) o).getExtraInfo().getString("city"));
        }
        return out;
    }

    static MainActivity startMain() {
        Activity startup = TestSupport.launch(StartupActivity.class, new Intent()).get();
        Intent[] next = new Intent[1];
        TestSupport.waitUntil(() -> (next[0] = TestSupport.nextStarted(startup)) != null, 10000);
        return TestSupport.launch(MainActivity.class, next[0]).get();
    }

    /** Clicks a view (a ScaleClickListener acts when its animation ends) and returns what the activity started. */
    static Intent click(Activity activity, View view) {
        tap(view);
        return TestSupport.nextStarted(activity);
    }

    /** Opens Main's drawer with its menu button, as a user does, and taps the drawer's entry; returns what Main started. */
    static Intent fromDrawer(MainActivity main, int entry) {
        TestSupport.openDrawer(main);
        return click(main, main.findViewById(entry));
    }

    static void tap(View view) {
        TestSupport.click(view);
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }
}
