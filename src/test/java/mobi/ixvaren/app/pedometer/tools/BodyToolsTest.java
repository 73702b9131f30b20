/*
 * Checks the BMI, body-fat and basal-metabolism screens opened from the tool grid. Each test first
 * saves a Setting row with gender, birth year, height and weight through setting(), then launches
 * the screen, taps calculate and idles the looper before reading the result. result() picks the
 * scale label whose text colour equals the indicator's, so it depends on the screen colouring the
 * chosen band like the indicator.
 */
package mobi.ixvaren.app.pedometer.tools;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Calendar;

import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.sqlite.Setting;
import mobi.ixvaren.app.pedometer.testing.TestSupport;
import mobi.ixvaren.app.pedometer.ui.BfrActivity;
import mobi.ixvaren.app.pedometer.ui.BmiActivity;
import mobi.ixvaren.app.pedometer.ui.BmrActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** BMI, body-fat rate and basal metabolic rate from the tool grid. */
@RunWith(RobolectricTestRunner.class)
public class BodyToolsTest {
    /**
     * Birth years are written as this year minus an age, so the ages of 10 and 30 hold whenever
     * the tests run.
     */
    private final int year = Calendar.getInstance().get(Calendar.YEAR);

    /** The value on the scale bar's indicator and the band it highlights. */
    private static String result(Activity screen) {
        ViewGroup labels = screen.findViewById(R.id.labels_conntainer);
        TextView indicator = screen.findViewById(R.id.indicatorText);
        for (int i = 0; i < labels.getChildCount(); i++) {
            TextView label = (TextView) labels.getChildAt(i);
            if (label.getCurrentTextColor() == indicator.getCurrentTextColor()) {
                return indicator.getText() + " " + label.getText();
            }
        }
        // If no label's colour matches, the assertion shows the value with "no band" instead of
        // failing somewhere else.
        return indicator.getText() + " no band";
    }

    private static void setting(int gender, int birthYear, int height, float weight) {
        Setting s = Setting.getInstance(true);
        s.gender = gender;
        s.age_year = birthYear;
        s.height = height;
        s.weight = weight;
        // Saved before each launch, because the screens fill their inputs from this row.
        Setting.save(s);
    }

    @Test
    public void bmiIsBandedByTheChildTableThenByTheAdultOne() {
        // Height 140 cm and weight 40 kg give 40 / 1.4² = 40 / 1.96 ≈ 20.4. For a 10-year-old the
        // child table bands that as 超重.
        setting(1, year - 10, 140, 40f);
        BmiActivity bmi = TestSupport.launch(BmiActivity.class, ToolScreens.openTool(R.string.tool_bmi)).get();
        ToolScreens.click(bmi, R.id.calc_btn);
        ToolScreens.idleFor(2500);
        assertEquals("20.4 超重", result(bmi));

        // Only the birth year picker changes. The same 20.4 then falls in the adult table's normal
        // band.
        ToolScreens.pick(bmi, R.id.birth_year_unit, String.valueOf(year - 30));
        ToolScreens.click(bmi, R.id.calc_btn);
        ToolScreens.idleFor(2500);
        assertEquals("20.4 体重正常", result(bmi));
    }

    @Test
    public void bodyFatRateUsesTheWaistAndTheFemaleFormula() {
        setting(1, year - 30, 170, 60f);
        BfrActivity bfr = TestSupport.launch(BfrActivity.class, ToolScreens.openTool(R.string.tool_bfr)).get();
        // The saved gender is 1, and 女 is then chosen on the screen, so the female formula follows
        // the on-screen choice.
        ToolScreens.touch(ToolScreens.withText(bfr.findViewById(R.id.gender_group), "女"));
        ToolScreens.pick(bfr, R.id.waist_unit, "80");
        ToolScreens.click(bfr, R.id.calc_btn);
        ToolScreens.idleFor(1500);
        // (0.74 * 80 - (0.082 * 60 + 34.89)) / 60
        assertEquals("32% 肥胖", result(bfr));
    }

    @Test
    public void basalMetabolicRateIsTimesTheActivityFactor() {
        setting(1, year - 30, 170, 65f);
        BmrActivity bmr = TestSupport.launch(BmrActivity.class, ToolScreens.openTool(R.string.tool_bmr)).get();
        // The third activity option is the one the expected values multiply by 1.4.
        ToolScreens.click(bmr, R.id.activityGroup3);
        ToolScreens.click(bmr, R.id.calcButton);
        ToolScreens.idleFor(2500);
        // (13.7 * 65 + 5 * 170 - 6.9 * 30 + 67) * 1.4
        assertEquals("2240 大卡/天", ((TextView) bmr.findViewById(R.id.resultText)).getText().toString());

        // A second launch with gender 0 checks that the screen also fills in a saved female from
        // Setting.
        setting(0, year - 30, 170, 65f); // a saved female (gender 0) is filled in as well
        BmrActivity female = TestSupport.launch(BmrActivity.class, ToolScreens.openTool(R.string.tool_bmr)).get();
        ToolScreens.click(female, R.id.activityGroup3);
        ToolScreens.click(female, R.id.calcButton);
        ToolScreens.idleFor(2500);
        // (9.6 * 65 + 1.8 * 170 - 4.7 * 30 + 655) * 1.4
        assertEquals("2021 大卡/天", ((TextView) female.findViewById(R.id.resultText)).getText().toString());
    }
}
