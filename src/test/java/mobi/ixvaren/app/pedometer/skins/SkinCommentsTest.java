/*
 * Drives one skin's preview screen end to end against the local server. A QQ log-in unlocks
 * liking, and then the test comments, replies, opens the reply thread, likes a comment, files a
 * report and opens the list of likers. Each step taps real views and then polls with
 * TestSupport.waitUntil, because the screen changes only after the server answers. All steps share
 * one preview activity and its comment list, so their order matters: the reply needs the comment,
 * and the likers row is found by the like the thread gave.
 */
package mobi.ixvaren.app.pedometer.skins;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.tauth.Tencent;

import java.util.List;

import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.testing.TestSupport;
import mobi.ixvaren.app.pedometer.ui.SkinCommentActivity;
import mobi.ixvaren.app.pedometer.ui.SkinPreviewActivity;
import mobi.ixvaren.app.pedometer.ui.SocialLoginActivity;
import mobi.ixvaren.app.pedometer.ui.UserListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Likes, comments, replies and reports on a skin reach the server and show; the users who liked are listed. */
@RunWith(RobolectricTestRunner.class)
public class SkinCommentsTest {

    @Test
    public void likesCommentsRepliesAndReportsReachTheServerAndShow() throws Exception {
        // The server starts first because publish and every later request go to it.
        TestSupport.startServer();
        // publish returns only once the server reports the package ready, so the recommended page
        // can list it.
        Skins.publish("Pine J61", "main_bg_color=#ff1b5e20");
        SkinPreviewActivity preview = Skins.openPreview("Pine J61");

        TestSupport.tap(preview.findViewById(R.id.zan_count)); // liking needs a QQ log-in first
        // The identity is set before the QQ button is tapped, so the log-in that follows returns
        // this user.
        Tencent.setTestIdentity("qq-ann-j61", "token-j61", 3600, "Ann J61", "http://127.0.0.1:10080/none.png");
        // The first like tap started the log-in screen, and it comes up here by launching that
        // intent.
        SocialLoginActivity login = TestSupport.launch(SocialLoginActivity.class, TestSupport.nextStarted(preview)).get();
        TestSupport.tap(login.findViewById(R.id.btn_qq_login));
        // Once the log-in finishes, the preview is brought back to the front, so the next tap
        // likes as a logged-in user.
        TestSupport.waitUntil(login::isFinishing, 10000);
        TestSupport.onTop(preview);
        TestSupport.tap(preview.findViewById(R.id.zan_count));
        // The label ends with the count, and " 1" means the server counted this single like.
        TestSupport.waitUntil(() -> text(preview.findViewById(R.id.zan_count)).endsWith(" 1"), 10000);

        TestSupport.tap(preview.findViewById(R.id.comment_icon));
        // send only fills the box and taps submit, so the wait below is what shows the server took
        // the comment.
        send(preview, R.id.comment_edit, R.id.comment_submit, "Lovely J61");
        ListView list = preview.findViewById(R.id.skin_list);
        TestSupport.waitUntil(() -> Skins.row(list, R.id.content, "Lovely J61") != null, 10000);

        tapRow(list, Skins.row(list, R.id.content, "Lovely J61")); // no replies yet: answer it
        // Sent after tapping a comment that has no replies, this text counts as a reply and shows
        // as that row's first reply.
        send(preview, R.id.comment_edit, R.id.comment_submit, "Thanks J61");
        TestSupport.waitUntil(() -> text(Skins.row(list, R.id.content, "Lovely J61").findViewById(R.id.first_reply_text)).contains("Thanks J61"), 10000);
        tapRow(list, Skins.row(list, R.id.content, "Lovely J61")); // now it opens the thread
        // The thread screen loads its replies from the server, so the test waits for the reply
        // before liking.
        SkinCommentActivity thread = TestSupport.launch(SkinCommentActivity.class, TestSupport.nextStarted(preview)).get();
        ViewGroup replies = thread.findViewById(R.id.comment_list_comment);
        TestSupport.waitUntil(() -> Skins.row(replies, R.id.content, "Thanks J61") != null, 10000);
        TestSupport.tap(thread.findViewById(R.id.btn_zan_count)); // likes the comment, which has none yet
        TestSupport.waitUntil(() -> text(thread.findViewById(R.id.btn_zan_count)).endsWith(" 1"), 10000);
        // Back on the preview for the report and the likers list.
        TestSupport.onTop(preview);

        // The report dialog needs a reason tag chosen before OK. The toast's notice is the only
        // sign that the report went through.
        TestSupport.tap(preview.findViewById(R.id.report_icon));
        TestSupport.tap(ShadowDialog.getLatestDialog().findViewById(R.id.vulgar_tag));
        TestSupport.tap(ShadowDialog.getLatestDialog().findViewById(R.id.okBtn));
        TestSupport.waitUntil(() -> ShadowToast.getLatestToast() != null
                && text(ShadowToast.getLatestToast().getView().findViewById(R.id.toast_notice)).contains("投诉"), 10000);

        // The comment row is the one whose like count reads "赞 1", which is the like given in the
        // thread.
        TestSupport.tap(Skins.row(list, R.id.count_likes, "赞 1").findViewById(R.id.count_likes));
        UserListActivity likers = TestSupport.launch(UserListActivity.class, TestSupport.nextStarted(preview)).get();
        ViewGroup users = likers.findViewById(R.id.listView);
        TestSupport.waitUntil(() -> !Skins.texts(users, R.id.name).isEmpty(), 10000);
        // There is exactly one liker: the name of the identity used for the log-in.
        assertEquals(List.of("Ann J61"), Skins.texts(users, R.id.name));
    }

    /**
     * Sets the box's text and taps the submit view without waiting, so callers poll for the
     * result.
     */
    private static void send(SkinPreviewActivity preview, int input, int submit, String text) {
        ((EditText) preview.findViewById(input)).setText(text);
        TestSupport.tap(preview.findViewById(submit));
    }

    /**
     * performItemClick with the row's own position runs the list's item-click listener as a user
     * tap would. The id argument is 0.
     */
    private static void tapRow(ListView list, View row) {
        list.performItemClick(row, list.getPositionForView(row), 0);
    }

    /**
     * The cast is unchecked, so a view that is not a TextView throws ClassCastException.
     */
    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }
}
