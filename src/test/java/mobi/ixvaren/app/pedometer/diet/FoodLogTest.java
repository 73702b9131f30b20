/*
 * Searches for 鸡腿 by text, opens the logging dialog from the one result row, picks 150 g and
 * lunch, and confirms. The test then checks the single stored DailyFood row, the favourite created
 * with a counter of 0, and the server's hot words, which list the food once the upload has
 * arrived.
 */
package mobi.ixvaren.app.pedometer.diet;

import static mobi.ixvaren.app.pedometer.diet.Diet.pick;
import static mobi.ixvaren.app.pedometer.diet.Diet.row;
import static mobi.ixvaren.app.pedometer.diet.Diet.server;
import static mobi.ixvaren.app.pedometer.diet.Diet.tap;
import static mobi.ixvaren.app.pedometer.testing.TestSupport.launch;
import static mobi.ixvaren.app.pedometer.testing.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.activeandroid.query.Select;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.List;

import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.sqlite.DailyFood;
import mobi.ixvaren.app.pedometer.sqlite.FavoriteFood;
import mobi.ixvaren.app.pedometer.testing.TestSupport;
import mobi.ixvaren.app.pedometer.ui.CalorieTextResultActivity;
import mobi.ixvaren.app.pedometer.utils.PedoUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Logging a found food into a meal stores a DailyFood row and posts /calorie/log. */
@RunWith(RobolectricTestRunner.class)
public class FoodLogTest {

    @Test
    public void loggingAFoodStoresTheMealAndTellsTheServer() throws Exception {
        TestSupport.startServer();
        CalorieTextResultActivity search = launch(CalorieTextResultActivity.class, new Intent()).get();
        EditText input = search.findViewById(R.id.input_field);
        input.setText("鸡腿");
        // The IME search action starts the query, as the keyboard's search key does.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        XRecyclerView list = search.findViewById(R.id.input_result_list);
        // Three items are the refresh header, one result and the load-more footer.
        waitUntil(() -> list.getAdapter().getItemCount() == 3, 5000);

        // Row 1 is the first result after the header.
        tap(row(list, 1).findViewById(R.id.diary_button));
        View log = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        tap(log.findViewById(R.id.weightPanel));
        pick("150");
        tap(log.findViewById(R.id.mealTypePanel));
        pick("午餐");
        tap(log.findViewById(R.id.okBtn));

        List<DailyFood> foods = new Select().from(DailyFood.class).execute();
        assertEquals(1, foods.size());
        DailyFood food = foods.get(0);
        assertEquals("鸡腿", food.name);
        // Lunch is stored as type 1.
        assertEquals(1, food.type);
        assertEquals(150, food.weight);
        // 271 is 150 g at the found food's per-100 g calories, kept as a whole number.
        assertEquals(271, food.foodCalorie);
        assertEquals(PedoUtils.getOrCreateTodayLog().logDate, food.logDate);
        // a logged food also becomes a favourite, and the server counts it among its hot words
        assertEquals(0, FavoriteFood.findByName("鸡腿").counter);
        // The post runs in the background, so the GET is repeated for up to 5 s; an IO failure
        // gives "" and the check simply runs again.
        waitUntil(() -> server("/calorie/swords").contains("鸡腿"), 5000);
    }
}
