package mobi.ixvaren.app.pedometer.skins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.TextView;

import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.sqlite.Skin;
import mobi.ixvaren.app.pedometer.testing.TestSupport;
import mobi.ixvaren.app.pedometer.ui.MainActivity;
import mobi.ixvaren.app.pedometer.ui.SkinPreviewActivity;
import mobi.ixvaren.app.pedometer.ui.StartupActivity;
import mobi.ixvaren.app.pedometer.utils.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import solid.ren.skinlibrary.loader.SkinManager;

/** J60: a skin is previewed, downloaded and applied, and the next launch restores it. */
@RunWith(RobolectricTestRunner.class)
public class ApplySkinTest {

    @Test
    public void aPreviewedSkinIsDownloadedAppliedAndRestoredOnTheNextLaunch() throws Exception {
        TestSupport.startServer();
        String pkg = Skins.publish("Coral J60", "main_bg_color=#ff263238&ring_run_color=#ff00c853");

        SkinPreviewActivity preview = Skins.openPreview("Coral J60");
        assertEquals("Coral J60", ((TextView) preview.findViewById(R.id.sk_name)).getText().toString());

        TestSupport.tap(preview.findViewById(R.id.download_btn));
        TestSupport.waitUntil(() -> Skin.findSkinByPackage(pkg) != null && pkg.equals(SkinManager.getInstance().getCurSkinPackageName()), 10000);
        assertEquals(pkg, AppUtils.getStringPref("currTheme"));
        Dialog progress = ShadowDialog.getLatestDialog();
        TestSupport.waitUntil(() -> preview.getString(R.string.success).contentEquals(
                ((TextView) progress.findViewById(R.id.msg_icon)).getText()), 10000);
        TestSupport.tap(progress.findViewById(R.id.okBtn));
        assertFalse(progress.isShowing());

        // next launch: nothing loaded yet; Startup fetches the current theme again and Main's views take its colours
        SkinManager.getInstance().restoreDefaultTheme();
        StartupActivity startup = TestSupport.launch(StartupActivity.class, new Intent()).get();
        Intent[] next = new Intent[1];
        TestSupport.waitUntil(() -> (next[0] = TestSupport.nextStarted(startup)) != null, 20000);
        View runPercent = TestSupport.launch(MainActivity.class, next[0]).get().findViewById(R.id.lbRunPercent);
        TestSupport.waitUntil(() -> pkg.equals(SkinManager.getInstance().getCurSkinPackageName()), 10000);
        assertEquals(0xff00c853, ((GradientDrawable) runPercent.getBackground()).getColor().getDefaultColor());
    }
}
