/*
 * Shows and edits a personal profile (gender, birth year, height and weight) kept in one shared
 * Setting record, along with a weight history list and a line chart of it. onCreate builds the
 * three pickers, and onCreateView wires their listeners, loads the setting and every WeightLog
 * row, then fills the texts through the restore helpers. Each edit takes the same path: change one
 * field of the setting, save it, refresh its text, then call updateMetabolism, which stores the
 * PedometerUtils.calcBmr result in today's DailyExtra and shows it. Weight edits and deletions
 * also keep the weightLogs list, the database, the adapter and the chart in step, because chart x
 * values are indices into that list.
 */
package mobi.ixvaren.app.pedometer.ui.fragments.about;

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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import cn.qqtheme.framework.c.d_2;
import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.beans.DialogVariable;
import mobi.ixvaren.app.pedometer.controls.WbRadioGroup;
import mobi.ixvaren.app.pedometer.events.DailyCalorieChangeEvent;
import mobi.ixvaren.app.pedometer.sqlite.DailyExtra;
import mobi.ixvaren.app.pedometer.sqlite.DailyLog;
import mobi.ixvaren.app.pedometer.sqlite.Setting;
import mobi.ixvaren.app.pedometer.sqlite.WeightLog;
import mobi.ixvaren.app.pedometer.ui.adapters.WeightListAdapter;
import mobi.ixvaren.app.pedometer.ui.adapters.ObjectSelectListener;
import mobi.ixvaren.app.pedometer.ui.fragments.BaseFragment;
import mobi.ixvaren.app.pedometer.utils.ModelSaver;
import mobi.ixvaren.app.pedometer.utils.PedometerUtils;
import mobi.ixvaren.app.pedometer.utils.PedoHelper;

public class PersonalSettingFragment extends BaseFragment {
    /**
     * Integer parts of a weight, "30" through "199" (170 entries), filled once by the static
     * block. A list position maps back to kilograms as index + 30, so "72" sits at index 42.
     */
    private static List<String> weightOptions = new ArrayList<>();
    /**
     * Single digits "0" through "9" for the tenths of a kilogram. A digit's index equals its
     * value.
     */
    private static List<String> decimalOptions = new ArrayList<>();

    private d_2 agePicker;
    private d_2 heightPicker;
    private cn.qqtheme.framework.c.c_2 weightPicker;

    private ScrollView scrollView;
    private TextView heightText;
    private TextView weightText;
    private TextView ageText;
    private TextView metaText;
    private TextView maxHeartText;
    private TextView sportIndexText;

    private ListView weightList;
    private WeightListAdapter weightAdapter;
    private LineChart trendChart;

    static {
        for (int i = 30; i < 200; i++) {
            weightOptions.add("" + i);
        }
        for (int i = 0; i < 10; i++) {
            decimalOptions.add("" + i);
        }
    }

    /**
     * Read from the "ARG_PAGE" argument in onCreate, so the fragment must be created with
     * arguments set.
     */
    private int page;
    /**
     * Fetched once in onCreateView and shared by every listener. Each change mutates this object
     * and then passes it to Setting.save.
     */
    private Setting setting;
    private WbRadioGroup genderGroup;
    /**
     * Fallback used by updateMetabolism. onCreateView calls refreshSportIndex first, which
     * replaces it with the value stored for today.
     */
    private float sportIndex = 1.15F;
    /**
     * Kept in ascending create_at order. New entries are appended, so the last element is the
     * newest. This same list is handed to the adapter's constructor, and its indices serve as the
     * chart's x values.
     */
    private List<WeightLog> weightLogs = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null here, or this line throws.
        page = getArguments().getInt("ARG_PAGE");

        heightPicker = new d_2(getActivity());
        heightPicker.a(100, 200);
        heightPicker.a((CharSequence) "身高");
        heightPicker.a("cm");

        agePicker = new d_2(getActivity());
        agePicker.a(1918, 2018);
        agePicker.a((CharSequence) "出生年份");
        agePicker.a("年");

