package mobi.ixvaren.app.pedometer.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.tauth.Tencent;

import mobi.ixvaren.app.pedometer.PedoApp;
import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.testing.TestSupport;
import mobi.ixvaren.app.pedometer.ui.SocialLoginActivity;
import mobi.ixvaren.app.pedometer.ui.TravelCommentDetailActivity;
import mobi.ixvaren.app.pedometer.ui.TravelRemoteDetailActivity;
import mobi.ixvaren.app.pedometer.utils.DeviceIdentifier;
import mobi.ixvaren.app.pedometer.utils.PedoUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A travel story is shown; favouring, liking, reporting, commenting and replying reach the server and show. */
@RunWith(RobolectricTestRunner.class)
public class TravelDetailTest {

    @Test
    public void travelIsShownFavouredLikedReportedAndDiscussed() throws Exception {
        TestSupport.startServer();
        TestSupport.prepareDevice();
        PedoApp.getInstance().initFresco(); // done by the screens that open a travel
        Content.publish("j72_hill", "{\"title\":\"J72 山路\",\"location\":\"杭州\",\"steps\":5200}");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get(); // a notice or a user's page
        PedoUtils.openTravelDetail(host, Content.travelId("J72 山路"));
        TestSupport.waitUntil(() -> shadowOf(host).peekNextStartedActivity() != null, 10000);
        TravelRemoteDetailActivity detail = TestSupport.launch(TravelRemoteDetailActivity.class, TestSupport.nextStarted(host)).get();
        TestSupport.onTop(detail);
        TestSupport.waitUntil(() -> text(detail, R.id.time_text).endsWith(" 1"), 10000); // viewed once
        assertTrue(text(detail, R.id.sub_title).startsWith("杭州"));
        assertTrue(text(detail, R.id.title).contains("5200"));

        String favour = text(detail, R.id.favor_text);
        TestSupport.tap(detail.findViewById(R.id.favor_text));
        TestSupport.waitUntil(() -> !text(detail, R.id.favor_text).equals(favour), 10000);
        String uuid = DeviceIdentifier.getInstance(detail).getId().toString();
        assertTrue(TestSupport.http("/wb/travels_favor/" + uuid + "/1", null).contains("J72 山路"));

        TestSupport.tap(detail.findViewById(R.id.zan_count)); // liking needs a QQ log-in first
        Tencent.setTestIdentity("qq-j72", "token-j72", 3600, "Bo J72", "http://127.0.0.1:10080/none.png");
        SocialLoginActivity login = TestSupport.launch(SocialLoginActivity.class, TestSupport.nextStarted(detail)).get();
        TestSupport.tap(login.findViewById(R.id.btn_qq_login));
        TestSupport.waitUntil(login::isFinishing, 10000);
        TestSupport.onTop(detail);
        TestSupport.tap(detail.findViewById(R.id.zan_count));
        TestSupport.waitUntil(() -> text(detail, R.id.zan_count).endsWith(" 1"), 10000);

        TestSupport.tap(detail.findViewById(R.id.tousu_toggle));
        TestSupport.tap(ShadowDialog.getLatestDialog().findViewById(R.id.tag_ad));
        TestSupport.tap(ShadowDialog.getLatestDialog().findViewById(R.id.okBtn));
        TestSupport.waitUntil(() -> ShadowToast.getLatestToast() != null
                && text(ShadowToast.getLatestToast().getView(), R.id.toast_notice).contains("投诉"), 10000);

        ListView comments = detail.findViewById(R.id.list_comments);
        TestSupport.tap(detail.findViewById(R.id.fast_input_comment));
        send(detail, "好风景 J72");
        TestSupport.waitUntil(() -> position(comments, "好风景 J72") >= 0, 10000);
        int at = position(comments, "好风景 J72");
        tapRow(comments, at); // no replies yet: answer it
        send(detail, "谢谢 J72");
        TestSupport.waitUntil(() -> text(row(comments, at), R.id.text_first_reply).contains("谢谢 J72"), 10000);
        tapRow(comments, at); // now it opens the thread
        TravelCommentDetailActivity thread = TestSupport.launch(TravelCommentDetailActivity.class, TestSupport.nextStarted(detail)).get();
        ListView replies = thread.findViewById(R.id.lvComment);
        TestSupport.waitUntil(() -> position(replies, "谢谢 J72") >= 0, 10000);

        TestSupport.tap(thread.findViewById(R.id.textViewOperatorReply)); // a reply inside the thread
        ((EditText) thread.findViewById(R.id.editTextReply)).setText("再会 J72");
        TestSupport.tap(thread.findViewById(R.id.button_comment_send));
        TestSupport.waitUntil(() -> position(replies, "再会 J72") >= 0, 10000);
        assertEquals(replies.getAdapter().getCount(), replies.getCount()); // the open list was told
    }

    private static void send(TravelRemoteDetailActivity detail, String text) throws InterruptedException {
        ((EditText) detail.findViewById(R.id.comment_content)).setText(text);
        TestSupport.tap(detail.findViewById(R.id.btn_send_comment));
    }

    private static void tapRow(ListView list, int position) {
        list.performItemClick(row(list, position), position, 0);
        TestSupport.settle();
    }

    /** A row as the list's adapter draws it (the list shows only its first rows). */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static int position(ListView list, String comment) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView content = row(list, i).findViewById(R.id.text_content);
            if (content != null && content.getText().toString().equals(comment)) {
                return i;
            }
        }
        return -1;
    }

    private static String text(Object in, int id) {
        View v = in instanceof Activity ? ((Activity) in).findViewById(id) : ((View) in).findViewById(id);
        return ((TextView) v).getText().toString();
    }
}
