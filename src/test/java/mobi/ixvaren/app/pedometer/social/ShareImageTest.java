/*
 * Checks the history screen's share menu. The "朋友圈" entry hands the WeChat SDK an image request,
 * and the "QQ空间" entry goes through QQActivity to a QZone share. Each share carries an image file
 * that exists, and the server records both. The app's WeChat API object is replaced by a proxy
 * that only records sendReq calls. Entries are found by their labels in the latest dialog, and the
 * server's records are read from shares.json in its data folder.
 */
package mobi.ixvaren.app.pedometer.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.tencent.connect.share.QQShare;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.tauth.Tencent;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import mobi.ixvaren.app.pedometer.PedoApp;
import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.testing.TestSupport;
import mobi.ixvaren.app.pedometer.ui.HistoryActivity;
import mobi.ixvaren.app.pedometer.ui.MainActivity;
import mobi.ixvaren.app.pedometer.ui.QQActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** History's share menu sends the page as an image to WeChat Moments or QZone as its entries say, and tells the server. */
@RunWith(RobolectricTestRunner.class)
public class ShareImageTest {

    @Test
    public void menuEntriesShareTheImageToTheirTargetsAndTheServerHearsOfIt() throws Exception {
        // The returned folder is where the server writes shares.json, which is read at the end.
        File data = Social.startServer();
        List<BaseReq> sentToWx = new ArrayList<>(); // the WeChat app is not here: keep what the app hands the SDK
        // This replaces the private wxApi field. The proxy returns the list's add result for
        // sendReq and null for any other method.
        ReflectionHelpers.setField(PedoApp.getInstance(), "wxApi", Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{IWXAPI.class}, (p, m, a) -> m.getName().equals("sendReq") ? sentToWx.add((BaseReq) a[0]) : null));
        MainActivity main = Social.startMain();
        HistoryActivity history = TestSupport.launch(HistoryActivity.class, Social.fromDrawer(main, R.id.panel_history)).get();

        // Social.tap idles the looper, so the request has been recorded by the next line.
        Social.tap(menuEntry(history, "朋友圈"));
        SendMessageToWX.Req wx = (SendMessageToWX.Req) sentToWx.get(0);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, wx.scene);
        assertTrue(new File(((WXImageObject) wx.message.mediaObject).imagePath).exists());

        // This entry is clicked without idling, and the intent it started is read from the
        // application.
        TestSupport.click(menuEntry(history, "QQ空间"));
        Intent relay = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(QQActivity.class.getName(), relay.getComponent().getClassName());
        // Launching the relay activity lets it make the QQ share call, and its request is read
        // next.
        TestSupport.launch(QQActivity.class, relay);
        Bundle qq = Tencent.getLastShareRequest();
        assertEquals(QQShare.SHARE_TO_QQ_FLAG_QZONE_AUTO_OPEN, qq.getInt(QQShare.SHARE_TO_QQ_EXT_INT));
        assertTrue(new File(qq.getString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL)).exists());

        File shares = new File(data, "shares.json");
        // Waits for the record with share_type 2, then also requires one with share_type 0 and lb
        // summary. The file may be written after the share calls return.
        TestSupport.waitUntil(() -> read(shares).contains("\"share_type\":\"2\""), 5000);
        String posted = read(shares);
        // The posted text is the assertion message, so a failure shows what the server received.
        assertTrue(posted, posted.contains("\"share_type\":\"0\"") && posted.contains("\"lb\":\"summary\""));
    }

    /** Opens the share menu and finds the entry with the given label. */
    private static View menuEntry(HistoryActivity history, String label) {
        // Each call opens the menu again, so every lookup searches a fresh dialog.
        Social.tap(history.findViewById(R.id.share_icon));
        Dialog menu = ShadowDialog.getLatestDialog();
        List<View> views = new ArrayList<>();
        Social.collect(menu.getWindow().getDecorView(), views);
        for (View v : views) {
            // The matching label's parent is returned as the entry, so the tap reaches the whole
            // entry and not just its text.
            if (v instanceof TextView && label.contentEquals(((TextView) v).getText())) {
                return (View) v.getParent();
            }
        }
        throw new AssertionError("no entry " + label);
    }

    /**
     * A missing or unreadable file gives empty text, so the poll keeps going instead of throwing.
     */
    private static String read(File f) {
        try {
            return f.exists() ? new String(Files.readAllBytes(f.toPath()), "UTF-8") : "";
        } catch (Exception e) {
            return "";
        }
    }
}
