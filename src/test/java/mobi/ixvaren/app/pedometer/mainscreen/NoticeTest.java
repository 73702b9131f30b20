/*
 * Robolectric test that stores a due Task under key 8, which it treats as the weight reminder,
 * then opens the main screen through MainScreen and follows the message box. It checks the
 * reminder's text, checks that showing it moves the task's start a week ahead, and checks that its
 * action button starts SettingActivity. Closing that then brings the next queued reminder.
 * MainScreen.close runs after each test so no screen is left over for the next one.
 */
package mobi.ixvaren.app.pedometer.mainscreen;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.sqlite.Task;
import mobi.ixvaren.app.pedometer.testing.TestSupport;
import mobi.ixvaren.app.pedometer.ui.MainActivity;
import mobi.ixvaren.app.pedometer.ui.SettingActivity;
import mobi.ixvaren.app.pedometer.utils.DateUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The reminders ReminderController queues come one by one in Main's message box. */
@RunWith(RobolectricTestRunner.class)
public class NoticeTest {

    /**
     * Runs after every test, pass or fail, so a screen opened by one test cannot receive the next
     * test's events.
     */
    @After
    public void closeScreens() {
        MainScreen.close();
    }

    @Test
    public void aDueWeightReminderShowsAndItsButtonOpensTheWeightTab() {
        Task weight = new Task();
        weight.key = 8;
        // A start one day in the past makes the task already due when the main screen opens, so it
        // is queued at start-up.
        weight.startAt = DateUtils.addDays(DateUtils.now(), -1).getTime();
        weight.save();
        MainActivity main = MainScreen.open();
        // Idling the main looper for 1000 ms lets the queued reminder reach the message box before
        // its views are read.
        MainScreen.idleFor(1000);

        View box = main.findViewById(R.id.message);
        assertEquals(View.VISIBLE, box.getVisibility());
        assertEquals(main.getString(R.string.msg_medal_summery_empty), text(box, R.id.content));
        // Once shown, the reminder comes again in a week.
        assertEquals(DateUtils.startOfDay(DateUtils.addDays(DateUtils.now(), 7)).getTime(), Task.whereKey(8).startAt);

        TestSupport.click(box.findViewById(R.id.msgbox_action));
        Intent settings = TestSupport.nextStarted(main);
        assertEquals(SettingActivity.class.getName(), settings.getComponent().getClassName());
        // SettingActivity's first tab (page 0) is the weight tab.
        assertEquals(0, settings.getIntExtra("page", 0));

        // Closing it brings the next reminder of the queue: trying the skins.
        MainScreen.idleFor(1000);
        assertEquals(View.VISIBLE, box.getVisibility());
        assertEquals(main.getString(R.string.tip_try_skin), text(box, R.id.content));
    }

    /**
     * Reads the text of the TextView with this id inside the box; it throws ClassCastException if
     * that id names another kind of view.
     */
    private static String text(View box, int id) {
        return ((TextView) box.findViewById(id)).getText().toString();
    }
}
