/*
 * Stores three foods and today's log, then reads the calorie screen's calendar for today: its
 * scheme mark, its six summary rows and the net total. Opening the lunch row leads to
 * DailyFoodActivity, where edit mode, select all and delete remove both lunch foods at once. The
 * summary list of the calorie screen, still alive, is then checked for the new total.
 */
package mobi.ixvaren.app.pedometer.diet;

import static mobi.ixvaren.app.pedometer.diet.Diet.row;
import static mobi.ixvaren.app.pedometer.diet.Diet.tap;
import static mobi.ixvaren.app.pedometer.diet.Diet.text;
import static mobi.ixvaren.app.pedometer.testing.TestSupport.launch;
import static mobi.ixvaren.app.pedometer.testing.TestSupport.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.activeandroid.query.Select;
import com.haibin.calendarview.CalendarView;

import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.sqlite.DailyFood;
import mobi.ixvaren.app.pedometer.sqlite.DailyLog;
import mobi.ixvaren.app.pedometer.ui.CalorieActivity;
import mobi.ixvaren.app.pedometer.ui.DailyFoodActivity;
import mobi.ixvaren.app.pedometer.utils.PedoUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The calendar marks each day by its net calories and lists the day's meals, exercise and
 * total; a meal opens DailyFoodActivity, which deletes several of its foods at once.
 */
@RunWith(RobolectricTestRunner.class)
public class DietDiaryTest {

    /**
     * foodCalorie uses integer division: 54 × 250 / 100 = 135, 116 × 200 / 100 = 232 and 181 × 150
     * / 100 = 271.5, cut to 271.
     */
    private static void eat(DailyLog day, String name, int type, int calorie, int weight) {
        DailyFood food = new DailyFood();
        food.logDate = day.logDate;
        food.name = name;
        food.type = type;
        food.calorie = calorie;
        food.weight = weight;
        food.foodCalorie = calorie * weight / 100;
        food.save();
    }

    @Test
    public void theCalendarSumsADayAndAMealLosesSeveralFoods() throws Exception {
        // Today's log carries 6000 steps and 250 kcal walked off; the calendar uses these as the
        // day's exercise.
        DailyLog today = PedoUtils.getOrCreateTodayLog();
        today.steps = 6000;
        today.calorie = 250;
        today.save();
        eat(today, "牛奶", 0, 54, 250);
        eat(today, "米饭", 1, 116, 200);
        eat(today, "鸡腿", 1, 181, 150);

        CalorieActivity calorie = launch(CalorieActivity.class, new Intent()).get();
        tap(calorie.findViewById(R.id.fl_current));
        CalendarView calendar = calorie.findViewById(R.id.calendarView);
        // 135 + 503 eaten, 250 walked off: a "big" day
        assertEquals("大", calendar.getSelectedCalendar().getScheme());
        RecyclerView summary = calorie.findViewById(R.id.calendar_list);
        // Of the six rows, row 2 is lunch, row 3 is exercise and row 5 is the total.
        assertEquals(6, summary.getAdapter().getItemCount());
        assertTrue(text(row(summary, 2), R.id.title_view).startsWith("午餐"));
        // Lunch is the two type-1 foods: 232 + 271 = 503.
        assertEquals("503大卡", text(row(summary, 2), R.id.amount_view));
        assertEquals("运动6000步", text(row(summary, 3), R.id.title_view));
        // Net total: 135 + 503 − 250 = 388.
        assertEquals("388大卡", text(row(summary, 5), R.id.amount_view));

        tap(row(summary, 2).findViewById(R.id.title_view));
        // The tap on the lunch title only started an intent; the activity is launched from that
        // intent.
        DailyFoodActivity lunch = launch(DailyFoodActivity.class, nextStarted(calorie)).get();
        RecyclerView foods = lunch.findViewById(R.id.food_recycler_view);
        assertEquals(2, foods.getAdapter().getItemCount());
        tap(lunch.findViewById(R.id.edit_toggle));
        tap(lunch.findViewById(R.id.select_all_button));
        // Select all marks both lunch foods, and the delete button shows that count.
        assertEquals("删除（2）", text(lunch.getWindow().getDecorView(), R.id.delete_button));
        tap(lunch.findViewById(R.id.delete_button));

        assertEquals(0, foods.getAdapter().getItemCount());
        // Only the breakfast milk is left in the table.
        assertEquals(1, new Select().from(DailyFood.class).count());
        // the calendar's day follows: breakfast only, 115 below the line
        assertEquals("115大卡", text(row(summary, summary.getAdapter().getItemCount() - 1), R.id.amount_view));
    }
}
