/*
 * Checks that picking a user from a comment's likers list opens that user's home page with their
 * step total and their comments. It seeds the server over HTTP first: a social log-in for j69-a, a
 * step sync, two comments and one like. It then launches UserListActivity for the liked comment,
 * taps the only name row and launches the UserHomeActivity intent that the tap produced. The
 * helpers shown() and texts() walk the window's whole view tree and keep only the shown views with
 * a given id, so assertions see what is on screen in tree order.
 */
package mobi.ixvaren.app.pedometer.social;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

import mobi.ixvaren.app.pedometer.PedoApp;
import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.testing.TestSupport;
import mobi.ixvaren.app.pedometer.ui.UserHomeActivity;
import mobi.ixvaren.app.pedometer.ui.UserListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A user picked from a list opens their home page: their totals and their comments, newest first. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp") // room for the whole feed
public class UserHomeTest {

    @Test
    public void aListedUsersHomeShowsTheirTotalsAndFeed() throws Exception {
        Social.startServer();
        TestSupport.http("/wb/login/social", "open_id=j69-a&nick_name=Bing");
        // The 12345 synced here is the value the home page's stepsView must show later on.
        TestSupport.http("/wb/sync/today", "open_id=j69-a&totalSteps=12345");
        // Only the first comment's id is kept, for the like and the likers list. The second
        // comment is posted later, so a newest-first feed puts it on top.
        long first = comment("Lovely skin");
        comment("Second thoughts");
        // The comment is liked by j69-a itself, so its likers list holds exactly one name, Bing.
        TestSupport.http("/comment/theme/zan/" + first + "/j69-a", null);
        // Both calls must come before the launches below, because these screens show images
        // through Fresco.
        TestSupport.prepareDevice();
        PedoApp.getInstance().initFresco(); // done by MainActivity, open behind the comment screens
        // The likers of a comment, as the comment screen's like row opens them
        Intent likers = new Intent(RuntimeEnvironment.getApplication(), UserListActivity.class)
                .putExtra("what", "theme_comment").putExtra("id", "" + first);
        UserListActivity list = TestSupport.launch(UserListActivity.class, likers).get();
        // The list fills from the server off the main thread, so the main looper is pumped until a
        // name row shows. Inside waitUntil the 5000 ms becomes at least 30 s.
        TestSupport.waitUntil(() -> !texts(list, R.id.name).isEmpty(), 5000);
        assertEquals(List.of("Bing"), texts(list, R.id.name));
        // The row is taken as the name view's parent. Social.click gives back the intent that
        // tapping it starts, and that intent is launched by hand.
        View row = (View) shown(list, R.id.name).get(0).getParent();
        UserHomeActivity home = TestSupport.launch(UserHomeActivity.class, Social.click(list, row)).get();

        assertEquals("Bing的动态", ((TextView) home.findViewById(R.id.tv_user_title)).getText().toString());
        // Waiting for the feed text is the readiness check. The name and steps views are asserted
        // straight after it without a wait of their own.
        TestSupport.waitUntil(() -> !texts(home, R.id.contentView).isEmpty(), 5000);
        assertEquals(List.of("Bing"), texts(home, R.id.statsNameView));
        assertEquals(List.of("12345"), texts(home, R.id.stepsView));
        assertEquals(List.of("Second thoughts", "Lovely skin"), texts(home, R.id.contentView));
        // Both comments were posted with themepkg=pkg.j69, so each feed row's theme label carries
        // that package.
        assertEquals(List.of("主题：pkg.j69", "主题：pkg.j69"), texts(home, R.id.themeView));
    }

    /** User j69-a comments on a skin from their own phone; returns the comment's id. */
    private static long comment(String text) throws Exception {
        String answer = TestSupport.http("/comment/theme/add", "comments=" + text + "&themepkg=pkg.j69&reply_id=-1&open_id=j69-a&nick_name=Bing");
        // The answer is a JSON object whose nested comment object holds the new id.
        return new JsonParser().parse(answer).getAsJsonObject().getAsJsonObject("comment").get("id").getAsLong();
    }

    /** The shown views with this id, in screen order. */
    private static List<TextView> shown(Activity a, int id) {
        // Social.collect fills the list with the views under the decor view. Filtering on isShown
        // drops hidden views with the same id.
        List<View> views = new ArrayList<>();
        Social.collect(a.getWindow().getDecorView(), views);
        List<TextView> out = new ArrayList<>();
        for (View v : views) {
            if (v.getId() == id && v.isShown()) {
                // The cast throws ClassCastException if a shown view with this id is not a
                // TextView.
                out.add((TextView) v);
            }
        }
        return out;
    }

    private static List<String> texts(Activity a, int id) {
        // The list is empty when nothing with this id is shown, which the waitUntil conditions
        // above rely on.
        List<String> out = new ArrayList<>();
        for (TextView v : shown(a, id)) {
            out.add(v.getText().toString());
        }
        return out;
    }
}
