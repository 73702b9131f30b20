/*
 * Shared meal labels and a 60 dp reference size, converted to pixels when the interface
 * initializes.
 */
package mobi.ixvaren.app.pedometer.core;

import mobi.ixvaren.app.pedometer.PedoApp;
import mobi.ixvaren.app.pedometer.utils.AppUtils;

public interface MealConstants {
    String[] mealNames = new String[]{"早餐", "午餐", "晚餐", "宵夜", "零食"};
    int referenceSize = AppUtils.dpToPx(PedoApp.getInstance(), 60.0F);
}
