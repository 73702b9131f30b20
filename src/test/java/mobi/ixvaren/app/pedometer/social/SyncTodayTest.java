package mobi.ixvaren.app.pedometer.social;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.TimerTask;

import mobi.ixvaren.app.pedometer.PedoApp;
import mobi.ixvaren.app.pedometer.sqlite.DailyLog;
import mobi.ixvaren.app.pedometer.testing.TestSupport;
import mobi.ixvaren.app.pedometer.utils.PedoUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** Once Main has seen the QQ log-in, each sync tick posts today's numbers and the totals to the server. */
@RunWith(RobolectricTestRunner.class)
public class SyncTodayTest {

    @Test
    public void eachSyncTickPostsTodaysNumbersAndTheTotals() throws Exception {
        Social.startServer();
        PedoUtils.saveQqLogin("token", "j70-me", "7200");
        DailyLog yesterday = new DailyLog();
        yesterday.logDate = 20200101;
        yesterday.steps = 4000;
        yesterday.save();
        walkToday(6000);
        Social.startMain();

        // The sync runs every minute from a timer: run its task as the timer would.
        TimerTask tick = ReflectionHelpers.getField(PedoApp.getInstance().getSyncController(), "syncTask");
        tick.run();
        TestSupport.waitUntil(() -> me().get("totalSteps").getAsLong() == 6000, 5000); // today's ranking
        assertEquals(10000, total().get("totalSteps").getAsLong());

        walkToday(7500);
        tick.run();
        TestSupport.waitUntil(() -> me().get("totalSteps").getAsLong() == 7500, 5000);
        assertEquals(11500, total().get("totalSteps").getAsLong());
    }

    private static void walkToday(int steps) {
        DailyLog today = PedoUtils.getOrCreateTodayLog();
        today.steps = steps;
        today.save();
    }

    /** My entry in the server's ranking of today's steps. */
    private static JsonObject me() {
        try {
            return new JsonParser().parse(TestSupport.http("/step/rank/today", null)).getAsJsonArray().get(0).getAsJsonObject();
        } catch (Exception e) {
            JsonObject none = new JsonObject();
            none.addProperty("totalSteps", -1);
            return none;
        }
    }

    private static JsonObject total() throws Exception {
        return new JsonParser().parse(TestSupport.http("/step/rank/total", null)).getAsJsonArray().get(0).getAsJsonObject();
    }
}
