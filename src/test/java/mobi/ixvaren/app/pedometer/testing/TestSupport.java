package mobi.ixvaren.app.pedometer.testing;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.BindException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.sqlite.Setting;
import mobi.ixvaren.app.pedometer.utils.AppUtils;
import server.StubServer;

/**
 * What the tests share: the server stand-in on 127.0.0.1:10080 (the host names reach it through
 * the hosts file in surefire's argLine), a native library folder for Fresco's SoLoader, which a
 * device gives every app, and waiting for work done on other threads.
 */
public final class TestSupport {
    private static boolean serverStarted;
    private static long lastTap;

    private TestSupport() {
    }

    /** Call before starting screens that show images. */
    public static void prepareDevice() {
        RuntimeEnvironment.getApplication().getApplicationInfo().nativeLibraryDir = "target/native-libs";
    }

    /** Starts the server stand-in once per test JVM, with an empty data folder. */
    public static synchronized void startServer() throws IOException {
        if (serverStarted) {
            return;
        }
        try {
            StubServer.start(10080, Files.createTempDirectory("server-data").toFile());
        } catch (IllegalStateException e) {
            // An earlier sandbox of this JVM may serve the port already.
            if (!(e.getCause() instanceof BindException)) {
                throw e;
            }
        }
        serverStarted = true;
    }

    public static <T extends Activity> ActivityController<T> launch(Class<T> activity, Intent intent) {
        prepareDevice();
        return Robolectric.buildActivity(activity, intent).setup();
    }

    /** Runs the main looper until the condition holds, letting other threads work meanwhile. */
    public static void waitUntil(BooleanSupplier condition, long timeoutMillis) {
        // A loaded machine (CI may have two cores) is given at least 30 s.
        long end = System.currentTimeMillis() + Math.max(timeoutMillis, 30000);
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** The activity that the given one started last, or null. */
    public static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Forgets what earlier tests in this JVM left in the app's static caches: the preferences
     * that AppUtils holds and the Setting row, both from an earlier test's application.
     */
    public static void forgetEarlierTests() {
        ReflectionHelpers.setStaticField(AppUtils.class, "prefs", null);
        ReflectionHelpers.setStaticField(Setting.class, "instance", null);
    }

    public static File appFile(String name) {
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
    }

    /** Taps the view with the screen settled before and after. */
    public static void tap(View view) {
        settle();
        click(view);
        settle();
    }

    /**
     * Clicks the view as a user can: it must be shown and have a size once laid out. The app
     * drops a click within 100 ms (wall clock) of the one before, so that much is waited.
     */
    public static void click(View view) {
        try {
            Thread.sleep(Math.max(0, lastTap + 110 - System.currentTimeMillis()));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        shadowOf(Looper.getMainLooper()).idle();
        String name = view.getId() == View.NO_ID ? view.toString() : view.getResources().getResourceEntryName(view.getId());
        assertTrue(name + " is not shown", view.isShown());
        assertTrue(name + " has no size", view.getWidth() > 0 && view.getHeight() > 0);
        view.performClick();
        lastTap = System.currentTimeMillis();
    }

    /** A finger tap on a list row, which the list's touch handling turns into an item click; the row must be shown with a size. */
    public static void tapRow(ListView list, int position) {
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        assertTrue("row " + position + " is not shown", row.isShown() && row.getWidth() > 0 && row.getHeight() > 0);
        float x = row.getX() + row.getWidth() / 2f;
        float y = row.getY() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /**
     * Opens Main's drawer as a user does, with its menu button. The drawer slides in as the
     * window draws frames, which Robolectric does not draw by itself: a second of them is drawn.
     */
    public static void openDrawer(Activity main) {
        tap(main.findViewById(R.id.left_menu_btn));
        Canvas frame = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 60; i++) {
            main.getWindow().getDecorView().draw(frame);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    /** What the server stand-in answers to a GET, or to a form POST when form is given. */
    public static String http(String path, String form) throws IOException {
        return new String(httpBytes(path, form), StandardCharsets.UTF_8);
    }

    public static byte[] httpBytes(String path, String form) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:10080" + path).openConnection();
        if (form != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = c.getInputStream()) {
            return in.readAllBytes();
        }
    }

    /** Runs the main looper through 400 ms: clicks' animations, layout and short delays. */
    public static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    /** Makes the device report this screen as the top of the running task. */
    public static void onTop(Activity activity) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = activity.getComponentName();
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(List.of(task));
    }
}
