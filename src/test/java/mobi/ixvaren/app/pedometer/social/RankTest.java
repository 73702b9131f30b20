/*
 * Checks the rank screen opened from the personal centre's rank panel. Two other users are seeded
 * on the server with different today and total counts. Page 0 must order them by today's steps and
 * page 1 by totals, and the numbers make these two orders opposite. Names are read from the
 * visible rows of each page's fragment.
 */
package mobi.ixvaren.app.pedometer.social;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.testing.TestSupport;
import mobi.ixvaren.app.pedometer.ui.MainActivity;
import mobi.ixvaren.app.pedometer.ui.RankActivity;
import mobi.ixvaren.app.pedometer.ui.SocialLoginActivity;
import mobi.ixvaren.app.pedometer.ui.rank.RankFragment;
import mobi.ixvaren.app.pedometer.utils.PedoUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The personal centre's rank panel opens today's and the overall ranking of the synced totals. */
@RunWith(RobolectricTestRunner.class)
public class RankTest {

    @Test
    public void rankScreenListsTodaysAndOverallRankingFromSyncedTotals() throws Exception {
        Social.startServer();
        // 阿甲 leads on total (9000 against 5000) and 阿乙 leads on today (7000 against 3000), so the
        // two pages must list them in opposite orders.
        user("j66-a", "阿甲", 9000, 3000);
        user("j66-b", "阿乙", 5000, 7000);
        // The log-in is saved directly and this user never syncs, so each page lists exactly the
        // two seeded users.
        PedoUtils.saveQqLogin("token", "j66-me", "7200");
        MainActivity main = Social.startMain();
        SocialLoginActivity login = TestSupport.launch(SocialLoginActivity.class, Social.fromDrawer(main, R.id.user_photo_panel)).get();
        RankActivity rank = TestSupport.launch(RankActivity.class, Social.click(login, login.findViewById(R.id.rank_panel))).get();

        // The ranking comes from the server, so the test waits for both rows before checking their
        // order.
        TestSupport.waitUntil(() -> names(rank, 0).size() == 2, 5000);
        assertEquals(List.of("阿乙", "阿甲"), names(rank, 0));
        TabLayout tabs = rank.findViewById(R.id.tabLayout);
        Social.tap(((ViewGroup) tabs.getChildAt(0)).getChildAt(1)); // the overall ranking
        TestSupport.waitUntil(() -> names(rank, 1).size() == 2, 5000);
        assertEquals(List.of("阿甲", "阿乙"), names(rank, 1));
    }

    /** Another user logs in and syncs from their own phone. */
    private static void user(String openId, String nick, int total, int today) throws Exception {
        // The nick is URL-encoded because it is not ASCII.
        TestSupport.http("/wb/login/social", "open_id=" + openId + "&nick_name=" + java.net.URLEncoder.encode(nick, "UTF-8"));
        TestSupport.http("/wb/sync/today", "open_id=" + openId + "&totalSteps=" + total + "&todaySteps=" + today);
    }

    /** The names the ranking page shows, top first. */
    private static List<String> names(RankActivity rank, int page) {
        // Looks through every fragment and picks the page by its ARG_PAGE argument. A fragment
        // whose view is not yet created adds nothing.
        List<String> out = new ArrayList<>();
        for (Fragment f : rank.getSupportFragmentManager().getFragments()) {
            if (f instanceof RankFragment && f.getArguments().getInt("ARG_PAGE") == page && f.getView() != null) {
                List<View> views = new ArrayList<>();
                Social.collect(f.getView(), views);
                for (View v : views) {
                    // isShown skips rows that are present but hidden, so only the names on screen
                    // count.
                    if (v.getId() == R.id.name && v.isShown()) {
                        out.add(((TextView) v).getText().toString());
                    }
                }
            }
        }
        return out;
    }
}
