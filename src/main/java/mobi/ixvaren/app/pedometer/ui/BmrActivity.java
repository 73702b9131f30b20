/*
 * Screen that computes a daily energy figure from gender, birth year, height, weight and an
 * activity level, and counts it up into a result text. Three pickers write their choices into text
 * views; the calculate button validates those texts, parses them back, and passes them to
 * calculateBmr with the factor for the checked activity button. Initial values come from the
 * shared Setting instance. Picker listeners reach the activity only through weak references and
 * are detached in onDestroy.
 */
package mobi.ixvaren.app.pedometer.ui;

import android.animation.Animator;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioGroup;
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
import mobi.ixvaren.app.pedometer.sqlite.Setting;
import mobi.ixvaren.app.pedometer.ui.listeners.DebouncedClickListener2;
import mobi.ixvaren.app.pedometer.ui.listeners.NumberCountAnimator;
import mobi.ixvaren.app.pedometer.utils.PedoUtils;
import mobi.ixvaren.app.pedometer.utils.DateUtils;

public class BmrActivity extends BaseModeActivity {
	private DoublePicker weightPicker;
	private NumberPicker heightPicker;
	private NumberPicker agePicker;

	private TextView heightText;
	private TextView weightText;
	private TextView ageText;
	private WbRadioGroup genderGroup;

	private TextView resultText;

	private TextView calcButton;

	private Setting setting = Setting.getInstance(false);

	private int currentYear = DateUtils.getCurrentYear();

	private RadioGroup activityGroup;

	/**
	 * Weight picker columns: whole kilograms 30 to 199 and one decimal digit 0 to 9; picker
	 * positions index straight into these lists.
	 */
	private static List<String> integerValues = new ArrayList<String>();
	private static List<String> decimalValues = new ArrayList<String>();
	static {
		for (int i = 30; i < 200; ++i) {
			integerValues.add(i + "");
		}
		for (int i = 0; i < 10; ++i) {
			decimalValues.add(i + "");
		}
	}

	/**
	 * 计算基础代谢量
	 */
	public static int calculateBmr(int gender, int age, float weightKg, int lengthCm, float activityFactor) {
		// Gender 1 and 0 use different linear formulas, both scaled by activityFactor; any other
		// gender yields 0. The int cast truncates, e.g. gender 1, age 30, 70 kg, 175 cm, factor
		// 1.15: 959 + 875 - 207 + 67 = 1694, times 1.15 gives 1948.1, returned as 1948.
		if (gender == 1) {
			return (int) ((13.7 * weightKg + 5 * lengthCm - 6.9 * age + 67) * activityFactor);
		} else if (gender == 0) {
			return (int) ((9.6 * weightKg + 1.8 * lengthCm - 4.7 * age + 655) * activityFactor);
		} else {
			return 0;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bmr);

		TextView topName = (TextView) findViewById(R.id.topName);
		topName.setTypeface(PedoUtils.getIconTypeface());
		topName.setText(getString(R.string.bmr));

		findViewById(R.id.backButton).setOnClickListener(new DebouncedClickListener2(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		}));

		heightPicker = new NumberPicker(this);
		heightPicker.setRange(100, 200);
		heightPicker.setTitleText("身高");
		heightPicker.setLabel("cm");

		agePicker = new NumberPicker(this);
		// Birth years from 80 down to 2 years before the current year.
		agePicker.setRange(currentYear - 80, currentYear - 2);
		agePicker.setTitleText("出生年份");
		agePicker.setLabel("年");

		weightPicker = new DoublePicker(this, integerValues, decimalValues);
		weightPicker.setTitleText("体重");
		weightPicker.setFirstLabel(null, ".");
		weightPicker.setSecondLabel(null, "千克");

		heightText = (TextView) findViewById(R.id.heightText);
		weightText = (TextView) findViewById(R.id.weightText);
		ageText = (TextView) findViewById(R.id.ageText);
		resultText = (TextView) findViewById(R.id.resultText);
		calcButton = (TextView) findViewById(R.id.calcButton);

