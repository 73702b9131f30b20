/*
 * Three tests reach Settings the way a user does, through Drawer.open (start the app, open Main's
 * drawer, tap the settings row, show page 3). The first test registers a store app for a market
 * URI, then checks the About page: the version text, the QR bitmap size, the saved rating and its
 * label, the delayed rating prompt that opens the store, and the update check's toast. The second
 * follows the fine print to AgreementActivity. The third lets the update check write help.json,
 * then opens Help and checks its guides and video for the set manufacturer.
 */
package mobi.ixvaren.app.pedometer.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RatingBar;

import cn.jzvd.JZMediaManager;

import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.beans.HelpItem;
import mobi.ixvaren.app.pedometer.sqlite.Setting;
import mobi.ixvaren.app.pedometer.testing.TestSupport;
import mobi.ixvaren.app.pedometer.ui.AgreementActivity;
import mobi.ixvaren.app.pedometer.ui.HelpActivity;
import mobi.ixvaren.app.pedometer.ui.MainActivity;
import mobi.ixvaren.app.pedometer.ui.SettingActivity;
import mobi.ixvaren.app.pedometer.ui.about.AboutFragment;
import mobi.ixvaren.app.pedometer.ui.about.SettingsFragment;
import mobi.ixvaren.app.pedometer.utils.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

/** Main's drawer → Settings → About, the privacy agreement and Help. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class AboutHelpTest {
    /**
     * The same application is used to shadow the package manager and to locate the data directory
     * where help.json is written.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aboutShowsVersionQrCodeRatingPromptAndUpdateCheck() throws Exception {
        TestSupport.startServer();
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + app.getPackageName()));
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "com.example.store";
        store.activityInfo.name = "Store";
        // Registering a resolver for the exact market intent lets the prompt's store intent
        // resolve to an activity.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(market, store);
        SettingActivity settings = Drawer.open(Drawer.start(), R.id.panel_setting, SettingActivity.class, 3);
        View page = Drawer.page(settings, AboutFragment.class);
        assertTrue(Drawer.text(page, R.id.about_version).startsWith("1.8.4.2720"));
        // For example, at density 1 the 120dp code is 120 px, and the expected width is 120 - 30 =
        // 90 px.
        int qrSize = AppUtils.dpToPx(app, 120) - 30; // the code drawn at 120dp, less its 15px margins
        assertEquals(qrSize, ((BitmapDrawable) ((ImageView) page.findViewById(R.id.qr)).getDrawable()).getBitmap().getWidth());

        ((RatingBar) page.findViewById(R.id.rating)).setRating(5f);
        // The rating is read back from Setting right after the bar is set, so it must be stored at
        // once.
        assertEquals(5f, Setting.getInstance(true).rating, 0);
        assertEquals("优秀", Drawer.text(page, R.id.rating_text));
        // Two seconds of main-looper time let the delayed prompt appear, and Drawer.confirm then
        // presses its OK.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the prompt follows the rating
        Drawer.confirm();
        Intent rate = shadowOf(settings).getNextStartedActivity();
        // The started intent must carry the same market URI built above for this package.
        assertEquals(market.getData(), rate.getData());

        Drawer.tap(page.findViewById(R.id.check_update));
        TestSupport.waitUntil(() -> ShadowToast.getLatestToast() != null, 10000); // the server knows no newer version
        assertEquals("目前是最新版本", Drawer.text(ShadowToast.getLatestToast().getView(), R.id.toast_notice));
    }

    @Test
    public void aboutOpensThePrivacyAgreement() {
        SettingActivity settings = Drawer.open(Drawer.start(), R.id.panel_setting, SettingActivity.class, 3);
        Intent open = Drawer.click(settings, Drawer.page(settings, AboutFragment.class).findViewById(R.id.fineprint));
        AgreementActivity agreement = TestSupport.launch(AgreementActivity.class, open).get();
        assertTrue(Drawer.text(agreement.getWindow().getDecorView(), R.id.confirm_content).startsWith("微计步隐私政策"));
    }

    @Test
    public void helpShowsTheServersGuidesForThisPhoneAndPlaysItsVideo() throws Exception {
        TestSupport.startServer();
        ShadowBuild.setManufacturer("HUAWEI");
        SettingActivity settings = Drawer.open(Drawer.start(), R.id.panel_setting, SettingActivity.class, 3);
        // The server's answer to the update check says its help is newer than the app's.
        Drawer.tap(Drawer.page(settings, AboutFragment.class).findViewById(R.id.check_update));
        File helpJson = new File(app.getApplicationInfo().dataDir, "help.json");
        // The file in the app's data directory marks the help download as finished. It is polled
        // for up to 10 seconds.
        TestSupport.waitUntil(helpJson::isFile, 10000);

        ((android.support.v4.view.ViewPager) settings.findViewById(R.id.viewPager)).setCurrentItem(1, false);
        Drawer.idle();
        Intent open = Drawer.click(settings, Drawer.page(settings, SettingsFragment.class).findViewById(R.id.helpRow));
        HelpActivity help = TestSupport.launch(HelpActivity.class, open).get();
        ExpandableListAdapter guides = ((ExpandableListView) help.findViewById(R.id.list_detail)).getExpandableListAdapter();
        // One guide group with two children is expected, matching what the server sends for this
        // manufacturer.
        assertEquals(1, guides.getGroupCount());
        assertEquals("锁屏后不计步怎么办？", ((HelpItem) guides.getGroup(0)).title);
        assertEquals(2, guides.getChildrenCount(0));

        View play = help.findViewById(R.id.retry_btn);
        // The play button is shown once the video is fetched, and its text must be the play
        // symbol.
        TestSupport.waitUntil(play::isShown, 10000); // fetched
        assertEquals("▶", ((android.widget.TextView) play).getText().toString());
        Drawer.tap(play);
        // The player's current source must end with the manufacturer's video name.
        assertTrue(JZMediaManager.getCurrentDataSource().toString().endsWith("huawei.mp4"));
    }
}
