/*
 * Holds five meal labels and a 60 dp default size in pixels.
 */
package mobi.ixvaren.app.pedometer.core;

import mobi.ixvaren.app.pedometer.PedoApp;
import mobi.ixvaren.app.pedometer.utils.PedoHelper;

public interface MealLabels {
    String[] mealNames={"早餐","午餐","晚餐","宵夜","零食"};
    int defaultSize= PedoHelper.dpToPx(PedoApp.getInstance(), 60.0f);
}