		PedoUtils.setIconText(this, R.id.weightIcon, R.string.icon_gitlab);
		PedoUtils.setIconText(this, R.id.heightIcon, R.string.icon_gitlab);
		PedoUtils.setIconText(this, R.id.ageIcon, R.string.icon_gitlab);
		PedoUtils.setIconText(this, R.id.heightUnitIcon, R.string.icon_album);
		PedoUtils.setIconText(this, R.id.genderIcon, R.string.icon_genders);
		PedoUtils.setIconText(this, R.id.weightUnitIcon, R.string.icon_album);
		PedoUtils.setIconText(this, R.id.resultIcon, R.string.icon_today);

		findViewById(R.id.heightBox).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				heightPicker.show();
			}
		});

		findViewById(R.id.ageBox).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				agePicker.show();
			}
		});
		findViewById(R.id.weightBox).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				weightPicker.show();
			}
		});

		genderGroup = (WbRadioGroup) findViewById(R.id.genderGroup);
		initGenderGroup(null);

		calcButton.setOnClickListener(new DebouncedClickListener2(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears the old result first, so a failed validation leaves the result text
				// empty.
				resultText.setText("");
				if (!validateInput()) {
					return;
				}
				// the age field holds the birth year
				int age = Integer.parseInt(ageText.getText().toString());
				// Converts the stored birth year into an age in years for the formula.
				int yearOld = currentYear - age;
				int gender = genderGroup.getValue();
				int height = Integer.parseInt(heightText.getText().toString());
				float weight = Float.parseFloat(weightText.getText().toString());

				// activityGroup is assigned at the end of onCreate, before any click can run this
				// listener.
				int bmr = BmrActivity.calculateBmr(gender, yearOld, weight, height, getActivityFactor(activityGroup.getCheckedRadioButtonId()));
				showResult(bmr);
			}
		}));

		// Restores saved inputs before the pick listeners are attached, so these setters do not
		// pass through them.
		setGender(setting.gender);
		setAge(setting.age_year);
		setHeight(setting.height);

		String weight = setting.weight + "";
		weightText.setText(weight);
		// Splits the saved weight at the dot into whole and decimal parts, using "0" for the
		// decimal part when the text has no dot, and selects the matching picker columns.
		setWeight(weight.split("\\.")[0], weight.split("\\.").length > 1 ? weight.split("\\.")[1] : "0");
		weightPicker.setOnPickListener(new WeightPickListener(this));
		agePicker.setOnNumberPickListener(new AgeChangeListener(this));
		heightPicker.setOnNumberPickListener(new HeightChangeListener(this));
		activityGroup = (RadioGroup) findViewById(R.id.activityGroup);
	}

	private void initGenderGroup(View view) {
		genderGroup.applySkin(this);
	}

	/**
	 * Static with a weak reference, so the picker holding this listener does not keep a finished
	 * activity reachable; a collected activity makes onPicked return without effect.
	 */
	private static class WeightPickListener implements DoublePicker.OnPickListener {

		private WeakReference<BmrActivity> activityRef;

		public WeightPickListener(BmrActivity a) {
			activityRef = new WeakReference<BmrActivity>(a);
		}

		@Override
		public void onPicked(int pos1, int pos2) {
			BmrActivity a = activityRef.get();
			if (a == null) {
				return;
			}

			if (a.weightText != null) {
				String str1 = integerValues.get(pos1);
				String str2 = decimalValues.get(pos2);
				// For example, pos1 35 and pos2 5 give "65" and "5", shown as "65.5".
				a.setWeight(str1, str2);
			}
		}
	}

	private void setWeight(String w1, String w2) {
		// indexOf maps the strings back to picker positions, so both the picker and the text show
		// the same value.
		weightPicker.setSelectedIndex(integerValues.indexOf(w1), decimalValues.indexOf(w2));
		weightText.setText(w1 + "." + w2);
	}

	private static class AgeChangeListener extends NumberPicker.OnNumberPickListener {

		private WeakReference<BmrActivity> activityRef;

		public AgeChangeListener(BmrActivity a) {
			activityRef = new WeakReference<BmrActivity>(a);
		}

		@Override
		public void onNumberPicked(int oldVal, Number newVal) {
			BmrActivity a = activityRef.get();
			if (a == null) {
				return;
			}

			if (a.ageText != null) {
				// The picked number is a birth year and is shown as-is in ageText.
				a.setAge(newVal.intValue());
			}
		}
	}

	private static class HeightChangeListener extends NumberPicker.OnNumberPickListener {

		private WeakReference<BmrActivity> activityRef;

		public HeightChangeListener(BmrActivity a) {
			activityRef = new WeakReference<BmrActivity>(a);
		}

		@Override
		public void onNumberPicked(int oldVal, Number newVal) {
			BmrActivity a = activityRef.get();
			if (a == null) {
				return;
			}

			a.setHeight(newVal.intValue());
		}
	}

	private void setHeight(int height) {
		// Selects the picker item and writes the same value to the text that the calculate button
		// parses.
		heightPicker.setSelectedItem(height);
		heightText.setText(height + "");
	}

	private void setGender(int gender) {
		// Only values of zero or above are applied; a negative value leaves the group as it is.
		if (gender >= 0) {
			genderGroup.setValue(gender);
		}
	}

	private void setAge(int age) {
		// A stored value of 0 or less preselects the year 30 years back but leaves ageText empty,
		// so validation asks for a birth year until one is picked.
		if (age > 0) {
			agePicker.setSelectedItem(age);
			ageText.setText(age + "");
		} else {
			agePicker.setSelectedItem(currentYear - 30);
		}
	}

	@Override
	protected void onDestroy() {
		// Removes listeners and dismisses the pickers before the activity is torn down, so no pick
		// callback or open dialog outlives it.
		heightPicker.setOnNumberPickListener(null);
		agePicker.setOnNumberPickListener(null);

		weightPicker.setOnPickListener(null);

		heightPicker.dismiss();
		agePicker.dismiss();
		weightPicker.dismiss();
		super.onDestroy();
	}

	private void showResult(int bmr) {
		// Keeps the button disabled while the number counts up, and re-enables it when the
		// animation ends, so a second result cannot start over the first.
		calcButton.setEnabled(false);
		NumberCountAnimator valueAnimator = new NumberCountAnimator(resultText, bmr, 1f, "%.0f 大卡/天");
		valueAnimator.setAnimatorListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				calcButton.setEnabled(true);
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});
		valueAnimator.start();
		// Records a "calc_bmr" analytics event on each shown result.
		MobclickAgent.onEvent(this, "calc_bmr");
	}

	private boolean validateInput() {
		// Checks run in a fixed order; only the first failing one shows its toast and stops the
		// calculation.
		if (genderGroup.getValue() < 0) {
			PedoUtils.showToast(this, "请选择性别", Toast.LENGTH_SHORT);
			return false;
		}
		if (TextUtils.isEmpty(ageText.getText())) {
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
		// RadioGroup reports -1 when no button is checked.
		if (activityGroup.getCheckedRadioButtonId() == -1) {
			PedoUtils.showToast(this, "请选择活动系数", Toast.LENGTH_SHORT);
			return false;
		}
		return true;
	}

	private float getActivityFactor(int radioButtonId) {
		// 1.15 is used for activityGroup1 and any other id not listed below.
		float activityFactor = 1.15f;
		switch (radioButtonId) {
		case R.id.activityGroup2:
			activityFactor = 1.3f;
			break;
		case R.id.activityGroup3:
			activityFactor = 1.4f;
			break;
		case R.id.activityGroup4:
			activityFactor = 1.6f;
			break;
		case R.id.activityGroup5:
			activityFactor = 1.8f;
			break;
		default:
			break;
		}
		return activityFactor;
	}
}
