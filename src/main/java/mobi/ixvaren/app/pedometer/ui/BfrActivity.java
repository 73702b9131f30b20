/*
 * Estimates body fat percentage from gender, waist and weight. Pickers built in onCreate report
 * picks through weak-reference listeners into setWaist and setWeight, which update both the picker
 * selection and the text shown on screen. The calculate button checks those texts, parses them and
 * applies a gender-specific linear formula. The resulting fraction goes to showBodyFat, which
 * counts the number up and then places it on a three-band scale using that gender's thresholds.
 * Starting gender and weight come from the shared Setting instance, and onDestroy detaches the
 * listeners before dismissing the pickers.
 */
package mobi.ixvaren.app.pedometer.ui;

import android.animation.Animator;
import android.os.Bundle;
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

import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.controls.WbRadioGroup;
import mobi.ixvaren.app.pedometer.controls.WbScaleBar;
import mobi.ixvaren.app.pedometer.sqlite.Setting;
import mobi.ixvaren.app.pedometer.ui.listeners.DebouncedClickListener2;
import mobi.ixvaren.app.pedometer.ui.listeners.NumberCountAnimator;
import mobi.ixvaren.app.pedometer.utils.DateUtils;
import mobi.ixvaren.app.pedometer.utils.PedoUtils;

public class BfrActivity extends BaseModeActivity {
    /**
     * These lists back the two wheels of the weight picker, and a weight string is mapped to wheel
     * positions by looking up its parts here. The integer list holds "30" to "199", so "65" is
     * index 35; the decimal list holds "0" to "9", so "5" is index 5.
     */
    private static List<String> integerValues = new ArrayList<>();
    private static List<String> decimalValues = new ArrayList<>();

    static {
        for (int i = 30; i < 200; i++)
            integerValues.add(i+"");
        for (int i=0;i<10;i++)
            decimalValues.add(i+"");
    }

    /**
     * 标准体脂率
     */
    private static float[] maleThresholds= new float[]{
            0.15f, 0.18f,
    };
    /**
     * Values are fractions, not percents. A body fat below the first value falls in band 0, from
     * the first up to the second in band 1, and at or above the second in band 2; the male pair
     * above follows the same rule.
     */
    private static float[] femaleThresholds= new float[]{
            0.20f,0.25f
    };





    /**
     * Read only in onCreate, to seed the starting gender and weight.
     */
    private Setting settings = Setting.getInstance(false);

    private WbRadioGroup genderGroup;
    private NumberPicker waistPicker;
    private DoublePicker weightPicker;

    private TextView waistText;
    private TextView weightText;
    private TextView bodyFatText;
    private WbScaleBar scaleBar;
    private TextView calcButton;



    public BfrActivity() {
        DateUtils.getCurrentYear();
    }

    private void bindGenderGroup(View view) {
        genderGroup.applySkin(this);
    }


    /**
     * A negative gender leaves the group unselected, and validateInput then blocks calculation
     * until the user picks one.
     */
    private void setGender(int gender) {
        if (gender>=0)
            genderGroup.setValue(gender);
    }

    /**
     * Keeps the wheel and the label in step; the label text is what the calculate handler later
     * parses with Integer.parseInt.
     */
    private void setWaist(int waist) {
        waistPicker.setSelectedItem(waist);
        waistText.setText(waist + "");
    }

    /**
     * Called from onCreate and from WeightPickerListener with the two wheel strings. For example,
     * ("65", "5") selects indices 35 and 5 and shows "65.5", which the calculate handler parses
     * back as 65.5f.
     */
    private void setWeight(String i, String f) {
        weightPicker.setSelectedIndex(integerValues.indexOf(i), decimalValues.indexOf(f));
        weightText.setText(i + "." + f);
    }


