/*
 * Logs in with QQ from Main's drawer header and checks each place the log-in shows: the stored
 * settings, the log-in screen's panels, Main's nickname and the server's total ranking. It then
 * logs out and checks that the settings, the nickname and the panels reset. The QQ identity is set
 * before the button tap, so the log-in returns that nick and photo.
 */
package mobi.ixvaren.app.pedometer.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.tencent.tauth.Tencent;

import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.beans.extra.SettingExtraData;
import mobi.ixvaren.app.pedometer.sqlite.Setting;
import mobi.ixvaren.app.pedometer.testing.TestSupport;
import mobi.ixvaren.app.pedometer.ui.MainActivity;
import mobi.ixvaren.app.pedometer.ui.SocialLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** QQ log-in from Main's drawer header, and log-out. */
@RunWith(RobolectricTestRunner.class)
public class QqLoginTest {

    @Test
    public void qqLoginStoresNickAndPhotoTellsTheServerAndShowsInMainLogoutClearsIt() throws Exception {
        TestSupport.startServer();
        Tencent.setTestIdentity("j65-me", "tok", 7200, "小明", "http://img.example/j65.png");
        MainActivity main = Social.startMain();
        Intent open = Social.fromDrawer(main, R.id.user_photo_panel);
        assertEquals(SocialLoginActivity.class.getName(), open.getComponent().getClassName());
        SocialLoginActivity login = TestSupport.launch(SocialLoginActivity.class, open).get();
        // Social.tap idles the looper, so the stored settings can be read right after.
        Social.tap(login.findViewById(R.id.btn_qq_login));

        SettingExtraData extra = Setting.getInstance(true).getExtraData2();
        assertEquals("小明", extra.getNickName());
        assertEquals("http://img.example/j65.png", extra.getPhoto());
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_success_panel).getVisibility());
        TextView nick = main.findViewById(R.id.user_nickname);
        assertEquals("小明", nick.getText().toString());
        // The server knows the user by the nick it was sent: its total ranking lists them once they sync.
        TestSupport.waitUntil(() -> {
            try {
                // The sync is resent in every poll until the ranking lists the nick. Any request
                // failure counts as not yet, so the wait continues.
                TestSupport.http("/wb/sync/today", "open_id=j65-me&totalSteps=5");
                return TestSupport.http("/step/rank/total", null).contains("小明");
            } catch (Exception e) {
                return false;
            }
        }, 5000);

        // Logging out clears the stored nick and photo and puts Main's label back to "个人中心".
        Social.tap(login.findViewById(R.id.btn_logout));
        extra = Setting.getInstance(true).getExtraData2();
        assertNull(extra.getNickName());
        assertNull(extra.getPhoto());
        assertEquals("个人中心", nick.getText().toString());
        assertTrue(login.findViewById(R.id.not_login_panel).getVisibility() == View.VISIBLE);
    }
}
