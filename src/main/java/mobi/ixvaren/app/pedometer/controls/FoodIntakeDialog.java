/*
 * Builds a dialog that logs how much of one food was eaten and at which meal. Two pickers, one for
 * the amount in grams and one over MealConstants.mealNames, write their choice into text views of
 * the dialog layout; tapping the weight or meal-type panel opens the matching picker. On confirm
 * the two texts are checked, passed to the optional listener, and logged through
 * PedoUtils.logCalorie with the meal's index in mealNames. The meal type starts at the current
 * time-of-day period.
 */
package mobi.ixvaren.app.pedometer.controls;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.qqtheme.framework.picker.NumberPicker;
import cn.qqtheme.framework.picker.SinglePicker;

import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.beans.DialogVariable;
import mobi.ixvaren.app.pedometer.core.MealConstants;
import mobi.ixvaren.app.pedometer.utils.AppUtils;
import mobi.ixvaren.app.pedometer.utils.PedoUtils;
import mobi.ixvaren.app.pedometer.utils.PedometerUtils;

public class FoodIntakeDialog {
    private Activity activity;
    private DialogVariable dialogVariable;
    /**
     * Opened from the weight panel; its picked value becomes the text of the weight view, which
     * confirm reads back.
     */
    private NumberPicker amountPicker;
    /**
     * Opened from the meal-type panel; its picked name becomes the text of the mealType view.
     */
    private SinglePicker mealTypePicker;
    private AlertDialog dialog;
    private FoodConfirmListener listener;

    /**
     * Receives the trimmed amount and meal-name texts before PedoUtils.logCalorie runs.
     */
    public interface FoodConfirmListener {
        void onFoodConfirmed(String strAmount, String strMeal);
    }

    public FoodIntakeDialog(Activity activity, final String foodName, final String calorie, DialogVariable dialogVariable,
                            FoodConfirmListener listener) {
        this.activity = activity;
        this.listener = listener;
        this.dialogVariable = dialogVariable;
        dialogVariable.autoClose = false;
        dialogVariable.title = R.string.quick_log_value;
        amountPicker =  new NumberPicker(activity);
        amountPicker.setTitleText("摄入量");
        // Offers 0, 50, 100 … 1000, i.e. 21 values; picking 0 is later rejected by the confirm
        // check.
        amountPicker.setRange(0, 1000, 50);
        amountPicker.setLabel("克");
        amountPicker.setOnNumberPickListener(new NumberPicker.OnNumberPickListener() {
            @Override
            public void onNumberPicked(int index, Number value) {
                // The dialog field is assigned only further down in the constructor, so both
                // picker callbacks guard against it still being null.
                if (dialog != null) {
                    TextView weightView = dialog.findViewById(R.id.weight);
                    weightView.setText(value.toString());
                }
            }
        });
        mealTypePicker = new SinglePicker<>(activity, MealConstants.mealNames);
        mealTypePicker.setTitleText("就餐类型");
        mealTypePicker.setOnItemPickListener(new SinglePicker.OnItemPickListener() {
            @Override
            public void onItemPicked(int index, Object value) {
                if (dialog != null) {
                    TextView mealTypeView = dialog.findViewById(R.id.mealType);
                    mealTypeView.setText(value.toString());
                }
            }
        });

        dialog = AppUtils.buildDialogWithLayout(activity, R.layout.dialog_log, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                TextView intakeView = FoodIntakeDialog.this.dialog.findViewById(R.id.weight);
                TextView mealTypeView = FoodIntakeDialog.this.dialog.findViewById(R.id.mealType);
                String strAmount = intakeView.getText().toString().trim();
                String strMeal = mealTypeView.getText().toString().trim();

                // An empty or zero amount and an empty meal name show a toast and return before
                // the try block, so the dismiss in finally is not reached.
                if (strAmount.length() == 0 || Integer.parseInt(strAmount) == 0) {
                    PedoUtils.showToast(FoodIntakeDialog.this.activity, "请选择摄入量", Toast.LENGTH_SHORT);
                    return;
                }
                if (strMeal.length() == 0) {
                    PedoUtils.showToast(FoodIntakeDialog.this.activity, "请选择饮食类型", Toast.LENGTH_SHORT);
                    return;
                }
                try {
                    // The listener runs before the calorie is logged; if it throws, logging is
                    // skipped, the exception is dropped and the dialog is still dismissed.
                    if (FoodIntakeDialog.this.listener != null) {
                        FoodIntakeDialog.this.listener.onFoodConfirmed(strAmount, strMeal);
                    }
                    // The meal is logged by its position in mealNames, looked up from the
                    // displayed name.
                    PedoUtils.logCalorie(foodName, calorie, strAmount,
                            AppUtils.indexOf(MealConstants.mealNames, strMeal));
                } catch (Exception e2) {
                } finally {
                    dialog.dismiss();
                }
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }, dialogVariable);

        TextView food = this.dialog.findViewById(R.id.food);
        food.setText(foodName);
        TextView calorieText = this.dialog.findViewById(R.id.calorie);
        // The calorie argument is shown as kilocalories per 100 g.
        calorieText.setText(calorie + "大卡/100克");
        TextView iconText = this.dialog.findViewById(R.id.weightIcon);
        iconText.setTypeface(PedoUtils.getIconTypeface());
        iconText = this.dialog.findViewById(R.id.mealTypeIcon);
        iconText.setTypeface(PedoUtils.getIconTypeface());
        // The period is used directly as an index into mealNames, so it must lie within that
        // array; the text view and the picker selection are both set so they start out agreeing.
        int tod = PedometerUtils.getTimeOfDayPeriod();
        TextView mealType = this.dialog.findViewById(R.id.mealType);
        mealType.setText(MealConstants.mealNames[tod]);
        mealTypePicker.setSelectedIndex(tod);
        this.dialog.findViewById(R.id.weightPanel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                amountPicker.show();
            }
        });
        this.dialog.findViewById(R.id.mealTypePanel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mealTypePicker.show();
            }
        });
    }
}
