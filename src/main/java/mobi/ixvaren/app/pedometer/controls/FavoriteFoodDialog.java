/*
 * Builds a dialog that saves a favorite food from a name, a weight and a calorie figure typed into
 * its layout. On confirm the three fields are read and validated; valid input is turned into a
 * per-100 g value, saved as a FavoriteFood, announced with a FavoriteFoodChangeEvent on the
 * default EventBus, and reported to the optional success listener. The constructor changes the
 * caller's DialogVariable (autoClose off, title set) before handing it to
 * AppUtils.buildDialogWithLayout, and prefills the name field afterwards.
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
import mobi.ixvaren.app.pedometer.utils.AppUtils;
import mobi.ixvaren.app.pedometer.utils.PedoUtils;
import mobi.ixvaren.app.pedometer.utils.SqlColumnMigrator;

public class FavoriteFoodDialog {
    private Activity activity;
    private AlertDialog dialog;
    /**
     * Optional; called with a null view only after a save completes without an exception.
     */
    private View.OnClickListener successListener;
    private DialogVariable dialogVariable;

    public FavoriteFoodDialog(Activity activity, String foodName, DialogVariable dialogVariable,
                        View.OnClickListener successListener) {
        this.activity = activity;
        this.dialogVariable = dialogVariable;
        dialogVariable.autoClose = false;
        dialogVariable.title = R.string.new_favorite_value;
        this.successListener = successListener;
        this.dialog = AppUtils.buildDialogWithLayout(activity, R.layout.dialog_favorite_food,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The outer dialog field is used because the listener's own dialog
                        // parameter is a DialogInterface, which has no findViewById.
                        TextView tvTitle = FavoriteFoodDialog.this.dialog.findViewById(R.id.title);
                        String title = tvTitle.getText().toString().trim();
                        TextView tvWeight = FavoriteFoodDialog.this.dialog.findViewById(R.id.weight);
                        String weight = tvWeight.getText().toString().trim();
                        TextView tvCalorie = FavoriteFoodDialog.this.dialog.findViewById(R.id.calorie_value);
                        String calorie = tvCalorie.getText().toString().trim();

                        // Each failed check shows a toast, focuses the field and returns before
                        // the try block, so the dismiss in its finally clause is not reached.
                        if (title.length() == 0) {
                            PedoUtils.showToast(activity, "请输入名称", Toast.LENGTH_LONG);
                            tvTitle.requestFocus();
                            return;
                        }

                        // Text that is not a number is read as zero here. A weight of zero is
                        // rejected. The calorie check below rejects zero and negative values.
                        if (weight.length() == 0 || parseNumber(weight) == 0) {
                            PedoUtils.showToast(activity, "请输入正确重量值", Toast.LENGTH_LONG);
                            tvWeight.requestFocus();
                            return;
                        }

                        if (calorie.length() == 0 || parseNumber(calorie) <= 0) {
                            PedoUtils.showToast(activity, "请输入正确热量值", Toast.LENGTH_LONG);
                            tvCalorie.requestFocus();
                            return;
                        }

                        // Any exception from parsing or saving lands in the catch, so the event,
                        // the success toast and the success listener are skipped, but the dialog
                        // is still dismissed.
                        try {
                            // scale to 100 g and divide by 4.185
                            float f100 = Float.parseFloat(calorie) * 100.0f;
                            float w = Float.parseFloat(weight);
                            // The cast truncates, e.g. calorie 200 for weight 50 gives 20000 / (50
                            // * 4.185) = 20000 / 209.25 ≈ 95.58, stored as 95.
                            int calorieValue = (int)(f100 / (w * 4.185));

                            FavoriteFood f = new FavoriteFood();
                            f.calorie = calorieValue;
                            f.name = title;

                            SqlColumnMigrator.saveWithRetry(f, 0);

                            // Posted after the save so subscribers that reload favorites find the
                            // new row.
                            EventBus.getDefault().post(new FavoriteFoodChangeEvent());

                            PedoUtils.showToast(activity,
                                    title + " 已经添加到" + activity.getResources().getString(R.string.favoriteMeal),
                                    Toast.LENGTH_LONG);
                            if (FavoriteFoodDialog.this.successListener != null) {
                                FavoriteFoodDialog.this.successListener.onClick(null);
                            }
                        } catch (Exception e2) {
                            PedoUtils.showToast(activity, "保存失败", Toast.LENGTH_LONG);
                        } finally {
                            dialog.dismiss();
                        }
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }, dialogVariable);

        // The name field starts with the passed food name and can still be edited before saving.
        TextView tvTitle = dialog.findViewById(R.id.title);
        tvTitle.setText(foodName);
    }

    /**
     * Turns text that Float.parseFloat rejects, such as "12a", into 0 so the checks above treat it
     * like an empty field.
     */
    private static float parseNumber(String s) {
        try {
            return Float.parseFloat(s);
        } catch (NumberFormatException e) {
            return 0f;
        }
    }
}
