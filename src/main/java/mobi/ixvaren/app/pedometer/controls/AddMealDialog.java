/*
 * Builds and shows a dialog for logging a portion of one food. A weight picker (grams) and a
 * meal-type picker each write their choice into text views inside the dialog. The confirm handler
 * reads those text views back, not the pickers, so whatever they display is what gets submitted.
 * The dialog is shown from within the constructor. The meal type starts at the label for the
 * current time-of-day period.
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
import mobi.ixvaren.app.pedometer.core.MealLabels;
import mobi.ixvaren.app.pedometer.utils.PedoHelper;
import mobi.ixvaren.app.pedometer.utils.PedometerUtils;

/**
 * 添加餐食记录对话框
 */

public class AddMealDialog {
    private Activity activity;
    private DialogVariable dialogVariable;
    /**
     * Stays null until showLayoutDialog returns, so the picker callbacks created earlier must
     * check it.
     */
    private AlertDialog dialog;
    private NumberPicker weightPicker;
    private SinglePicker mealTypePicker;

    /**
     * Receives the trimmed weight text and meal label before PedometerUtils.postCalorieLog is
     * called for the same entry.
     */
    public interface OnMealAddedListener{
        void onMealAdded(String weight,String mealType);
    }

    private OnMealAddedListener listener;



    public AddMealDialog(Activity activity,String foodName,String foodCal,DialogVariable dialogVariable,OnMealAddedListener listener){
        this.activity = activity;
        this.listener = listener;
        this.dialogVariable = dialogVariable;
        // Cleared before the dialog is built; the confirm handler returns early on invalid input
        // without dismissing, and dismisses itself in its finally block.
        this.dialogVariable.autoClose = false;
        this.dialogVariable.title = R.string.msgbox_add_meal_title;

        weightPicker = new NumberPicker(this.activity);
        weightPicker.setTitleText((CharSequence)"摄入量");
        // Offers 0, 50, 100 … 1000, which is 21 values; 0 can be picked but is rejected on
        // confirm.
        weightPicker.setRange(0,1000,50);
        weightPicker.setLabel("克");
        weightPicker.setOnNumberPickListener(new NumberPicker.OnNumberPickListener() {
            @Override
            public void onNumberPicked(int index, Number item) {
                // Guards against a pick made before the dialog field is assigned.
                if(dialog != null){
                    TextView tv = dialog.findViewById(R.id.foodWeightTv);
                    tv.setText(item.toString());
                }
            }
        });

        mealTypePicker = new SinglePicker(this.activity,MealLabels.mealNames);
        mealTypePicker.setTitleText((CharSequence)"就餐类型");
        mealTypePicker.setOnItemPickListener(new SinglePicker.OnItemPickListener() {
            @Override
            public void onItemPicked(int index, Object item) {
                if(dialog != null){
                    TextView tv = dialog.findViewById(R.id.mealTypetTv);
                    tv.setText(item.toString());
                }
            }
        });

        dialog = PedoHelper.showLayoutDialog(this.activity,R.layout.wb_add_meal_dialog,new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Uses the outer field explicitly because the parameter named dialog hides it.
                TextView weightTv = (TextView) AddMealDialog.this.dialog.findViewById(R.id.foodWeightTv);
                TextView mealTypeTv = (TextView) AddMealDialog.this.dialog.findViewById(R.id.mealTypetTv);
                String weight = weightTv.getText().toString().trim();
                String mealType = mealTypeTv.getText().toString().trim();
                // The empty check runs first, so parseInt only sees non-empty text, such as "50"
                // written by the weight picker.
                if(weight.length() == 0 || Integer.parseInt(weight) == 0){
                    PedometerUtils.showToast(AddMealDialog.this.activity,"请选择摄入量",Toast.LENGTH_SHORT);
                    return;
                }
                if(mealType.length() == 0){
                    PedometerUtils.showToast(AddMealDialog.this.activity,"请选择饮食类型",Toast.LENGTH_SHORT);
                    return;
                }
                // Any exception from the listener or the log call is caught and ignored; the
                // finally block still closes the dialog.
                try{
                    if(AddMealDialog.this.listener != null){
                        AddMealDialog.this.listener.onMealAdded(weight,mealType);
                    }
                    // Maps the label back to its position, so picking mealNames[2] sends index 2.
                    int mealIndex = PedoHelper.indexOfString(MealLabels.mealNames,mealType);
                    PedometerUtils.postCalorieLog(foodName,foodCal,weight,mealIndex);
                }catch(Exception ex){
                }
                finally {
                    dialog.dismiss();
                }
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        },this.dialogVariable);


        ((TextView)(dialog.findViewById(R.id.foodName))).setText(foodName);
        ((TextView)(dialog.findViewById(R.id.calroieTv))).setText(foodCal + "大卡/100克");

        //初始化视图属性
        //初始化字体
        TextView weightIcon = dialog.findViewById(R.id.foodWeightIcon);
        weightIcon.setTypeface(PedometerUtils.getIconTypeface());
        TextView mealTypeIcon = dialog.findViewById(R.id.mealTypeIcon);
        mealTypeIcon.setTypeface(PedometerUtils.getIconTypeface());

        // Used directly as an array index, so the period must fall within mealNames.
        int curIndex = PedometerUtils.getTimeOfDayPeriod();
        ((TextView)(dialog.findViewById(R.id.mealTypetTv))).setText(MealLabels.mealNames[curIndex]);
        // Keeps the picker's initial selection matching the label just shown.
        mealTypePicker.setSelectedIndex(curIndex);

        //初始化事件
        dialog.findViewById(R.id.foodWeightArea).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chosen value reaches foodWeightTv through the picker's listener, not through
                // this handler.
                weightPicker.show();
            }
        });
        dialog.findViewById(R.id.mealTypeArea).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A pick replaces the text in mealTypetTv, which is what confirm reads.
                mealTypePicker.show();
            }
        });
    }

}
