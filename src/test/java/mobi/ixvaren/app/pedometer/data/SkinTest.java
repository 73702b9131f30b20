package mobi.ixvaren.app.pedometer.data;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.beans.SkinData;
import mobi.ixvaren.app.pedometer.testing.TestSupport;
import mobi.ixvaren.app.pedometer.ui.MainActivity;
import mobi.ixvaren.app.pedometer.utils.PedoUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import solid.ren.skinlibrary.loader.SkinManager;
import solid.ren.skinlibrary.utils.SkinFileUtils;

/** A skin package built here with aapt, read and applied through the calls the app makes, then removed. */
@RunWith(RobolectricTestRunner.class)
public class SkinTest {
    private static final String PKG = "test.skin.green";

    /** Builds a skin package (an APK of resources) into the app's skin folder. */
    private static void buildSkin(String fileName) throws Exception {
        File dir = Files.createTempDirectory("skin").toFile();
        File values = new File(dir, "res/values");
        values.mkdirs();
        write(new File(dir, "AndroidManifest.xml"), "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"" + PKG + "\"/>");
        StringBuilder colors = new StringBuilder("<resources><color name=\"main_bg_color\">#FF00AA00</color>"
                + "<color name=\"skin_start_text_color\">#FF00FF00</color>");
        // the other colours that PedoUtils.loadSkinData reads from every skin
        for (String name : new String[]{"bar_color2", "ring_run_color", "bar_color3", "content_color", "ring_bgcolor", "ring_step_color", "medal"}) {
            colors.append("<color name=\"").append(name).append("\">#FF000000</color>");
        }
        write(new File(values, "colors.xml"), colors + "</resources>");
        write(new File(values, "strings.xml"), "<resources><string name=\"theme_background\">Green</string></resources>");
        File apk = new File(SkinFileUtils.getSkinDir(RuntimeEnvironment.getApplication()), fileName);
        Process aapt = new ProcessBuilder("aapt", "package", "-f", "-M", dir + "/AndroidManifest.xml", "-S", values.getParent(),
                "-I", "/usr/share/android-framework-res/framework-res.apk", "-F", apk.getPath()).inheritIO().start();
        assertEquals(0, aapt.waitFor());
    }

    private static void write(File file, String text) throws Exception {
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private static int colorOf(View view) {
        return ((GradientDrawable) view.getBackground()).getColor().getDefaultColor();
    }

    @Test
    public void appliedSkinRecoloursRegisteredViewsUntilTheDefaultIsRestored() throws Exception {
        buildSkin("green.skin");
        SkinData data = PedoUtils.loadSkinData("green.skin", null);
        assertEquals(0xFF00AA00, data.getMainBgColor());
        assertEquals("Green", data.getThemeBackground());
        ActivityController<MainActivity> controller = TestSupport.launch(MainActivity.class, new Intent());
        MainActivity main = controller.get();
        View runButton = main.findViewById(R.id.run_group);
        int appColor = main.getColor(R.color.skin_start_text_color);
        assertEquals(appColor, colorOf(runButton));

        // what the preview screen's "apply" button calls for a downloaded skin
        SkinManager.getInstance().loadSkin("green.skin", null);
        assertEquals(0xFF00FF00, colorOf(runButton));

        SkinManager.getInstance().restoreDefaultTheme();
        assertEquals(appColor, colorOf(runButton));
        controller.destroy();
    }
}
