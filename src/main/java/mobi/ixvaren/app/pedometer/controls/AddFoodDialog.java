/*
 * Shows a dialog for adding a favorite food and saves what the user enters. The constructor sets
 * up the caller's DialogVariable and opens the layout through PedoHelper.showLayoutDialog, passing
 * a confirm handler and a cancel handler. It then fills in the suggested name. On confirm, the
 * handler checks the name, weight and calorie fields and scales the calorie figure. It then saves
 * a FavoriteFood, posts a FavoriteFoodChangeEvent, shows a toast and calls the optional confirm
 * listener.
 */
package mobi.ixvaren.app.pedometer.controls;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import org.greenrobot.eventbus.EventBus;

import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.beans.DialogVariable;
import mobi.ixvaren.app.pedometer.events.FavoriteFoodChangeEvent;
import mobi.ixvaren.app.pedometer.sqlite.FavoriteFood;
import mobi.ixvaren.app.pedometer.utils.ModelSaver;
import mobi.ixvaren.app.pedometer.utils.PedoHelper;
import mobi.ixvaren.app.pedometer.utils.PedometerUtils;

public class AddFoodDialog {
    private Activity activity;
    private AlertDialog dialog;
    private DialogVariable dialogVariables;
    private View.OnClickListener confirmListener;
    public AddFoodDialog(final Activity context,
                          String foodName,
                          DialogVariable variables,
                          View.OnClickListener confirmListenerParam
                          ) {
        activity = context;
        dialogVariables = variables;
        // These settings are written onto the caller's own DialogVariable object before it is
        // passed to showLayoutDialog, so the caller sees them too.
        dialogVariables.autoClose = false;
        dialogVariables.title = R.string.msgbox_add_food_title;
        confirmListener = confirmListenerParam;

        dialog = PedoHelper.showLayoutDialog(activity,
                R.layout.wb_add_food_dialog,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface sender, int idx) {
                        // Fields are looked up at click time through the dialog reference, so they
                        // hold whatever the user typed, including any change to the prefilled
                        // name.
                        TextView foodNameTv = (TextView)dialog.findViewById(R.id.foodNameTv);
                        String foodName = foodNameTv.getText().toString().trim();
                        TextView foodWeightTv = (TextView)dialog.findViewById(R.id.foodWeightTv);
                        String foodWeightStr = foodWeightTv.getText().toString().trim();
                        TextView calorieTv = (TextView)dialog.findViewById(R.id.calorieTv);
                        String calorieStr = calorieTv.getText().toString().trim();

                        if (foodName.length() == 0) {
                            PedometerUtils.showToast(activity, "请输入名称", Toast.LENGTH_LONG);
                            foodNameTv.requestFocus();
                            return;
                        }
                        // Weight must parse as a nonzero whole number. Text such as 12.5 makes
                        // parseIntOrZero return 0 and is rejected, so the Float parsing below only
                        // ever sees integer text.
                        if (foodWeightStr.length() == 0 || parseIntOrZero(foodWeightStr) == 0) {
                            PedometerUtils.showToast(activity, "请输入正确重量值", Toast.LENGTH_LONG);
                            foodWeightTv.requestFocus();
                            return;
                        }
                        // Calorie must be strictly positive, while the weight check above only
                        // excludes zero.
                        if (calorieStr.length() == 0 || parseIntOrZero(calorieStr) <= 0) {
                            PedometerUtils.showToast(activity, "请输入正确热量值", Toast.LENGTH_LONG);
                            calorieTv.requestFocus();
                            return;
                        }
                        try {
                            // For example, calorie 837 and weight 200 give 83700 / (200 * 4.185) =
                            // 83700 / 837 = 100. The cast truncates any fraction toward zero.
                            int calorie = (int)(Float.parseFloat(calorieStr) * 100 / (Float.parseFloat(foodWeightStr) * 4.185));
                            FavoriteFood food = new FavoriteFood();
                            food.calorie = calorie;
                            food.name = foodName;
                            ModelSaver.saveWithRetry(food, 0);
                            // The event is posted after the save, so subscribers that reload
                            // favorites can see the new row.
                            EventBus.getDefault().post(new FavoriteFoodChangeEvent());
                            PedometerUtils.showToast(activity,
                                    foodName + " 已经添加到" + activity.getResources().getString(R.string.str_food_favorite),
                                    Toast.LENGTH_LONG);
                            if (confirmListener != null) {
                                // The listener receives a null View, so it must not dereference
                                // its argument.
                                confirmListener.onClick(null);
                            }
                        } catch (Exception ex) {
                        } finally {
                            // Runs whether saving succeeded or threw, so the dialog closes once
                            // validation passes. Failed validation returns before the try and
                            // leaves the dialog open.
                            sender.dismiss();
                        }
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface sender, int idx) {
                        sender.dismiss();
                    }
                },
                variables);
        // The name field can only be prefilled after showLayoutDialog has returned the dialog that
        // holds it.
        TextView foodNameTv = (TextView)dialog.findViewById(R.id.foodNameTv);
        foodNameTv.setText(foodName);
    }

    /**
     * Returns 0 for empty, non-numeric, fractional or out-of-range text, so callers treat 0 as
     * invalid input.
     */
    private static int parseIntOrZero(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
