package mobi.ixvaren.app.pedometer.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import java.io.File;
import java.nio.file.Files;

import mobi.ixvaren.app.pedometer.PedoApp;
import mobi.ixvaren.app.pedometer.testing.TestSupport;
import mobi.ixvaren.app.pedometer.utils.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/** An uncaught exception is written to a trace file by the handler PedoApp installs, and sent to the server. */
@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {

    @Test
    public void anUncaughtExceptionIsWrittenAndUploaded() throws Exception {
        TestSupport.startServer();
        // The handler chose its folder when the app started, before this device's storage was mounted.
        File logs = new File(AppUtils.getFilesDirectory(PedoApp.getInstance(), "log"));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Thread worker = new Thread(() -> {
            throw new IllegalStateException("J78 crash");
        });
        worker.start();
        worker.join();

        File[] traces = logs.listFiles((d, name) -> name.endsWith(".trace"));
        assertEquals(1, traces.length);
        String trace = new String(Files.readAllBytes(traces[0].toPath()), "UTF-8");
        assertTrue(trace.contains("java.lang.IllegalStateException") && trace.contains("J78 crash"));
        TestSupport.waitUntil(() -> !traces[0].exists(), 10000); // removed once the server took it
    }
}
