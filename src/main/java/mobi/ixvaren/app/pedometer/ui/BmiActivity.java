/*
 * Computes body mass index from birth year, gender, height and weight, and places it on a
 * four-band scale. Pickers report picks through weak-reference listeners into setAge, setHeight
 * and setWeight, which update both the selection and the label text. The calculate button
 * validates and parses those labels, derives age from currentYear, and computes weight over height
 * squared. Ages up to 18 select thresholds from per-age, per-gender tables, while older ages use
 * one shared adult table. showBmi then counts the number up and positions the scale indicator.
 * onDestroy detaches the listeners before dismissing the pickers.
 */
package mobi.ixvaren.app.pedometer.ui;

import android.animation.Animator;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.qqtheme.framework.picker.DoublePicker;
import cn.qqtheme.framework.picker.NumberPicker;

import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.controls.WbRadioGroup;
import mobi.ixvaren.app.pedometer.controls.WbScaleBar;
import mobi.ixvaren.app.pedometer.sqlite.Setting;
import mobi.ixvaren.app.pedometer.ui.listeners.DebouncedClickListener2;
import mobi.ixvaren.app.pedometer.ui.listeners.NumberCountAnimator;
import mobi.ixvaren.app.pedometer.utils.DateUtils;
import mobi.ixvaren.app.pedometer.utils.PedoUtils;

public class BmiActivity extends BaseModeActivity {

    /**
     * These lists back the weight picker's wheels: "30" to "199" for the integer part and "0" to
     * "9" for the decimal part. A weight string is mapped to positions by looking its parts up
     * here, so "65" is index 35.
     */
    private static List<String> integerValues = new ArrayList<>();
    private static List<String> decimalValues = new ArrayList<>();
    /**
     * Both maps are keyed by age in whole years, 2 through 18. Each value holds three ascending
     * thresholds that split BMI into four bands, for example male age 10 uses {15.4, 20.3, 22.9}.
     */
    private static Map<Integer,float[]> maleBmiRanges = new ArrayMap<>();
    private static Map<Integer,float[]> femaleBmiRanges = new ArrayMap<>();
    /**
     * Used for every age over 18 in place of the per-age maps, with the same three-threshold
     * layout.
     */
    private static float[] adultBmiRanges;




    static {
        for (int i = 30; i < 200; i++)
            BmiActivity.integerValues.add(i + "");
        for (int i = 0; i < 10; i++)
            decimalValues.add(i + "");

        //男
        maleBmiRanges.put(2, new float[]{
            15.2f, 17.7f, 19f
        });
        maleBmiRanges.put(3, new float[]{
                14.8f, 17.7f, 19.1f
        });
        maleBmiRanges.put(4, new float[]{
                14.4f, 17.7f, 19.3f
        });
        maleBmiRanges.put(5, new float[]{
                14f, 17.7f, 19.4f
        });
        maleBmiRanges.put(6, new float[]{
                13.9f, 17.9f, 19.7f
        });
        maleBmiRanges.put(7, new float[]{
                14.7f, 18.6f, 21.2f
        });
        maleBmiRanges.put(8, new float[]{
                15f, 19.3f, 22f
        });
        maleBmiRanges.put(9, new float[]{
                15.2f, 19.7f, 22.5f
        });
        maleBmiRanges.put(10, new float[]{
                15.4f, 20.3f, 22.9f
        });
        maleBmiRanges.put(11, new float[]{
                15.8f, 21f, 23.5f
        });
        maleBmiRanges.put(12, new float[]{
                16.4f, 21.5f, 24.2f
        });
        maleBmiRanges.put(13, new float[]{
                17f, 22.2f, 24.8f
        });
        maleBmiRanges.put(14, new float[]{
                17.6f, 22.7f, 25.2f
        });
        maleBmiRanges.put(15, new float[]{
                18.2f, 23.1f, 25.5f
        });
        maleBmiRanges.put(16, new float[]{
                18.6f, 23.4f, 25.6f
        });
        maleBmiRanges.put(17, new float[]{
                19f, 23.6f, 25.6f
        });
        maleBmiRanges.put(18, new float[]{
                19.2f, 23.7f, 25.6f
        });

        //女
        femaleBmiRanges.put(2, new float[]{
                14.9f, 17.3f, 18.3f
        });
        femaleBmiRanges.put(3, new float[]{
                14.5f, 17.2f, 18.5f
        });
        femaleBmiRanges.put(4, new float[]{
                14.2f, 17.1f, 18.6f
        });
        femaleBmiRanges.put(5, new float[]{
                13.9f, 17.1f, 18.9f
        });
        femaleBmiRanges.put(6, new float[]{
                13.6f, 17.2f, 19.1f
        });
        femaleBmiRanges.put(7, new float[]{
                14.4f, 18f, 20.3f
        });
        femaleBmiRanges.put(8, new float[]{
                14.6f, 18.8f, 21f
        });
        femaleBmiRanges.put(9, new float[]{
                14.9f, 19.3f, 21.6f
        });
        femaleBmiRanges.put(10, new float[]{
                15.2f, 20.1f, 22.3f
        });
        femaleBmiRanges.put(11, new float[]{
                15.8f, 20.9f, 23.1f
        });
        femaleBmiRanges.put(12, new float[]{
                16.4f, 21.6f, 23.9f
        });
        femaleBmiRanges.put(13, new float[]{
                17f, 22.2f, 24.6f
        });
        femaleBmiRanges.put(14, new float[]{
                17.6f, 22.7f, 25.1f
        });
        femaleBmiRanges.put(15, new float[]{
                18f, 22.7f, 25.3f
        });
        femaleBmiRanges.put(16, new float[]{
                18.2f, 22.7f, 25.3f
        });
        femaleBmiRanges.put(17, new float[]{
                18.3f, 22.7f, 25.3f
        });
        femaleBmiRanges.put(18, new float[]{
                18.3f, 22.7f, 25.3f
        });


        //成人通用
        adultBmiRanges = new float[]{
                18.5f, 24f, 28f
        };
    }