        weightPicker = new cn.qqtheme.framework.c.c_2(getActivity(), weightOptions, decimalOptions);
        weightPicker.a("体重");
        weightPicker.a(null, ".");
        weightPicker.b(null, "千克");

    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_setting_personal, container, false);

        scrollView = (ScrollView) rootView.findViewById(R.id.scrollView);
        heightText = (TextView) rootView.findViewById(R.id.heightTv);
        weightText = (TextView) rootView.findViewById(R.id.weightTv);
        ageText = (TextView) rootView.findViewById(R.id.ageTv);
        metaText = (TextView) rootView.findViewById(R.id.metaTv);
        maxHeartText = (TextView) rootView.findViewById(R.id.maxTv);
        sportIndexText = (TextView) rootView.findViewById(R.id.sportIndexTv);

        //下拉按钮图标
        PedometerUtils.setIconTextRes(rootView, R.id.ageIcon, R.string.iconfont_action_dropdown);
        PedometerUtils.setIconTextRes(rootView, R.id.heightIcon, R.string.iconfont_action_dropdown);
        PedometerUtils.setIconTextRes(rootView, R.id.weightIcon, R.string.iconfont_action_dropdown);

        rootView.findViewById(R.id.heightArea).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                heightPicker.m();
            }
        });
        rootView.findViewById(R.id.ageArea).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                agePicker.m();
            }
        });
        rootView.findViewById(R.id.weightArea).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                weightPicker.m();
            }
        });

        bindHelpButtons(rootView);

        setting = Setting.getInstance(true);

        // The listener receives two positions, one into weightOptions and one into decimalOptions.
        // For example, 42 and 5 give the text "72.5". Multiplying by 10, rounding and dividing by
        // 10 keeps one decimal: 725 / 10.0F = 72.5.
        weightPicker.a(new cn.qqtheme.framework.c.c_2.a_2() {
            @Override
            public void a(int pos_1, int pos_2) {
                // Skips the update when the view fields have not been bound yet.
                if (weightText == null) return;
                String wKey = weightOptions.get(pos_1);
                String dKey = decimalOptions.get(pos_2);
                String key = wKey + "." + dKey;
                setting.weight = Math.round(Float.parseFloat(key) * 10) / 10.0F;
                Setting.save(setting);

                // restoreWeight runs before updateMetabolism so the text and picker already show
                // the saved weight when the metabolism value is recomputed.
                restoreWeight();
                updateMetabolism();

                // Each pick builds a fresh log stamped with the current time. saveWeightLog then
                // either merges it into a matching entry or appends it.
                final WeightLog weightLog = new WeightLog();
                weightLog.createAt = System.currentTimeMillis();
                weightLog.weight = setting.weight;
                saveWeightLog(weightLog);

                try {
                    // The adapter refresh and chart redraw are queued on the root view rather than
                    // run inline. Any exception from posting ends the callback without refreshing.
                    rootView.post(new Runnable() {
                        @Override
                        public void run() {
                            weightAdapter.notifyDataSetChanged();
                            refreshTrendChart();
                        }
                    });
                } catch (Exception ex) {
                    return;
                }

            }
        });

        agePicker.a(new d_2.a_2() {
            @Override
            public void a(int index, Number item) {
                if (ageText == null)
                    return;

                // Stores the year the listener received as age_year, and restoreAge shows that
                // year directly.
                setting.age_year = item.intValue();
                Setting.save(setting);

                restoreAge();
                updateMetabolism();
            }
        });

        heightPicker.a(new d_2.a_2() {
            @Override
            public void a(int index, Number item) {
                // Unlike the other two listeners, this one does not check for a null text field
                // before saving.
                setting.height = item.intValue();
                Setting.save(setting);

                restoreHeight();
                updateMetabolism();
            }
        });

        weightList = (ListView) rootView.findViewById(R.id.weightList);

        // Loads every WeightLog row, oldest first, so the newest weight is at the end of the list.
        weightLogs = new Select().from(WeightLog.class).orderBy("create_at").execute();

        trendChart = (LineChart) rootView.findViewById(R.id.trendChart);

        weightAdapter = new WeightListAdapter(getContext(), weightLogs);
        weightAdapter.setObjectSelectListener(new ObjectSelectListener() {
            @Override
            public void onObjectSelect(Object obj, final int position) {

                final DialogVariable dialog = new DialogVariable();
                dialog.msgRes = R.string.confirm_delete_item;

                PedoHelper.showCustomDialog(getActivity(),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // The position was captured when the dialog opened. This check
                                // stops a stale index from going past the end of the list.
                                if (position < weightLogs.size()) {
                                    weightLogs.get(position).delete();

                                    weightLogs.remove(position);
                                    weightAdapter.notifyDataSetChanged();

                                    // With no history left, the weight falls back to 60.0 for the
                                    // picker. The text is then blanked, and the single dataset is
                                    // removed so the chart no longer shows any points.
                                    if (weightLogs.size() == 0) {
                                        setting.weight = 60.0F;
                                        restoreWeight();
                                        weightText.setText("");

                                        trendChart.getData().removeDataSet(0);
                                        trendChart.invalidate();
                                    } else {
                                        // Because the list is sorted by create_at, the last
                                        // remaining entry is the most recent weight, and it
                                        // becomes the current weight.
                                        setting.weight = weightLogs.get(weightLogs.size() - 1).weight;
                                        restoreWeight();
                                        refreshTrendChart();
                                    }
                                    // Runs in both branches, so the fallback or latest weight is
                                    // saved and the metabolism value is recomputed from it.
                                    Setting.save(setting);
                                    updateMetabolism();
                                }
                            }
                        }, null, dialog);
            }
        });
        weightList.setAdapter(weightAdapter);
        weightAdapter.notifyDataSetChanged();

        genderGroup = (WbRadioGroup) rootView.findViewById(R.id.genderRadios);
        genderGroup.setOnRadioChangeListener(new WbRadioGroup.OnRadioChangeListener()
        {
            @Override
            public void onRadioChanged(int value)
            {
                setting.gender = value;
                Setting.save(setting);
                updateMetabolism();
            }
        });

        // Order matters here. refreshSportIndex must run before updateMetabolism so calcBmr gets
        // today's stored index instead of the 1.15 default.
        restoreGender();
        restoreAge();
        restoreHeight();
        restoreWeight();
        refreshSportIndex();
        updateMetabolism();
        setupTrendChart();
        attachGenderGroup(rootView);
        return rootView;
    }

    private void attachGenderGroup(View rootView) {
        genderGroup.applySkin(this);
    }

    private void restoreGender() {
        // A gender of 0 or less counts as unset and leaves the radio group at its own initial
        // value.
        if (setting.gender > 0) {
            genderGroup.setValue(setting.gender);
        }
    }

    private void restoreAge() {
        // Only a positive stored year fills the text and the max heart line. Otherwise 1988 goes
        // to the picker and the age text stays unchanged.
        if (setting.age_year > 0) {
            agePicker.a(setting.age_year);
            ageText.setText("" + setting.age_year);
            refreshMaxHeart();
        } else {
            agePicker.a(1988);
        }
    }

    /**
     * Passes the stored height through with no range check.
     */
    private void restoreHeight() {
        heightPicker.a(setting.height);
        heightText.setText("" + setting.height);
    }

    private void restoreWeight() {
        // Splits the float's string form at the dot to find picker positions. For example, 72.5
        // becomes "72.5", giving "72" at index 42 and "5" at index 5. A whole value such as 60.0
        // prints as "60.0", so the tenths digit is "0" at index 0.
        String weightStr = "" + setting.weight;

        weightText.setText(weightStr);
        String wKey = weightStr.split("\\.")[0];

        String wNumberStr;
        // If the string has no dot, the tenths digit defaults to "0".
        if (weightStr.split("\\.").length > 1)
            wNumberStr = weightStr.split("\\.")[1];
        else
            wNumberStr = "0";

        int wKeyIndex = weightOptions.indexOf(wKey);
        int dKeyIndex = decimalOptions.indexOf(wNumberStr);

        weightPicker.a(wKeyIndex, dKeyIndex);
    }

    private void refreshMaxHeart() {
        // Shows the ideal weight range and the maximum heart rate side by side, separated by "/".
        maxHeartText.setText(PedometerUtils.getIdealWeightRange() + "/" + PedometerUtils.getMaxHeartRate());
    }

    private void updateMetabolism() {
        // The result is written to today's DailyExtra even when it is zero or negative. Only the
        // display and the following call depend on it being positive.
        int bm = PedometerUtils.calcBmr(sportIndex);

        DailyLog dailyLog = PedometerUtils.getOrCreateTodayLog();
        DailyExtra dailyExtra = dailyLog.dailyExtra();
        dailyExtra.bm = bm;
        ModelSaver.saveWithRetry(dailyExtra, 0);

        if (bm > 0) {
            metaText.setText(bm + "大卡");

            Calendar cal = Calendar.getInstance();
            // Builds a DailyCalorieChangeEvent for today's date. Calendar.MONTH counts from 0, so
            // 1 is added to give months numbered 1 to 12.
            org.greenrobot.eventbus.c_2.a().c(new DailyCalorieChangeEvent(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH)));
        } else {
            metaText.setText("");
        }
    }

    private void setupTrendChart() {
        if (trendChart == null) return;
        Description description = new Description();
        description.setText("");

        trendChart.setDescription(description);
        // The no-data text starts with an icon-font glyph, so it needs the icon typeface set on
        // the next line.
        trendChart.setNoDataText(getString(R.string.iconfont_weight) + " 开始记录体重,发现运动效果");
        trendChart.setNoDataTextTypeface(PedometerUtils.getIconTypeface());
        trendChart.setNoDataTextColor(getResources().getColor(R.color.ring_bgcolor));

        // Zooming, clicking and selection are switched off, and the selection listener below does
        // nothing, so the chart is display-only.
        trendChart.setPinchZoom(false);
        trendChart.setDrawGridBackground(false);
        trendChart.setClickable(false);
        trendChart.setSelected(false);
        trendChart.setPinchZoom(false);
        trendChart.setDoubleTapToZoomEnabled(false);
        trendChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {

            }

            @Override
            public void onNothingSelected() {
            }

        });

        final int color = getResources().getColor(R.color.ring_bgcolor);
        XAxis xAxis;
        {   // // X-Axis Style // //
            xAxis = trendChart.getXAxis();
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            xAxis.setDrawGridLines(false);
            xAxis.setTextColor(color);
            xAxis.setAvoidFirstLastClipping(true);
            xAxis.setAxisLineColor(color);
            // Forces exactly three labels, which can land between data indices. The formatter
            // casts each value to an int index.
            xAxis.setLabelCount(3, true);
        }
        final SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd");
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // Values outside 0 to size-1 map to no log, so they get an empty label instead of
                // a date.
                if ((int) value < 0 || (int) value >= weightLogs.size())
                    return "";

                WeightLog log = weightLogs.get((int) value);
                // Each x label is the MM-dd date of the log at that index, not an evenly spaced
                // calendar date.
                return dateFormat.format(new Date(log.createAt));
            }
        });

        // Both y axes and the legend are hidden. Weight values appear only as text above each
        // point.
        trendChart.getAxisLeft().setEnabled(false);
        trendChart.getAxisRight().setEnabled(false);

        trendChart.getLegend().setEnabled(false);

        // Draws the initial data if any logs were loaded.
        refreshTrendChart();
    }

    private void refreshTrendChart() {
        if (trendChart == null) return;
        int cnt = weightLogs.size();
        // With no logs, this returns without touching existing data. Emptying the chart is handled
        // by the delete path, which removes the dataset itself.
        if (cnt == 0) return;

        ArrayList<Entry> values = new ArrayList<Entry>();
        for (int i = 0; i < cnt; i++) {
            WeightLog log = weightLogs.get(i);

            // The x value is the list position, not a timestamp. This is why the axis formatter
            // looks dates up in weightLogs.
            values.add(new Entry(i, Float.valueOf(log.weight)));
        }

        LineDataSet set1;

        // create a dataset
        set1 = new LineDataSet(values, "");
        set1.setColor(getResources().getColor(R.color.ring_bgcolor));
        set1.setDrawValues(true);
        set1.setDrawCircles(true);
        set1.setLineWidth(1.8f);
        set1.setCircleRadius(4f);
        set1.setFillColor(getResources().getColor(R.color.main_bg_color));
        set1.setFillAlpha(100);
        set1.setValueTextColor(getResources().getColor(R.color.content_color));

        LineData data = new LineData(set1);
        data.setValueTextSize(10f);

        // set data
        trendChart.setData(data);

        set1.setValueFormatter(new IValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                // Any weight under 1.0 truncates to 0 and shows no label. Everything else shows
                // one decimal, for example 72.46 becomes "72.5".
                if (((int)value) == 0) return "";
                return String.format("%.1f", value);
            }
        });

        // Called after the formatter is attached so the chart picks up the new data and formatter
        // on the next draw.
        data.notifyDataChanged();
        trendChart.invalidate();
    }

    // Updates the log that compares equal to the given one, otherwise stores it as a new entry.
    private void saveWeightLog(WeightLog weightLog) {
        // Only the first matching entry is updated. Otherwise the new log is saved and appended at
        // the end, which keeps the list in time order because it carries the current time.
        boolean found = false;
        for (WeightLog log : weightLogs) {
            if (log.compareTo(weightLog) == 0) {
                log.weight = weightLog.weight;
                log.createAt = weightLog.createAt;
                ModelSaver.saveWithRetry(log, 0);

                found = true;
                break;
            }
        }

        if (!found) {
            ModelSaver.saveWithRetry(weightLog, 0);
            weightLogs.add(weightLog);
        }
    }

    private void refreshSportIndex() {
        DailyLog dailyLog = PedometerUtils.getOrCreateTodayLog();
        DailyExtra dailyExtra = dailyLog.dailyExtra();

        // A weekSportIndex of 0 means today's index has not been computed yet. It is derived from
        // the calorie balance for the log's date and saved, so later calls reuse the stored value.
        if (dailyExtra.weekSportIndex == 0F){
            dailyExtra.weekSportIndex = PedometerUtils.getCalorieBalance(dailyLog.logDate);
            ModelSaver.saveWithRetry(dailyExtra, 0);
        }

        // Overwrites the 1.15 default with the stored value, and the next updateMetabolism uses
        // it.
        sportIndex = dailyExtra.weekSportIndex;
        sportIndexText.setText("" + dailyExtra.weekSportIndex);
    }

    private void bindHelpButtons(final View root) {
        PedometerUtils.setIconTextRes(root, R.id.iconGender, R.string.iconfont_gender);
        PedometerUtils.setIconTextRes(root, R.id.iconAge, R.string.iconfont_age);
        PedometerUtils.setIconTextRes(root, R.id.iconHeight, R.string.iconfont_height);
        PedometerUtils.setIconTextRes(root, R.id.iconWeight, R.string.iconfont_weight);
        PedometerUtils.setIconTextRes(root, R.id.iconWeightTrend, R.string.iconfont_weight_trend);
        PedometerUtils.setIconTextRes(root, R.id.iconWeightHistory, R.string.iconfont_history);
        PedometerUtils.setIconTextRes(root, R.id.iconMaxHeart, R.string.iconfont_heart);
        PedometerUtils.setIconTextRes(root, R.id.iconMeta, R.string.iconfont_cal);
        PedometerUtils.setIconTextRes(root, R.id.iconSportIndex, R.string.iconfont_running);
        PedometerUtils.setIconTextRes(root, R.id.sportIndexHelp, R.string.iconfont_questtion);
        PedometerUtils.setIconTextRes(root, R.id.maxHeartHelp, R.string.iconfont_questtion);
        PedometerUtils.setIconTextRes(root, R.id.metaHelp, R.string.iconfont_questtion);

        // Each help icon and its label share one listener. Tapping either one shows the same
        // tooltip, always anchored to the help icon.
        View.OnClickListener sportIndexClick = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                PedometerUtils.showTooltip(getContext(), root.findViewById(R.id.sportIndexHelp), R.string.help_sport_index);
            }
        };
        root.findViewById(R.id.sportIndexHelp).setOnClickListener(sportIndexClick);
        root.findViewById(R.id.sportIndexLabel).setOnClickListener(sportIndexClick);


        View.OnClickListener maxHeartClick = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                PedometerUtils.showTooltip(getContext(), root.findViewById(R.id.maxHeartHelp), R.string.help_max_heart);
            }
        };
        root.findViewById(R.id.maxHeartHelp).setOnClickListener(maxHeartClick);
        root.findViewById(R.id.maxLabel).setOnClickListener(maxHeartClick);


        View.OnClickListener metaClick = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                PedometerUtils.showTooltip(getContext(), root.findViewById(R.id.metaHelp), R.string.help_metabolism);
            }
        };
        root.findViewById(R.id.metaHelp).setOnClickListener(metaClick);
        root.findViewById(R.id.metaLabel).setOnClickListener(metaClick);
    }
}