    //渐变动画展示体脂率
    private void showBodyFat(final float bodyFat, final float[] thresholds) {
        // The button stays disabled while the count-up runs so a second calculation cannot start
        // over it; onAnimationEnd re-enables it.
        calcButton.setEnabled(false);
        NumberCountAnimator bodyFatAnimator = new NumberCountAnimator(bodyFatText, bodyFat, 0.01f, "%.2f");
        bodyFatAnimator.setAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Once counting ends, the animated text is hidden and the scale bar takes over.
                // The text is still reset to the rounded percent, so 0.3232 becomes "32%".
                bodyFatText.setVisibility(View.GONE);
                calcButton.setEnabled(true);
                bodyFatText.setText(Math.round(bodyFat * 100) + "%");

                // Band choice example: with female thresholds {0.20, 0.25}, 0.3232 is at least
                // 0.25 and gets index 2. With male thresholds {0.15, 0.18}, 0.159 lies between
                // them and gets index 1.
                int itemIndex = 0;
                if (bodyFat < thresholds[0])
                    itemIndex = 0;
                else if (bodyFat >= thresholds[0] && bodyFat < thresholds[1])
                    itemIndex = 1;
                else if (bodyFat >= thresholds[1])
                    itemIndex = 2;
                scaleBar.setVisibility(View.VISIBLE);
                scaleBar.setItems("消瘦|体脂率正常|肥胖");
                // The indicator label is the percent with no decimals, so 0.159 shows as "16%".
                scaleBar.setIndicator(String.format("%.0f", bodyFat*100)+"%", itemIndex);


            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        bodyFatAnimator.withDuration(1000);
        bodyFatAnimator.start();
        // The analytics event is sent when the animation starts, not when it ends.
        MobclickAgent.onEvent(BfrActivity.this, "calc_bfr");
    }

    /**
     * Checks run in order: gender, then waist text, then weight text. Only the first failure shows
     * a toast, and the method returns false at that point.
     */
    private boolean validateInput() {
        if (genderGroup.getValue()<0) {
            PedoUtils.showToast(this, "请选择性别", Toast.LENGTH_SHORT);
            return false;
        }
        if (TextUtils.isEmpty(waistText.getText())) {
            PedoUtils.showToast(this, "请输入腰围", Toast.LENGTH_SHORT);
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

        setContentView(R.layout.activity_bfr);
        TextView titleView = (TextView) findViewById(R.id.title_text);
        titleView.setTypeface(PedoUtils.getIconTypeface());
        titleView.setText(getString(R.string.fa_bmi_line));


        findViewById(R.id.back_button).setOnClickListener(new DebouncedClickListener2(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BfrActivity.this.finish();

            }
        }));



        // The waist wheel covers 50 to 150 cm. Its listener is attached at the end of onCreate,
        // and a pick reaches the label through setWaist.
        waistPicker = new NumberPicker(this);
        waistPicker.setRange(50, 150);
        waistPicker.setTitleText("腰围");
        waistPicker.setLabel("cm");

        // The picker gets the same static lists that setWeight and WeightPickerListener index
        // into, so wheel positions and list indices always agree.
        weightPicker = new DoublePicker(this,BfrActivity.integerValues, BfrActivity.decimalValues);
        weightPicker.setTitleText("体重");
        weightPicker.setFirstLabel(null, ".");
        weightPicker.setSecondLabel(null, "千克");



        waistText = (TextView) findViewById(R.id.waist_text);
        weightText = (TextView) findViewById(R.id.weight_text);
        bodyFatText = (TextView) findViewById(R.id.bfr_text);
        scaleBar = (WbScaleBar) findViewById(R.id.scale_bar);

        calcButton = (TextView) findViewById(R.id.calc_btn);
        PedoUtils.setIconText(this, R.id.male_point_icon, R.string.fa_chevron_right);
        PedoUtils.setIconText(this, R.id.waist_point_icon, R.string.fa_chevron_right);
        PedoUtils.setIconText(this, R.id.weight_point_icon, R.string.fa_chevron_right);
        PedoUtils.setIconText(this, R.id.male_icon, R.string.fa_male_line);
        PedoUtils.setIconText(this, R.id.weight_icon, R.string.fa_weight_line);
        PedoUtils.setIconText(this, R.id.percent_icon, R.string.fa_percent_line);






