/*
 * Reads what a map view has drawn by reflecting into its map's overlays list: route points, text
 * labels and markers, and it also taps a marker. options gathers each overlay's options object,
 * which routePoints and texts filter by class; markers filters the overlays themselves. Results
 * reflect only the overlays present when called, so tests call these after the screen has drawn.
 */
package mobi.ixvaren.app.pedometer.gps;

import android.graphics.PointF;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.map.TextOptions;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** What a map view shows: the overlays the Baidu map stand-in keeps for it. */
final class MapProbe {
    private MapProbe() {
    }

    /**
     * Each overlay is read for an options field, and the list keeps the overlays' order.
     */
    private static List<Object> options(MapView view) {
        List<Object> result = new ArrayList<>();
        for (Object overlay : (List<?>) ReflectionHelpers.getField(view.getMap(), "overlays")) {
            result.add(ReflectionHelpers.getField(overlay, "options"));
        }
        return result;
    }

    /** Points of all route lines drawn. */
    static int routePoints(MapView view) {
        // Points of every polyline are summed, so a route split into several lines still counts in
        // full; with no polylines the result is 0.
        int points = 0;
        for (Object options : options(view)) {
            if (options instanceof PolylineOptions) {
                points += ((List<?>) ReflectionHelpers.getField(options, "points")).size();
            }
        }
        return points;
    }

    /** Texts written on the map (start, end and kilometre labels). */
    static List<String> texts(MapView view) {
        List<String> texts = new ArrayList<>();
        for (Object options : options(view)) {
            if (options instanceof TextOptions) {
                texts.add(ReflectionHelpers.getField(options, "text"));
            }
        }
        return texts;
    }

    static List<Marker> markers(MapView view) {
        List<Marker> markers = new ArrayList<>();
        for (Object overlay : (List<?>) ReflectionHelpers.getField(view.getMap(), "overlays")) {
            if (overlay instanceof Marker) {
                markers.add((Marker) overlay);
            }
        }
        return markers;
    }

    /** A finger tap on the marker's icon, just above the point it marks. */
    static void tap(MapView view, Marker marker) {
        // toScreen turns the marker's position into view pixels; the tap lands 4 px above it, on
        // the icon drawn over its point.
        PointF at = ReflectionHelpers.callInstanceMethod(view, "toScreen",
                ClassParameter.from(LatLng.class, marker.getPosition()));
        long now = SystemClock.uptimeMillis();
        // A down and an up 50 ms apart at the same spot form a tap rather than a drag.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at.x, at.y - 4, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, at.x, at.y - 4, 0));
    }
}
