/*
 * Robolectric test of the notification centre. Notices makes another user reply to this user's
 * theme comment on the test server, and the test saves this user's login. It launches
 * NotifyActivity and waits for the first real row, which must show the replier's nick name, the
 * reply and the original comment. Clicking that row must start SkinCommentActivity carrying a
 * CommentBean whose id equals the comment id that Notices returned.
 */
package mobi.ixvaren.app.pedometer.server;

import static mobi.ixvaren.app.pedometer.testing.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import mobi.ixvaren.app.pedometer.PedoApp;
import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.beans.CommentBean;
import mobi.ixvaren.app.pedometer.testing.TestSupport;
import mobi.ixvaren.app.pedometer.ui.NotifyActivity;
import mobi.ixvaren.app.pedometer.ui.SkinCommentActivity;
import mobi.ixvaren.app.pedometer.utils.PedoUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The notification centre lists what the server holds for me; an item opens its screen. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    @Test
    public void listsMyNotificationsAndOpensTheRepliedComment() throws Exception {
        TestSupport.startServer();
        long comment = Notices.replyToCommentOf("j17-me");
        // The open id matches the one used in replyToCommentOf, so the server's list for this
        // login holds that reply.
        PedoUtils.saveQqLogin("token", "j17-me", "7200");
        TestSupport.prepareDevice();
        // NotifyActivity's image views need Fresco set up, and here no MainActivity runs to do it.
        PedoApp.getInstance().initFresco(); // done by MainActivity, whose drawer opens this screen
        NotifyActivity screen = TestSupport.launch(NotifyActivity.class, null).get();
        RecyclerView list = screen.findViewById(R.id.notify_list);
        RecyclerView.ViewHolder[] row = new RecyclerView.ViewHolder[1];
        // The row is fetched inside the wait because view holders exist only after the
        // RecyclerView has laid out the loaded data.
        waitUntil(() -> (row[0] = list.findViewHolderForAdapterPosition(1)) != null, 5000); // 0 is the refresh header
        assertEquals("小明", ((TextView) row[0].itemView.findViewById(R.id.nameTextView)).getText().toString());
        assertEquals("同感", ((TextView) row[0].itemView.findViewById(R.id.contentTextView)).getText().toString());
        assertEquals("主题真好看", ((TextView) row[0].itemView.findViewById(R.id.commentTextView)).getText().toString());

        TestSupport.click(row[0].itemView);
        Intent[] opened = new Intent[1];
        waitUntil(() -> (opened[0] = TestSupport.nextStarted(screen)) != null, 5000);
        assertEquals(SkinCommentActivity.class.getName(), opened[0].getComponent().getClassName());
        // The parcelled comment carries the id of the first comment posted, not the reply's id.
        assertEquals(comment, ((CommentBean) opened[0].getParcelableExtra("comment")).getId());
    }
}
