/*
 * Tests local and cloud backup from BackupFragment, shown as page 2 of Settings. Each test seeds
 * today's DailyLog through Drawer.day, backs up, changes the data, restores, and checks that the
 * old values came back. The local backup goes to external storage under wewalk/backup and also
 * covers preferences and photo files. The cloud tests share cloudPage, which logs in with a test
 * QQ identity and waits until the page reports no cloud backup. One cloud test checks that an
 * upload finishing after the settings screen is destroyed still ends in the success toast.
 */
package mobi.ixvaren.app.pedometer.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.tencent.tauth.Tencent;

import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.services.PedoService;
import mobi.ixvaren.app.pedometer.sqlite.Photo;
import mobi.ixvaren.app.pedometer.testing.TestSupport;
import mobi.ixvaren.app.pedometer.ui.MainActivity;
import mobi.ixvaren.app.pedometer.ui.SettingActivity;
import mobi.ixvaren.app.pedometer.ui.SocialLoginActivity;
import mobi.ixvaren.app.pedometer.ui.about.BackupFragment;
import mobi.ixvaren.app.pedometer.utils.AppUtils;
import mobi.ixvaren.app.pedometer.utils.PedoUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** Main's drawer → Settings → backup page: local and cloud backup and restore. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class BackupTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Today is encoded as year × 10000 + month × 100 + day, the form used as the key for
     * PedoUtils.queryDailyLog.
     */
    private final int today = Drawer.thisMonth(java.util.Calendar.getInstance().get(java.util.Calendar.DAY_OF_MONTH));

    @Test
    public void localBackupCopiesDatabasePreferencesAndPhotosAndRestoreBringsThemBack() throws Exception {
        // Both storage permissions are granted before anything runs, because the backup writes to
        // external storage.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = Drawer.start();
        Drawer.day(today, 5000, 3500);
        AppUtils.setStringPref("probe", "before");
        AppUtils.setIntPref("probe_count", 7);
        File photo = new File(AppUtils.getPhotoDir(), "walk.jpg");
        // Three bytes are enough, since only the file's presence in the backup and after the
        // restore is checked.
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        Photo row = new Photo();
        row.photoFile = photo.getName();
        // A Photo row naming walk.jpg is saved alongside the file itself.
        row.save();
        View page = Drawer.page(Drawer.open(main, R.id.panel_setting, SettingActivity.class, 2), BackupFragment.class);

        Drawer.tap(page.findViewById(R.id.backup_btn));
        Drawer.confirm();
        File backup = new File(Environment.getExternalStorageDirectory(), "wewalk/backup");
        // All four entries must be plain files, with photos copied under a photo subfolder of the
        // backup.
        for (String name : new String[]{"wb.db", "wb_file.json", "backup.config", "photo/walk.jpg"}) {
            assertTrue(name, new File(backup, name).isFile());
        }

        // The day, both preferences and the photo all change after the backup, so each check below
        // can tell old from new: 5000 vs 9000 steps, "before" vs "after", 7 vs 9, present vs
        // deleted.
        Drawer.day(today, 9000, 6000);
        AppUtils.setStringPref("probe", "after");
        AppUtils.setIntPref("probe_count", 9);
        photo.delete();
        Drawer.tap(page.findViewById(R.id.restore_btn));
        Drawer.confirm();
        assertEquals(5000, PedoUtils.queryDailyLog("" + today).steps);
        assertEquals("before", AppUtils.getStringPref("probe"));
        assertEquals(7, AppUtils.getIntPref("probe_count"));
        assertTrue(photo.isFile());
        // The restore stops PedoService, and it must be the next stopped service the application
        // shadow recorded.
        assertEquals(PedoService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // The "restore finished" dialog's OK restarts the app (its process ends), so it is not pressed here.
    }

    /** Main's drawer → Settings' backup page, logged in to QQ as openId, the cloud queried (none yet). */
    private ActivityController<SettingActivity> cloudPage(String openId) throws Exception {
        TestSupport.startServer();
        Tencent.setTestIdentity(openId, "token", 3600, "walker", "http://example.invalid/p.png");
        MainActivity main = Drawer.start();
        Drawer.day(today, 5000, 3500);
        TestSupport.openDrawer(main);
        // Unlike Drawer.open, this keeps the controller so a caller can drive the screen's
        // lifecycle afterwards.
        ActivityController<SettingActivity> settings = TestSupport.launch(SettingActivity.class,
                Drawer.click(main, main.findViewById(R.id.panel_setting)).putExtra("page", 2));
        Drawer.idle();
        View page = Drawer.page(settings.get(), BackupFragment.class);
        SocialLoginActivity login = TestSupport.launch(SocialLoginActivity.class,
                Drawer.click(settings.get(), page.findViewById(R.id.login))).get();
        Drawer.tap(login.findViewById(R.id.btn_qq_login));
        // The login counts as done when the account layout becomes visible. The status must then
        // say there is no cloud backup, so each openId starts empty on the server.
        TestSupport.waitUntil(() -> page.findViewById(R.id.account_layout).getVisibility() == View.VISIBLE, 5000);
        TextView status = page.findViewById(R.id.status);
        TestSupport.waitUntil(() -> status.getText().toString().contains("没有云备份"), 5000);
        return settings;
    }

    @Test
    public void cloudBackupUploadsTheZipAndRestoreDownloadsAndUnpacksIt() throws Exception {
        // Each cloud test uses its own openId, so an upload from one test cannot break the other's
        // "no backup" wait.
        View page = Drawer.page(cloudPage("CLOUD-OPENID-1").get(), BackupFragment.class);
        TextView status = page.findViewById(R.id.status);

        Drawer.tap(page.findViewById(R.id.btn_cloud_backup));
        Drawer.confirm();
        TestSupport.waitUntil(() -> status.getText().toString().contains(" - "), 10000); // version - time of the backup
        // The server's index for this openId must list the 5000 steps saved for today, which shows
        // the upload reached it.
        assertTrue(TestSupport.http("/cloud_backup/index/CLOUD-OPENID-1", null).contains("\"steps\":\"5000\""));

        Drawer.day(today, 9000, 6000);
        // The dialog shown before the restore is remembered, so a different latest dialog means
        // the restore reached its confirm step.
        Dialog shown = ShadowDialog.getLatestDialog();
        Drawer.tap(page.findViewById(R.id.btn_cloud_restore));
        TestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() != shown, 10000); // downloaded and unpacked: confirm
        Drawer.confirm();
        // Steps going back from 9000 to 5000 show that the downloaded copy replaced the local
        // change.
        assertEquals(5000, PedoUtils.queryDailyLog("" + today).steps);
    }

    @Test
    public void aCloudBackupThatEndsAfterThePageIsLeftIsStillReported() throws Exception {
        ActivityController<SettingActivity> settings = cloudPage("CLOUD-OPENID-2");
        View page = Drawer.page(settings.get(), BackupFragment.class);

        Drawer.tap(page.findViewById(R.id.btn_cloud_backup));
        Drawer.confirm();
        settings.pause().stop().destroy(); // back out while the upload runs
        // Success is judged by the toast text, read from the app's resources.
        String done = app.getString(R.string.backup_succeeded);
        TestSupport.waitUntil(() -> ShadowToast.getLatestToast() != null && done.equals(((TextView) ShadowToast
                .getLatestToast().getView().findViewById(R.id.toast_notice)).getText().toString()), 10000);
    }
}
