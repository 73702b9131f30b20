/*
 * Adds a custom favourite food from the favourites screen, which is opened from the calorie
 * screen, and checks that the kJ value entered becomes kcal per 100 g and that the tag shows on
 * both screens. Tapping the tag opens the logging dialog; weight and meal are chosen on picker
 * wheels, and confirming stores a DailyFood row and raises the favourite's counter.
 */
package mobi.ixvaren.app.pedometer.diet;

import static mobi.ixvaren.app.pedometer.diet.Diet.pick;
import static mobi.ixvaren.app.pedometer.diet.Diet.tap;
import static mobi.ixvaren.app.pedometer.testing.TestSupport.launch;
import static mobi.ixvaren.app.pedometer.testing.TestSupport.nextStarted;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import co.lujun.androidtagview.TagContainerLayout;

import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.sqlite.DailyFood;
import mobi.ixvaren.app.pedometer.sqlite.FavoriteFood;
import mobi.ixvaren.app.pedometer.testing.TestSupport;
import mobi.ixvaren.app.pedometer.ui.CalorieActivity;
import mobi.ixvaren.app.pedometer.ui.FavoriteFoodActivity;
import mobi.ixvaren.app.pedometer.utils.PedoUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** A favourite food is added, listed (there and on the calorie screen) and logged with one tap. */
@RunWith(RobolectricTestRunner.class)
public class FavoriteFoodTest {

    @Test
    public void aCustomFavouriteIsListedAndLoggedQuickly() throws Exception {
        TestSupport.startServer();
        CalorieActivity calorie = launch(CalorieActivity.class, new Intent()).get();
        tap(calorie.findViewById(R.id.myFavBut));
        FavoriteFoodActivity favorites = launch(FavoriteFoodActivity.class, nextStarted(calorie)).get();

        tap(favorites.findViewById(R.id.custom_button));
        View add = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((EditText) add.findViewById(R.id.title)).setText("自制沙拉");
        ((EditText) add.findViewById(R.id.weight)).setText("200");
        ((EditText) add.findViewById(R.id.calorie_value)).setText("500");
        // 500 kJ for 200 g is 250 kJ per 100 g before the conversion checked below.
        tap(add.findViewById(R.id.okBtn));
        // 500 kJ for 200 g is 59 kcal per 100 g
        assertEquals(59, FavoriteFood.findByName("自制沙拉").calorie);
        TagContainerLayout tags = favorites.findViewById(R.id.tag_layout);
        assertEquals("自制沙拉", tags.getTagText(0));
        // The calorie screen, still open underneath, lists the new favourite as well.
        assertEquals("自制沙拉", ((TagContainerLayout) calorie.findViewById(R.id.favTags)).getTagText(0));

        // A tap on the tag opens the same logging dialog that search results use.
        tap(tags.getChildAt(0));
        View log = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("59大卡/100克", ((TextView) log.findViewById(R.id.calorie)).getText().toString());
        tap(log.findViewById(R.id.weightPanel));
        pick("300");
        tap(log.findViewById(R.id.mealTypePanel));
        pick("晚餐");
        // Choosing 晚餐 stores the food with type 2, the value the lookup below asks for.
        tap(log.findViewById(R.id.okBtn));

        DailyFood food = DailyFood.findDailyFood(PedoUtils.getOrCreateTodayLog().logDate, "自制沙拉", 2);
        assertEquals(300, food.weight);
        // 59 kcal per 100 g × 300 g / 100 = 177.
        assertEquals(177, food.foodCalorie);
        // A single logging through the tag counts once.
        assertEquals(1, FavoriteFood.findByName("自制沙拉").counter);
    }
}
