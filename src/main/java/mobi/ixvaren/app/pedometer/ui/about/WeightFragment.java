/*
 * Shows and edits a personal profile (gender, birth year, height and weight), keeps a weight
 * history list and plots it as a line chart. onCreate builds the three pickers. onCreateView
 * inflates the layout, loads Setting and every WeightLog ordered by create_at, wires the pickers
 * to static listener classes, fills the views and recalculates calories. Every picker pick or
 * gender change saves Setting and then calls updateCalorie. updateCalorie stores the result on
 * today's DailyExtra and posts a DailyCalorieChangeEvent. Weight picks and deletions also update
 * weightLogs, whose order is the chart's x order.
 */
package mobi.ixvaren.app.pedometer.ui.about;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.yalantis.ucrop.R;

import org.greenrobot.eventbus.EventBus;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import cn.qqtheme.framework.picker.DoublePicker;
import cn.qqtheme.framework.picker.NumberPicker;
import mobi.ixvaren.app.pedometer.beans.DialogVariable;
import mobi.ixvaren.app.pedometer.controls.WbRadioGroup;
import mobi.ixvaren.app.pedometer.events.DailyCalorieChangeEvent;
import mobi.ixvaren.app.pedometer.sqlite.DailyExtra;
import mobi.ixvaren.app.pedometer.sqlite.DailyLog;
import mobi.ixvaren.app.pedometer.sqlite.Setting;
import mobi.ixvaren.app.pedometer.sqlite.WeightLog;
import mobi.ixvaren.app.pedometer.ui.backpress.BaseFragment;
import mobi.ixvaren.app.pedometer.ui.listeners.ScaleClickListener;
import mobi.ixvaren.app.pedometer.ui.adapters.WeightLogAdapter;
import mobi.ixvaren.app.pedometer.ui.adapters.ItemClickListener;
import mobi.ixvaren.app.pedometer.utils.SqlColumnMigrator;
import mobi.ixvaren.app.pedometer.utils.PedoUtils;
import mobi.ixvaren.app.pedometer.utils.AppUtils;

public class WeightFragment extends BaseFragment {

    // integer part and decimal part of the weight picker
    private static List<String> heightOptions = new ArrayList<>();
    private static List<String> decimalOptions = new ArrayList<>();

    /**
     * Loaded in onCreateView through Setting.getInstance(true). The gender group and every picker
     * listener write to it and persist it with Setting.save before recalculating calories.
     */
    private Setting setting;
    /**
     * Created in onCreate, so they exist before any view does. onDestroy clears their listeners
     * and onDetach dismisses them.
     */
    private NumberPicker heightPicker, agePicker;
    private DoublePicker weightPicker;
    private TextView heightText, weightText, titleText;
    private TextView ageText;
    private TextView dateText;
    private TextView calorieText;
    private TextView weekSportText;
    private WbRadioGroup genderGroup;
    private WeightLogAdapter adapter;

    private ListView listView;
    private LineChart chart;
    /**
     * Weight history in create_at order. Index i here is also chart x value i, and both the x-axis
     * formatter and the delete handler rely on that. New entries are appended with the current
     * time, so the order holds.
     */
    private List<WeightLog> weightLogs = new ArrayList<>();
    /**
     * Multiplier passed to PedoUtils.calculateCalories. It keeps this starting value only until
     * showWeekSport replaces it with today's week sport index.
     */
    private float sportFactor = 1.15F;

    static {
        // Produces the strings "30" through "199", 170 entries, used as the weight picker's
        // whole-kilogram column.
        for (int i = 30; i < 200; i++) {
            heightOptions.add("" + i);
        }
        // Digits "0" to "9", one per tenth of a kilogram in the second picker column.
        for (int i = 0; i < 10; i++) {
            decimalOptions.add("" + i);
        }
    }