    private Setting settings = Setting.getInstance(false);

    /**
     * Set once in the constructor. It drives the birth-year picker range, the default selection in
     * setAge and the age derived in the calculate handler.
     */
    private int currentYear;

    private WbRadioGroup genderGroup;
    private NumberPicker heightPicker;
    private NumberPicker birthYearPicker;
    private DoublePicker weightPicker;

    private TextView heightText;
    private TextView weightText;
    private TextView birthYearText;
    private TextView bmiText;
    private TextView calcButton;

    private WbScaleBar scaleBar;



    public BmiActivity() {
        currentYear=DateUtils.getCurrentYear();
    }

    private void bindGenderGroup(View view) {
        genderGroup.applySkin(this);
    }


    /**
     * A positive value is treated as a birth year: it selects that year on the picker and writes
     * it into the label parsed at calculation. Otherwise the picker only moves to currentYear-30,
     * and the label stays unset, so validateInput asks for a birth year.
     */
    private void setAge(int age) {
        if (age>0) {
            birthYearPicker.setSelectedItem(age);
            birthYearText.setText(age + "");
        }
        else {
            birthYearPicker.setSelectedItem(currentYear-30);
        }
    }

    private void setGender(int gender) {
        if (gender>=0)
            genderGroup.setValue(gender);
    }

    /**
     * Keeps the height wheel and label in step; the label holds centimetres and is divided by 100
     * at calculation.
     */
    private void setHeight(int height) {
        heightPicker.setSelectedItem(height);
        heightText.setText(height+"");
    }

    /**
     * Called from onCreate and from WeightPickerListener. For example, ("65", "5") selects indices
     * 35 and 5 and shows "65.5".
     */
    private void setWeight(String i, String f) {
        weightPicker.setSelectedIndex(integerValues.indexOf(i), decimalValues.indexOf(f));
        weightText.setText(i + "." + f);
    }


    //渐变动画展示bmi
    private void showBmi(final float bmi,final float[] bmiRange) {
        // The button stays disabled during the count-up so another calculation cannot overlap it;
        // onAnimationEnd turns it back on.
        calcButton.setEnabled(false);
        // The animator is given the BMI itself, a step of 0.1 and a one-decimal format, matching
        // the "%.1f" indicator label used afterwards.
        NumberCountAnimator bmiAnimator = new NumberCountAnimator(bmiText, bmi, 0.1f, "%.1f");
        bmiAnimator.setAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // When counting ends, the animated number is hidden and the scale bar shown in its
                // place.
                bmiText.setVisibility(View.GONE);
                calcButton.setEnabled(true);

                // The starting value of 2 is always replaced by one of the branches below. With
                // thresholds {a, b, c}: below a gives 0, a up to b gives 1, b up to c gives 2, and
                // c or above gives 3. Example: adult BMI 22.49 with {18.5, 24, 28} gives 1.
                int itemIndex=2;
                if (bmi<bmiRange[0]) {
                    itemIndex = 0;
                }
                else if (bmi>=bmiRange[0]&&bmi<bmiRange[1]) {
                    itemIndex = 1;
                }
                else if (bmi>=bmiRange[1]&&bmi<bmiRange[2]) {
                    itemIndex = 2;
                }
                else if (bmi>=bmiRange[2]) {
                    itemIndex = 3;
                }
                else {
                    itemIndex = 0;
                }
                scaleBar.setVisibility(View.VISIBLE);
                scaleBar.setItems("体重过轻|体重正常|超重|肥胖");
                scaleBar.setIndicator(String.format("%.1f",bmi), itemIndex);


            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        bmiAnimator.start();
        // The analytics event fires as the animation starts.
        MobclickAgent.onEvent(BmiActivity.this, "calc_bmi");
    }

