/*
 * Robolectric test that starts the test server, opens FeedActivity, types a message and taps send.
 * It then waits for the list adapter to hold two items. The first item must be the sent Feed,
 * carrying a server-assigned rid above zero and showing the typed text, and the input field must
 * be empty afterwards.
 */
package mobi.ixvaren.app.pedometer.server;

import static mobi.ixvaren.app.pedometer.testing.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.sqlite.Feed;
import mobi.ixvaren.app.pedometer.testing.TestSupport;
import mobi.ixvaren.app.pedometer.ui.FeedActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A feedback message goes to the server and then shows in the screen's list. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    @Test
    public void sentMessageComesBackInTheList() throws Exception {
        TestSupport.startServer();
        FeedActivity screen = TestSupport.launch(FeedActivity.class, null).get();
        EditText input = screen.findViewById(R.id.editText_message);
        input.setText("步数好像少算了");
        // Sending happens off the main thread, so the list is polled below instead of read at
        // once.
        TestSupport.click(screen.findViewById(R.id.button_send));

        ListView list = screen.findViewById(R.id.feed_list);
        // Waits up to 5000 ms; an item count other than 2 makes the wait time out.
        waitUntil(() -> list.getAdapter().getCount() == 2, 5000); // the message and the robot's thanks
        Feed sent = (Feed) list.getAdapter().getItem(0);
        assertTrue("numbered by the server", sent.rid > 0);
        // Builds row 0's view straight from the adapter, so the check does not depend on the
        // ListView having laid out its children.
        TextView shown = list.getAdapter().getView(0, null, list).findViewById(R.id.feed_content);
        assertEquals("步数好像少算了", shown.getText().toString());
        // An empty field shows the input was cleared once the message was sent.
        assertEquals("", input.getText().toString());
    }
}