    /**
     * Styles the chart once after the views exist, then draws any loaded history through
     * refreshChart. It returns early if the layout has no chart.
     */
    private void initChart() {
        if (chart == null) {
            return;
        }
        Description desc = new Description();
        desc.setText("");
        chart.setDescription(desc);
        // The no-data text starts with an icon glyph, so the icon typeface is set on it below.
        chart.setNoDataText(getString(R.string.iconfont_weight) + " 开始记录体重,发现运动效果");
        chart.setNoDataTextTypeface(PedoUtils.getIconTypeface());
        chart.setNoDataTextColor(getResources().getColor(R.color.ring_bgcolor));
        chart.setPinchZoom(false);
        chart.setDrawGridBackground(false);
        chart.setClickable(false);
        chart.setSelected(false);
        chart.setPinchZoom(false);
        chart.setDoubleTapToZoomEnabled(false);
        chart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
            }

            @Override
            public void onNothingSelected() {
            }
        });
        int axis_color = getResources().getColor(R.color.ring_bgcolor);
        final XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setTextColor(axis_color);
        xAxis.setAvoidFirstLastClipping(true);
        xAxis.setAxisLineColor(axis_color);
        // Forces exactly three evenly spaced labels. The label positions can fall between entries,
        // so the formatter truncates x to a list index.
        xAxis.setLabelCount(3, true);
        final SimpleDateFormat sdf = new SimpleDateFormat("MM-dd");
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float v, AxisBase axisBase) {
                // Example: with five logs, x 2.7 becomes index 2 and shows the third log's month
                // and day. A negative x, or x of 5 or more, gets an empty label.
                int pos = (int) v;
                if (pos < 0 || pos >= weightLogs.size()) {
                    return "";
                }
                WeightLog log = weightLogs.get(pos);
                return sdf.format(new Date(log.createAt));
            }
        });
        // Only the bottom axis is shown. Weights appear as value labels on the points instead of
        // on a y axis.
        chart.getAxisLeft().setEnabled(false);
        chart.getAxisRight().setEnabled(false);
        chart.getLegend().setEnabled(false);
        refreshChart();
    }

    /**
     * Sets the icon glyphs. Each help icon and its text label share one listener whose tooltip is
     * always anchored at the icon, so tapping either one points at the same spot.
     */
    private void bindClickListeners(final View root) {
        PedoUtils.setIconText(root, R.id.iconGender, R.string.iconfont_gender);
        PedoUtils.setIconText(root, R.id.iconAge, R.string.iconfont_age);
        PedoUtils.setIconText(root, R.id.iconHeight, R.string.iconfont_height);
        PedoUtils.setIconText(root, R.id.iconWeight, R.string.iconfont_weight);
        PedoUtils.setIconText(root, R.id.iconWeightTrend, R.string.iconfont_weight_trend);
        PedoUtils.setIconText(root, R.id.iconWeightHistory, R.string.iconfont_history);
        PedoUtils.setIconText(root, R.id.iconMaxHeart, R.string.iconfont_heart);
        PedoUtils.setIconText(root, R.id.iconMeta, R.string.iconfont_cal);
        PedoUtils.setIconText(root, R.id.iconSportIndex, R.string.iconfont_running);
        PedoUtils.setIconText(root, R.id.sportIndexHelp, R.string.iconfont_questtion);
        PedoUtils.setIconText(root, R.id.maxHeartHelp, R.string.iconfont_questtion);
        PedoUtils.setIconText(root, R.id.metaHelp, R.string.iconfont_questtion);
        View.OnClickListener sportListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PedoUtils.showTooltip(WeightFragment.this.getContext(), root.findViewById(R.id.sportIndexHelp), R.string.help_sport_index);
            }
        };
        root.findViewById(R.id.sportIndexHelp).setOnClickListener(sportListener);
        root.findViewById(R.id.sportIndexLabel).setOnClickListener(sportListener);
        View.OnClickListener ageListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PedoUtils.showTooltip(WeightFragment.this.getContext(), root.findViewById(R.id.maxHeartHelp), R.string.help_max_heart);
            }
        };
        root.findViewById(R.id.maxHeartHelp).setOnClickListener(ageListener);
        root.findViewById(R.id.maxLabel).setOnClickListener(ageListener);
        View.OnClickListener calorieListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PedoUtils.showTooltip(WeightFragment.this.getContext(), root.findViewById(R.id.metaHelp), R.string.help_metabolism);
            }
        };
        root.findViewById(R.id.metaHelp).setOnClickListener(calorieListener);
        root.findViewById(R.id.metaLabel).setOnClickListener(calorieListener);
    }

    private void initGenderGroup(View v) {
        genderGroup.applySkinWith(this);
    }

    /**
     * Rebuilds the whole data set from weightLogs on each call rather than appending. With no logs
     * it leaves the chart untouched, which is why the delete handler clears the last data set
     * itself.
     */
    private void refreshChart() {
        if (chart == null) {
            return;
        }
        int size = weightLogs.size();
        if (size == 0) {
            return;
        }
        ArrayList<Entry> chartData = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            WeightLog log = weightLogs.get(i);
            // x is the list index, not a timestamp, so points are evenly spaced however far apart
            // their dates are.
            chartData.add(new Entry(i, Float.valueOf(log.weight)));
        }
        LineDataSet setComp1 = new LineDataSet(chartData, "");
        setComp1.setColor(getResources().getColor(R.color.ring_bgcolor));
        setComp1.setDrawValues(true);
        setComp1.setDrawCircles(true);
        setComp1.setLineWidth(1.8f);
        setComp1.setCircleRadius(4);
        setComp1.setFillColor(getResources().getColor(R.color.main_bg_color));
        setComp1.setFillAlpha(100);
        setComp1.setValueTextColor(getResources().getColor(R.color.content_color));
        LineData data = new LineData(setComp1);
        data.setValueTextSize(10);
        chart.setData(data);

        // The formatter is attached after setData but before the notify and invalidate below, so
        // the redraw uses it.
        setComp1.setValueFormatter(new IValueFormatter() {
            @Override
            public String getFormattedValue(float v, Entry entry, int position, ViewPortHandler viewPortHandler) {
                // Values below 1 truncate to 0 and get no label. Others show one decimal, for
                // example 65.46 is shown as "65.5".
                int val = (int) v;
                if (val == 0) {
                    return "";
                }
                return String.format("%.1f", v);
            }
        });
        data.notifyDataChanged();
        chart.invalidate();
    }

    /**
     * A year of 0 or below means no birth year is stored. The picker then opens on 1988, and the
     * age and max heart texts stay as they are.
     */
    private void showAge() {
        int year = setting.age_year;
        if (year > 0) {
            agePicker.setSelectedItem(year);
            ageText.setText(setting.age_year + "");
            // The age range and max heart rate text is refreshed only once a birth year is known.
            showDate();
        } else {
            agePicker.setSelectedItem(1988);
        }

    }

    private void showGender() {
        // Zero is a valid stored value here, so only negatives are skipped.
        int gender = setting.gender;
        // A negative gender means it is unset, so the group keeps its default.
        if (gender >= 0) {
            genderGroup.setValue(gender);
        }
    }

    private void showHeight() {
        heightPicker.setSelectedItem(setting.height);
        String height = setting.height + "";
        heightText.setText(height);
    }

    /**
     * A week sport index of 0 marks today's value as not yet computed. It is then computed from
     * today's log date and saved once, so later calls reuse the stored number.
     */
    private void showWeekSport() {
        DailyLog todayLog = PedoUtils.getOrCreateTodayLog();
        DailyExtra dailyExtra = todayLog.dailyExtra();
        if (dailyExtra.weekSportIndex == 0) {
            dailyExtra.weekSportIndex = PedoUtils.getWeekSportIndex(todayLog.logDate);
            SqlColumnMigrator.saveWithRetry(dailyExtra, 0);
        }
        // Must run before updateCalorie so the calorie figure uses this index rather than the
        // starting factor.
        sportFactor = dailyExtra.weekSportIndex;
        weekSportText.setText(dailyExtra.weekSportIndex + "");
    }

    private void showDate() {
        dateText.setText(PedoUtils.getAgeRange() + "/" + PedoUtils.getMaxHeartRate());
    }

    /**
     * Recomputes calories from the current sportFactor and stores the result in today's
     * DailyExtra.bm, even when it is 0. Only a positive value is shown and announced to
     * subscribers.
     */
    private void updateCalorie() {
        int calorie = PedoUtils.calculateCalories(sportFactor);
        DailyLog todayLog = PedoUtils.getOrCreateTodayLog();
        DailyExtra dailyExtra = todayLog.dailyExtra();
        dailyExtra.bm = calorie;
        SqlColumnMigrator.saveWithRetry(dailyExtra, 0);
        if (calorie > 0) {
            calorieText.setText(calorie + "大卡");
            Calendar currentTime = Calendar.getInstance();
            // Calendar.MONTH is zero-based, so the +1 makes the event carry today's month as 1 to
            // 12.
            EventBus.getDefault().post(new DailyCalorieChangeEvent(currentTime.get(Calendar.YEAR), currentTime.get(Calendar.MONTH) + 1, currentTime.get(Calendar.DATE)));
        } else {
            calorieText.setText("");
        }
    }

    /**
     * Splits the weight's decimal string to preselect both picker columns. Example: 65.5 gives
     * "65" and "5", which are indices 35 and 5. A value printed without a dot gets decimal "0".
     */
    private void showWeight() {
        String weight = setting.weight + "";
        weightText.setText(weight);
        String[] vs1 = weight.split("\\.");
        String d1 = vs1[0];
        String d2;
        if (vs1.length > 1) {
            d2 = vs1[1];
        } else {
            d2 = "0";
        }
        weightPicker.setSelectedIndex(heightOptions.indexOf(d1), decimalOptions.indexOf(d2));
    }

    /**
     * Writes to both the database and weightLogs. A log that compareTo reports equal to an
     * existing entry overwrites that entry's weight and time in place, so the list keeps one entry
     * for it. Otherwise the new log is saved and appended at the end.
     */
    private void saveWeightLog(WeightLog log) {
        boolean exist = false;
        for (WeightLog weightLog : weightLogs) {
            int ret = weightLog.compareTo(log);
            if (ret == 0) {
                weightLog.weight = log.weight;
                weightLog.createAt = log.createAt;
                SqlColumnMigrator.saveWithRetry(weightLog, 0);
                exist = true;
                break;
            }
        }
        if (!exist) {
            SqlColumnMigrator.saveWithRetry(log, 0);
            weightLogs.add(log);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getArguments().getInt("ARG_PAGE");
        heightPicker = new NumberPicker(getActivity());
        // Height is chosen in whole centimetres from 100 to 200, and the age picker below offers
        // birth years 1918 to 2018.
        heightPicker.setRange(100, 200);
        heightPicker.setTitleText("身高");
        heightPicker.setLabel("cm");
        agePicker = new NumberPicker(getActivity());
        agePicker.setRange(1918, 2018);
        agePicker.setTitleText("出生年份");
        agePicker.setLabel("年");
        // The weight picker's columns are the two static lists, so the index pair that onPicked
        // receives maps straight back into heightOptions and decimalOptions.
        weightPicker = new DoublePicker(getActivity(), heightOptions, decimalOptions);
        weightPicker.setTitleText("体重");
        // The dot label makes the two columns read as one decimal weight in kilograms.
        weightPicker.setFirstLabel(null, ".");
        weightPicker.setSecondLabel(null, "千克");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.fragment_setting_personal, container, false);
        ScrollView body = rootView.findViewById(R.id.scrollView);
        heightText = rootView.findViewById(R.id.heightTv);
        weightText = rootView.findViewById(R.id.weightTv);
        ageText = rootView.findViewById(R.id.ageTv);
        calorieText = rootView.findViewById(R.id.metaTv);
        dateText = rootView.findViewById(R.id.maxTv);
        weekSportText = rootView.findViewById(R.id.sportIndexTv);
        titleText = rootView.findViewById(R.id.addWeightBtn);
        titleText.setTypeface(PedoUtils.getIconTypeface());
        PedoUtils.setIconText(rootView, R.id.ageIcon, R.string.iconfont_action_dropdown);
        PedoUtils.setIconText(rootView, R.id.heightIcon, R.string.iconfont_action_dropdown);
        PedoUtils.setIconText(rootView, R.id.weightIcon, R.string.iconfont_action_dropdown);
        rootView.findViewById(R.id.heightArea).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                heightPicker.show();
            }
        });
        rootView.findViewById(R.id.ageArea).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                agePicker.show();
            }
        });
        rootView.findViewById(R.id.weightArea).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                weightPicker.show();
            }
        });
        titleText.setOnClickListener(new ScaleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                weightPicker.show();
            }
        }));
        bindClickListeners(rootView);
        // Setting must be loaded before the listeners and show methods below, because they all
        // read or write it.
        setting = Setting.getInstance(true);
        // The listeners are static classes that hold only a weak reference, so an open picker does
        // not keep a destroyed fragment reachable.
        weightPicker.setOnPickListener(new WeightChangeListener(this));
        agePicker.setOnNumberPickListener(new AgeChangeListener(this));
        heightPicker.setOnNumberPickListener(new HeightChangeListener(this));
        listView = rootView.findViewById(R.id.weightList);
        // Loads every weight log oldest first. The query result replaces the empty initial list.
        weightLogs = new Select().from(WeightLog.class).orderBy("create_at").execute();
        chart = rootView.findViewById(R.id.trendChart);
        adapter = new WeightLogAdapter(getContext(), weightLogs);
        adapter.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(Object view, final int position) {
                DialogVariable variable = new DialogVariable();
                variable.msgRes = R.string.confirm_delete_item;
                AppUtils.buildDialog(getActivity(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The confirm dialog runs later, so this check skips the delete if the
                        // list has shrunk since the row was tapped.
                        if (position >= weightLogs.size()) return;
                        weightLogs.get(position).delete();
                        weightLogs.remove(position);
                        adapter.notifyDataSetChanged();
                        // With no logs left refreshChart would return early, so the only data set
                        // is removed here. The weight falls back to Setting.DEFAULT_WEIGHT and the
                        // weight text is blanked.
                        if (weightLogs.size() == 0) {
                            setting.weight = Setting.DEFAULT_WEIGHT;
                            weightText.setText("");
                            LineData data = chart.getData();
                            data.removeDataSet(0);
                            chart.invalidate();
                            Setting.save(setting);
                            updateCalorie();
                        } else {
                            // The last, newest remaining log becomes the current weight, and the
                            // picker, calories and chart are refreshed from it.
                            setting.weight = weightLogs.get(weightLogs.size() - 1).weight;
                            Setting.save(setting);
                            showWeight();
                            updateCalorie();
                            refreshChart();
                        }
                        Setting.save(setting);
                    }
                }, null, variable);
            }
        });
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        genderGroup = rootView.findViewById(R.id.genderRadios);
        genderGroup.setOnRadioChangeListener(new WbRadioGroup.OnRadioChangeListener() {
            @Override
            public void onRadioChanged(int value) {
                setting.gender = value;
                Setting.save(setting);
                updateCalorie();
            }
        });
        // Order matters: showWeekSport sets sportFactor before updateCalorie reads it, and the
        // chart is set up only after weightLogs has been loaded.
        showGender();
        showAge();
        showHeight();
        showWeight();
        showWeekSport();
        updateCalorie();

        initChart();
        initGenderGroup(rootView);
        return rootView;
    }

    /**
     * Turns a weight pick into a stored weight and a history entry. Example: indices 35 and 5 give
     * "65.5", which rounds to 65.5. Setting is then saved, the text, picker and calories are
     * refreshed, and a log stamped with the current time is saved or merged.
     */
    private static class WeightChangeListener implements DoublePicker.OnPickListener {

        private WeakReference<WeightFragment> fragment;

        public WeightChangeListener(WeightFragment fragment) {
            this.fragment = new WeakReference<WeightFragment>(fragment);
        }

        @Override
        public void onPicked(int col1Index, int col2Index) {
            WeightFragment theFragment = fragment.get();
            if (theFragment == null) return;
            // weightText is assigned only in onCreateView, so a pick before the view exists
            // changes nothing.
            if (theFragment.weightText != null) {
                String val = heightOptions.get(col1Index) + "." + decimalOptions.get(col2Index);
                float value = Float.parseFloat(val);
                // Rounding to tenths keeps the stored value at one decimal, for example 65.5
                // becomes 655 / 10.
                value = Math.round(value * 10f) / 10f;
                theFragment.setting.weight = value;
                Setting.save(theFragment.setting);
                theFragment.showWeight();
                theFragment.updateCalorie();
                WeightLog log = new WeightLog();
                log.createAt = System.currentTimeMillis();
                log.weight = theFragment.setting.weight;
                theFragment.saveWeightLog(log);
                // If the fragment is no longer attached, getActivity() returns null. The resulting
                // exception is caught and the list and chart refresh is skipped.
                try {
                    theFragment.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The reference is read again because the runnable may run after the
                            // fragment has been collected.
                            WeightFragment theFragment = fragment.get();
                            if (theFragment == null) return;
                            theFragment.adapter.notifyDataSetChanged();
                            theFragment.refreshChart();
                        }
                    });
                } catch (Exception e) {
                }

            }

        }
    }

    /**
     * Stores the picked birth year, then refreshes the age text and calories. Picks made before
     * ageText exists are ignored.
     */
    private static class AgeChangeListener extends NumberPicker.OnNumberPickListener {

        private WeakReference<WeightFragment> fragment;

        public AgeChangeListener(WeightFragment fragment) {
            this.fragment = new WeakReference<WeightFragment>(fragment);
        }

        @Override
        public void onNumberPicked(int index, Number value) {
            WeightFragment theFragment = fragment.get();
            if (theFragment == null) return;
            if (theFragment.ageText != null) {
                theFragment.setting.age_year = value.intValue();
                Setting.save(theFragment.setting);
                theFragment.showAge();
                theFragment.updateCalorie();
            }

        }
    }

    /**
     * Stores the picked height in centimetres, then refreshes the height text and recalculates
     * calories.
     */
    private static class HeightChangeListener extends NumberPicker.OnNumberPickListener {

        private WeakReference<WeightFragment> fragment;

        public HeightChangeListener(WeightFragment fragment) {
            this.fragment = new WeakReference<WeightFragment>(fragment);
        }

        @Override
        public void onNumberPicked(int index, Number value) {
            WeightFragment theFragment = fragment.get();
            if (theFragment == null) return;
            theFragment.setting.height = value.intValue();
            Setting.save(theFragment.setting);
            theFragment.showHeight();
            theFragment.updateCalorie();
        }
    }

    /**
     * Drops the listeners so the pickers, built in onCreate, no longer call into this fragment
     * after it is destroyed.
     */
    @Override
    public void onDestroy() {
        heightPicker.setOnNumberPickListener(null);
        agePicker.setOnNumberPickListener(null);
        weightPicker.setOnPickListener(null);
        super.onDestroy();
    }

    /**
     * Dismisses any open picker dialog once the fragment leaves its activity. The null checks
     * cover a detach before onCreate has built the pickers.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        if (heightPicker != null) {
            heightPicker.dismiss();
        }
        if (weightPicker != null) {
            weightPicker.dismiss();
        }
        if (agePicker != null) {
            agePicker.dismiss();
        }
    }
}
