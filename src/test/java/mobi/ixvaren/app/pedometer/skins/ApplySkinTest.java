package mobi.ixvaren.app.pedometer.skins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.sqlite.Skin;
import mobi.ixvaren.app.pedometer.testing.TestSupport;
import mobi.ixvaren.app.pedometer.ui.MainActivity;
import mobi.ixvaren.app.pedometer.ui.SkinManagerActivity;
import mobi.ixvaren.app.pedometer.ui.SkinPreviewActivity;
import mobi.ixvaren.app.pedometer.ui.StartupActivity;
import mobi.ixvaren.app.pedometer.utils.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import solid.ren.skinlibrary.loader.SkinManager;

/** A skin is previewed, downloaded and applied, and the next launch restores it; built-in skins apply from the local list. */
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

        // the built-in 夜间 from the local list recolours Main, and 默认皮肤 brings the app's own colours back
        applyLocal("夜间");
        assertEquals(0xff7e57c2, ((GradientDrawable) runPercent.getBackground()).getColor().getDefaultColor()); // night's ring_run_color
        applyLocal("默认皮肤");
        assertEquals(runPercent.getContext().getColor(R.color.ring_run_color), ((GradientDrawable) runPercent.getBackground()).getColor().getDefaultColor());
    }

    /** Opens the local list's skin in the preview and taps its button, which applies a skin kept on the device. */
    private static void applyLocal(String name) {
        SkinManagerActivity screen = Skins.openSkinManager();
        ViewGroup list = Skins.page(screen, 0).findViewById(R.id.skin_list);
        TestSupport.waitUntil(() -> Skins.row(list, R.id.skin_name, name) != null, 10000);
        TestSupport.tap(Skins.row(list, R.id.skin_name, name).findViewById(R.id.skin_preview));
        SkinPreviewActivity preview = TestSupport.launch(SkinPreviewActivity.class, TestSupport.nextStarted(screen)).get();
        TextView button = preview.findViewById(R.id.download_btn);
        assertTrue(button.getText().toString().endsWith("应用"));
        TestSupport.tap(button);
    }
}