        findViewById(R.id.waist_unit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                waistPicker.show();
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


        // The old result is hidden and the text cleared before validation runs. Because of this
        // order, a rejected input leaves the result area empty rather than showing a stale value.
        calcButton.setOnClickListener(new DebouncedClickListener2(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //隐藏原指标，显示结果
                bodyFatText.setVisibility(View.VISIBLE);
                scaleBar.setVisibility(View.INVISIBLE);

                bodyFatText.setText("");


                if (!validateInput()) return;

                int sex = genderGroup.getValue();
                // The waist is parsed as an int and widened to float. The label only ever receives
                // whole numbers from setWaist.
                float waist = Integer.parseInt(waistText.getText().toString());
                float weight = Float.parseFloat(weightText.getText().toString());

                float bodyFat;
                // Gender 0 uses the female constant, and any other value the male one. Example
                // with waist 80 and weight 60: 0.74*80 = 59.2 and 0.082*60 = 4.92. Female: (59.2 -
                // 39.81) / 60 ≈ 0.323. Male: (59.2 - 49.66) / 60 ≈ 0.159.
                if (sex == 0) {
                    //female
                    bodyFat = ((0.74f*waist)-(float)(0.082f*weight+34.89))/weight;
                    showBodyFat(bodyFat, BfrActivity.femaleThresholds);
                }
                else {
                    //male
                    bodyFat = ((0.74f*waist)-(float)(0.082f*weight+44.74))/weight;
                    showBodyFat(bodyFat, BfrActivity.maleThresholds);
                }

            }
        }));


        setGender(settings.gender);
        // This only moves the wheel to 80. waistText is not written here, so the waist label keeps
        // its layout text until a pick arrives.
        waistPicker.setSelectedItem(80);
        String weightFloat = settings.weight+"";
        weightText.setText(weightFloat);
        // The stored weight is turned into a string and split at the dot, so "65.5" becomes ("65",
        // "5"). A string without a dot gets "0" as its decimal part.
        setWeight(weightFloat.split("\\.")[0],weightFloat.split("\\.").length>1?weightFloat.split("\\.")[1]:"0");


        // The listeners are attached only after the initial values are seeded above.
        weightPicker.setOnPickListener(new WeightPickerListener(this));
        waistPicker.setOnNumberPickListener(new WaistChangeListener(this));
    }

    @Override
    protected void onDestroy() {
        // Listeners are detached before the pickers' dismiss() runs, so nothing calls back into this
        // activity during teardown.
        weightPicker.setOnPickListener(null);
        waistPicker.setOnNumberPickListener(null);

        weightPicker.dismiss();
        waistPicker.dismiss();
        super.onDestroy();
    }

    /**
     * Holds the activity through a WeakReference, so the picker that owns this listener does not
     * keep the activity reachable. Callbacks after collection are ignored.
     */
    private static class WeightPickerListener implements DoublePicker.OnPickListener {
        private WeakReference<BfrActivity> activityRef;

        public WeightPickerListener(BfrActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onPicked(int newIndexIntegral, int newIndexDecimal) {
            BfrActivity activity = activityRef.get();
            if (activity == null)
                return;
            if (activity.weightText != null)
                activity.setWeight(BfrActivity.integerValues.get(newIndexIntegral), BfrActivity.decimalValues.get(newIndexDecimal));

        }
    }

    /**
     * Converts the Number argument of each pick to an int and passes it to setWaist, which moves
     * the wheel and rewrites the waist label.
     */
    private static class WaistChangeListener extends NumberPicker.OnNumberPickListener {
        private WeakReference<BfrActivity> activityRef;

        public WaistChangeListener(BfrActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onNumberPicked(int index, Number oldValue) {
            BfrActivity activity = activityRef.get();
            if (activity == null)
                return;
            activity.setWaist(oldValue.intValue());

        }
    }
}