    /**
     * Checks run in order: gender, birth year, height, weight. Only the first failure shows a
     * toast, and the method returns false at that point.
     */
    private boolean validateInput() {
        if (genderGroup.getValue()<0) {
            PedoUtils.showToast(this, "请选择性别", Toast.LENGTH_SHORT);
            return false;
        }

        if (TextUtils.isEmpty(birthYearText.getText())) {
            PedoUtils.showToast(this, "请输入出生年月", Toast.LENGTH_SHORT);
            return false;
        }

        if (TextUtils.isEmpty(heightText.getText())) {
            PedoUtils.showToast(this, "请输入身高", Toast.LENGTH_SHORT);
            return false;
        }

        if (TextUtils.isEmpty(weightText.getText())) {
            PedoUtils.showToast(this, "请输入体重", Toast.LENGTH_SHORT);
            return false;
        }
        return true;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_bmi);
        TextView titleView = (TextView) findViewById(R.id.title_text);
        titleView.setTypeface(PedoUtils.getIconTypeface());
        titleView.setText(getString(R.string.fa_bmi_line));


        findViewById(R.id.back_button).setOnClickListener(new DebouncedClickListener2(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BmiActivity.this.finish();

            }
        }));



        // The height wheel covers 100 to 200 cm and feeds the label through HeightChangeListener
        // and setHeight.
        heightPicker = new NumberPicker(this);
        heightPicker.setRange(100, 200);
        heightPicker.setTitleText("身高");
        heightPicker.setLabel("cm");

        birthYearPicker = new NumberPicker(this);
        // -2岁为了保证有bmi值
        birthYearPicker.setRange(currentYear-80, currentYear-2);
        birthYearPicker.setTitleText("出生年份");
        birthYearPicker.setLabel("年");

        // The picker gets the same static lists that setWeight indexes into, so wheel positions
        // and list indices agree.
        weightPicker = new DoublePicker(this,BmiActivity.integerValues, BmiActivity.decimalValues);
        weightPicker.setTitleText("体重");
        weightPicker.setFirstLabel(null, ".");
        weightPicker.setSecondLabel(null, "千克");



        heightText = (TextView) findViewById(R.id.height_text);
        weightText = (TextView) findViewById(R.id.weight_text);
        birthYearText = (TextView) findViewById(R.id.birth_year_text);
        bmiText = (TextView) findViewById(R.id.bmi_text);
        scaleBar = (WbScaleBar) findViewById(R.id.scale_bar);

        calcButton = (TextView) findViewById(R.id.calc_btn);
        PedoUtils.setIconText(this, R.id.male_point_icon, R.string.fa_chevron_right);
        PedoUtils.setIconText(this, R.id.height_point_icon, R.string.fa_chevron_right);
        PedoUtils.setIconText(this, R.id.weight_point_icon, R.string.fa_chevron_right);
        PedoUtils.setIconText(this, R.id.male_icon, R.string.fa_male_line);
        PedoUtils.setIconText(this, R.id.birth_year_icon, R.string.fa_calendar);
        PedoUtils.setIconText(this, R.id.height_icon, R.string.fa_weight_line);
        PedoUtils.setIconText(this, R.id.percent_icon, R.string.fa_percent_line);



        findViewById(R.id.height_unit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                heightPicker.show();
            }
        });



        findViewById(R.id.birth_year_unit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                birthYearPicker.show();
            }
        });

        findViewById(R.id.weight_unit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                weightPicker.show();
            }
        });


        genderGroup = (WbRadioGroup) findViewById(R.id.gender_group);
        bindGenderGroup(null);


        // The previous result is hidden and cleared before validation. As a result, rejected input
        // leaves the result area empty instead of showing an old BMI.
        calcButton.setOnClickListener(new DebouncedClickListener2(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //隐藏原指标，显示结果
                bmiText.setVisibility(View.VISIBLE);
                scaleBar.setVisibility(View.INVISIBLE);

                bmiText.setText("");


                if (!validateInput()) return;

                int birthYear = Integer.parseInt(birthYearText.getText().toString());
                // Example: a birth year of currentYear-10 gives age 10, which is used as the key
                // into the per-age map below.
                int age = currentYear - birthYear;
                int sex = genderGroup.getValue();
                // Centimetres are converted to metres. Example: 170 and 65 give 1.7 and 65 / 2.89
                // ≈ 22.49.
                float height = Float.parseFloat(heightText.getText().toString()) / 100;
                float weight = Float.parseFloat(weightText.getText().toString());

                float bmi = weight / (height * height);

                // Ages 18 and under use the gender table, with gender 0 as female and any other
                // value as male. For example, a 10-year-old male with BMI 18 uses {15.4, 20.3,
                // 22.9} and lands in band 1. Older ages share adultBmiRanges.
                if (age<=18) {
                    if (sex==0) {
                        showBmi(bmi, femaleBmiRanges.get(age));
                    }
                    else {
                        showBmi(bmi, maleBmiRanges.get(age));
                    }
                }
                else {
                    showBmi(bmi, adultBmiRanges);
                }

            }
        }));
        // Seeds gender, birth year, height and weight from the stored settings before any pick
        // listener is attached.
        setGender(settings.gender);
        setAge(settings.age_year);
        setHeight(settings.height);
        String weightFloat = settings.weight+"";
        weightText.setText(weightFloat);
        // The stored weight string is split at the dot, so "65.5" becomes ("65", "5"). A string
        // without a dot gets "0" as its decimal part.
        setWeight(weightFloat.split("\\.")[0],weightFloat.split("\\.").length>1?weightFloat.split("\\.")[1]:"0");


        weightPicker.setOnPickListener(new WeightPickerListener(this));
        birthYearPicker.setOnNumberPickListener(new AgeChangeListener(this));
        heightPicker.setOnNumberPickListener(new HeightChangeListener(this));
    }

    @Override
    protected void onDestroy() {
        // Listeners are detached before each picker's dismiss() runs, so no callback reaches this
        // activity during teardown.
        heightPicker.setOnNumberPickListener(null);
        birthYearPicker.setOnNumberPickListener(null);
        weightPicker.setOnPickListener(null);

        heightPicker.dismiss();
        birthYearPicker.dismiss();
        weightPicker.dismiss();
        super.onDestroy();
    }

    /**
     * Holds the activity weakly, so the picker owning this listener does not keep it reachable.
     * Picks that arrive after collection are dropped.
     */
    private static class WeightPickerListener implements DoublePicker.OnPickListener {
        private WeakReference<BmiActivity> activityRef;

        public WeightPickerListener(BmiActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onPicked(int newIndexIntegral, int newIndexDecimal) {
            BmiActivity activity = activityRef.get();
            if (activity == null)
                return;
            if (activity.weightText != null)
                activity.setWeight(BmiActivity.integerValues.get(newIndexIntegral), BmiActivity.decimalValues.get(newIndexDecimal));

        }
    }

    /**
     * Passes the picked value, converted to int, to setAge. There a positive number is selected on
     * the birth-year picker and written to the label as a year.
     */
    private static class AgeChangeListener extends NumberPicker.OnNumberPickListener {
        private WeakReference<BmiActivity> activityRef;

        public AgeChangeListener(BmiActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onNumberPicked(int index, Number oldValue) {
            BmiActivity activity = activityRef.get();
            if (activity == null)
                return;
            if (activity.birthYearText != null)
                activity.setAge(oldValue.intValue());

        }
    }

    /**
     * Forwards the picked value as an int to setHeight, which updates the height wheel and label.
     */
    private static class HeightChangeListener extends NumberPicker.OnNumberPickListener {
        private WeakReference<BmiActivity> activityRef;

        public HeightChangeListener(BmiActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onNumberPicked(int index, Number oldValue) {
            BmiActivity activity = activityRef.get();
            if (activity == null)
                return;
            activity.setHeight(oldValue.intValue());

        }
    }
}
