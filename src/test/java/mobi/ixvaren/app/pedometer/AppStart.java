/*
 * main runs the test class outside a build: it starts the stub server, picks the native or legacy
 * graphics variant for the host, runs it with JUnitCore and exits with its result. The start test
 * builds the launcher activity and pumps the main looper until that activity starts another one.
 * It then fires surfaceCreated on every SurfaceView before walking the view tree for texts and
 * drawing it into a bitmap.
 */
package mobi.ixvaren.app.pedometer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.File;
import java.io.FileOutputStream;

import server.StubServer;

/**
 * Starts the app as its host does: launches the manifest's launcher activity, follows it to the
 * next screen, prints the texts shown there and saves a screenshot to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w380dp-h900dp")
public class AppStart {

    /** Robolectric's native graphics have no Linux Arm library: there the screenshot stays blank. */
    @GraphicsMode(GraphicsMode.Mode.LEGACY)
    public static class WithoutNativeGraphics extends AppStart {
    }


    public static void main(String[] args) throws Exception {
        StubServer server = StubServer.start(10080, new File("target/server-data"));
        // Only Linux hosts whose os.arch is aarch64 or starts with arm get the legacy subclass;
        // every other host keeps native graphics.
        boolean nativeGraphics = !(System.getProperty("os.name").startsWith("Linux")
                && System.getProperty("os.arch").matches("aarch64|arm.*"));
        Result result = JUnitCore.runClasses(nativeGraphics ? AppStart.class : WithoutNativeGraphics.class);
        // runClasses reports nothing itself, so each failure's stack trace is printed here.
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        server.stop();
        // The exit code tells the caller whether the test passed: 0 on success, 1 otherwise.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        // A device gives every app a native library folder; Fresco's SoLoader needs one.
        RuntimeEnvironment.getApplication().getApplicationInfo().nativeLibraryDir = "target/native-libs";
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // setup() takes the activity through create, start, resume and becoming visible, as a
        // launch on a device would.
        Activity screen = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class), launch).setup().get();
        // Polls for up to 500 × 20 ms, about ten seconds; idle() runs the main-looper tasks that
        // are due, such as a delayed start of the next screen. If nothing starts, the launcher
        // activity remains the screen.
        for (int i = 0; i < 500; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next != null) {
                // Only the first activity started is followed; the loop stops there.
                screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class), next).setup().get();
                break;
            }
        }
        View root = screen.getWindow().getDecorView();
        // Surfaces are created before the next idle() so that work the callbacks post to the main
        // looper runs before texts and pixels are read.
        createSurfaces(root);
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Screen: " + screen.getClass().getName());
        printTexts(root);
        // createBitmap rejects a width or height of zero, which a root that was never laid out
        // would report; Math.max keeps both at least 1.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/start.png");
    }

    /** Gives each SurfaceView its surface, as a device's window does (Main's step ring draws on one). */
    public static void createSurfaces(View view) {
        if (view instanceof SurfaceView) {
            // Robolectric's fake holder keeps the callbacks the view registered, so calling
            // surfaceCreated on each stands in for a window attaching the surface.
            ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) view).getFakeSurfaceHolder();
            for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
                callback.surfaceCreated(holder);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                createSurfaces(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static void printTexts(View view) {
        // A view that is not VISIBLE (INVISIBLE or GONE) is skipped together with all of its
        // children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are skipped; buttons and other TextView subclasses are printed as well.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
