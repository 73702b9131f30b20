package mobi.ixvaren.app.pedometer.gps;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.media.SoundPool;
import android.os.Looper;
import android.util.SparseIntArray;
import android.view.View;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Select;

import java.time.Duration;
import java.util.ConcurrentModificationException;
import java.util.Map;

import mobi.ixvaren.app.pedometer.audio.SoundManager;
import mobi.ixvaren.app.pedometer.audio.SpeechManager;
import mobi.ixvaren.app.pedometer.services.PedoService;
import mobi.ixvaren.app.pedometer.sqlite.TrackLog;
import mobi.ixvaren.app.pedometer.testing.TestSupport;
import mobi.ixvaren.app.pedometer.ui.GpsActivity;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

/**
 * The outdoors as the GPS screens meet it: the step service counting from the phone's step
 * detector, GPS fixes from the location manager, and taps that wait for the app's click animation.
 */
final class Outdoor {
    private static Sensor stepDetector;
    private static long stepTime;
    private static long fixTime;

    private Outdoor() {
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Location granted, and the step service running on a phone with a step detector. */
    static PedoService startPedometer() {
        // A fresh process: no screen or service left by an earlier test still hears the app's events.
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        stepDetector = ShadowSensor.newInstance(Sensor.TYPE_STEP_DETECTOR);
        shadowOf((SensorManager) app().getSystemService(Context.SENSOR_SERVICE)).addSensor(stepDetector);
        return Robolectric.buildService(PedoService.class).create().get();
    }

    /** GpsActivity started with the intent Main's run menu builds for this button. */
    static GpsActivity open(int mode) {
        return TestSupport.launch(GpsActivity.class, new Intent(app(), GpsActivity.class).putExtra("mode", mode)).get();
    }

    /** Steps from the step detector; the service reports them within 2 s. */
    static void walk(int steps) {
        SensorManager sensors = (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
        for (int i = 0; i < steps; i++) {
            stepTime += 250;
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(stepDetector).setValues(new float[] {1f}).setTimestamp(stepTime).build());
        }
    }

    /** A GPS fix accurate to 10 m, ten seconds after the last. */
    static void fix(double latitude, double longitude) {
        fixTime += 10000;
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(10f);
        location.setTime(fixTime);
        location.setElapsedRealtimeNanos(fixTime * 1000000L);
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger tap (TestSupport.click); the app acts once its 200 ms click animation has run. */
    static void tap(View view) {
        TestSupport.click(view);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /** What the screen's voice plays, once its clips are loaded. */
    static ShadowSoundPool voice(GpsActivity gps) {
        SpeechManager speech = ReflectionHelpers.getField(gps, "speechManager");
        ShadowSoundPool sounds = shadowOf((SoundPool) ReflectionHelpers.getField(speech.getSoundManager(), "soundPool"));
        int clips = ((Map<?, ?>) ReflectionHelpers.getStaticField(SoundManager.class, "soundTable")).size();
        TestSupport.waitUntil(() -> ((SparseIntArray) ReflectionHelpers.getField(sounds, "idToRes")).size() == clips, 5000);
        return sounds;
    }

    /** Whether the voice, which plays from a background thread, has played all these clips. */
    static boolean played(ShadowSoundPool sounds, int... clips) {
        try {
            for (int clip : clips) {
                if (!sounds.wasResourcePlayed(clip)) {
                    return false;
                }
            }
            return true;
        } catch (ConcurrentModificationException e) {
            return false;
        }
    }

    static TrackLog track() {
        return new Select().from(TrackLog.class).orderBy("id DESC").executeSingle();
    }

    /**
     * The track once the step service has reported this many steps of it. The wait reads the
     * column alone: loading the track would reload today's log, which the service's timer thread
     * may be adding to.
     */
    static TrackLog tracked(int steps) {
        TestSupport.waitUntil(() -> DatabaseUtils.longForQuery(ActiveAndroid.getDatabase(),
                "SELECT IFNULL(MAX(steps), -1) FROM track_logs WHERE id = (SELECT MAX(id) FROM track_logs)", null) == steps, 8000);
        return track();
    }
}
