/*
 * Shows pedometer history as four totals, a walk/run percentage split and a bar chart for a chosen
 * period. The time tab picks week, month, year or all time, and the type tab picks steps,
 * distance, calories or percent of target. Queries through PedometerUtils fill the shared fields
 * summary (period totals) and summaries (per-slot rows). updateTotals, updatePercentTexts and
 * drawChart then read those fields together with the current tab values, so a query must run
 * before anything is drawn. A horizontal date list picks a specific week, month or year and
 * re-runs both queries for its from/to range.
 */
package mobi.ixvaren.app.pedometer.ui.fragments.history;

import android.graphics.DashPathEffect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.jobs.MoveViewJob;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.beans.SummaryQueryRetObject;
import mobi.ixvaren.app.pedometer.beans.WbDateBean;
import mobi.ixvaren.app.pedometer.controls.WbRadioGroup;
import mobi.ixvaren.app.pedometer.ui.adapters.DateListAdapter;
import mobi.ixvaren.app.pedometer.ui.animation.AnimationSequence;
import mobi.ixvaren.app.pedometer.ui.animation.TypewriterAnimator;
import mobi.ixvaren.app.pedometer.ui.fragments.BaseFragment;
import mobi.ixvaren.app.pedometer.utils.DateUtils;
import mobi.ixvaren.app.pedometer.utils.FormatUtils;
import mobi.ixvaren.app.pedometer.utils.PedometerUtils;
import solid.ren.skinlibrary.b.b_2;

/**
 * 历史统计
 */
public class HistorySummaryFragment extends BaseFragment {

    /**
     * Index 0 is blank because chart slot 0 is only a padding slot; 1 to 7 map Monday to Sunday,
     * matching dayOfWeekIndex.
     */
    private static final String[] weekdayLabels = new String[]{"", "周一", "周二", "周三", "周四", "周五", "周六", "周日"};

    private BarChart chart;
    private WbRadioGroup typeRadioGroup;
    private WbRadioGroup timeRadioGroup;
    private RecyclerView dateRecycler;
    private DateListAdapter dateAdapter;
    private int bgColor;
    private int stepColor;
    private int runColor;
    /**
     * Captured once in onCreateView from the device clock; they mark the "current" entry in the
     * date lists and say which entry is preselected.
     */
    private int currentYear;
    private int currentMonth;
    /**
     * Used directly as a zero-based position into the week list built by refreshDateList.
     */
    private int currentWeek;
    /**
     * Year used for the week and month ranges and date lists; a click in the year list changes it,
     * and selecting the year tab resets it to currentYear.
     */
    private int selectedYear;

    /**
     * Rows for the chart from the last load: daily rows for week or month, monthly rows for a
     * year, yearly rows for all time.
     */
    private List<SummaryQueryRetObject> summaries = new ArrayList<>();
    private List<SummaryQueryRetObject> rangeSummaries = new ArrayList<>();
    /**
     * Totals for the selected period, read by updateTotals and updatePercentTexts; starts as the
     * empty instance so the first render has a value.
     */
    private SummaryQueryRetObject summary = SummaryQueryRetObject.EmptyInstance();
    /**
     * Backing list shared with dateAdapter; refreshDateList clears and refills it in place, so the
     * adapter sees each new list.
     */
    private List<WbDateBean> dateBeans = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        final View root = inflater.inflate(R.layout.fragment_history_summary, container, false);
        // The three color values are kept in fields because setupChart and drawChart read them
        // later for axes, bars and the average line.
        bgColor = b_2.f().a(R.color.ring_bgcolor);
        stepColor = b_2.f().a(R.color.ring_step_color);
        runColor = b_2.f().a(R.color.ring_run_color);
        Calendar calendar = Calendar.getInstance();
        currentYear = calendar.get(Calendar.YEAR);
        currentMonth = calendar.get(Calendar.MONTH);
        currentWeek = DateUtils.getWeekOfYear(new Date());
        selectedYear = currentYear;
        chart = (BarChart) root.findViewById(R.id.totalChart);
        typeRadioGroup = (WbRadioGroup) root.findViewById(R.id.wbRadioGroupType);
        // Both tabs start at position 0, so the first screen is steps for the current week,
        // matching selectRange(root, 0) and loadSummaries(root, 0) below.
        typeRadioGroup.setValue(0);
        timeRadioGroup = (WbRadioGroup) root.findViewById(R.id.wbRadioGroupTime);
        timeRadioGroup.setValue(0);
        dateRecycler = (RecyclerView) root.findViewById(R.id.wbdateRecycleview);
        dateAdapter = new DateListAdapter(getContext(), dateBeans);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.b(LinearLayoutManager.HORIZONTAL);
        dateRecycler.setLayoutManager(linearLayoutManager);
        dateRecycler.setAdapter(dateAdapter);
        dateAdapter.setItemClickListener(new DateListAdapter.OnDateClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The bean and its dates are read before selectRangeByDates, which calls
                // refreshDateList and so clears and rebuilds dateBeans.
                if (position < dateBeans.size()) {
                    WbDateBean dateBean = dateBeans.get(position);
                    int type = timeRadioGroup.getValue();
                    // Only the year view moves selectedYear, so later week and month ranges and
                    // lists use the year the user clicked.
                    if (type == 2)
                        selectedYear = dateBean.getYear();
                    String[] dates = {dateBean.from, dateBean.to};
                    selectRangeByDates(root, type, dates);
                    loadSummariesByDates(root, type, dates);
                    dateRecycler.a(position);
                }
            }
        });
        dateAdapter.setSelectionListener(new DateListAdapter.OnSelectionChangedListener() {
            @Override
            public void onSelected(int position) {
                WbDateBean dateBean = dateBeans.get(position);
                // Writes the chosen entry's label, such as "第3周", onto the active time tab;
                // selectRange later restores the default text of the other tabs.
                timeRadioGroup.setItemText(timeRadioGroup.getValue(), dateBean.label);
            }
        });
        PedometerUtils.setIconTextRes(root, R.id.iconTotalStep, R.string.iconfont_step);
        PedometerUtils.setIconTextRes(root, R.id.iconTotalDistance, R.string.iconfont_distance);
        PedometerUtils.setIconTextRes(root, R.id.iconTotalDays, R.string.iconfont_running);
        PedometerUtils.setIconTextRes(root, R.id.iconTotalCalorie, R.string.iconfont_cal);
        selectRange(root, 0);
        // A time change first recomputes totals and the date list, then reloads the chart rows for
        // the same position.
        timeRadioGroup.setOnRadioChangeListener(new WbRadioGroup.OnRadioChangeListener() {
            @Override
            public void onRadioChanged(int position) {
                selectRange(root, position);
                loadSummaries(root, position);
            }
        });
        setupChart(root);
        // A type change needs no new query: the same summary and summaries are redrawn with a
        // different value picked by getSelectedValue.
        typeRadioGroup.setOnRadioChangeListener(new WbRadioGroup.OnRadioChangeListener() {
            @Override
            public void onRadioChanged(int position) {
                drawChart();
                updatePercentTexts(root);
            }
        });
        loadSummaries(root, 0);
        bindRadioGroups(root);
        return root;
    }

    @Override
    public void onPause() {
        super.onPause();
        MoveViewJob.getInstance(null, 0f, 0f, null, null);
    }

    private void bindRadioGroups(View root) {
        typeRadioGroup.applySkin(this);
        timeRadioGroup.applySkin(this);
    }

    /**
     * Runs the totals query for the default range of the chosen time tab (week and month use
     * selectedYear through their range helpers), resets tab captions, then refreshes totals and
     * the date list.
     */
    private void selectRange(View root, int selected) {
        summary = SummaryQueryRetObject.EmptyInstance();
        switch (selected) {
            case 0:
                summary = PedometerUtils.querySummary(currentWeekRange());
                // Restores captions that onSelected may have overwritten with an entry label in
                // another tab; the current tab's own text is left alone.
                timeRadioGroup.setItemText(1, "月");
                break;
            case 1:
                summary = PedometerUtils.querySummary(currentMonthRange());
                timeRadioGroup.setItemText(0, "周");
                break;
            case 2:
                summary = PedometerUtils.querySummary(currentYearRange());
                // Reset before refreshDateList so the year view lists and preselects from the
                // present year.
                selectedYear = currentYear;
                timeRadioGroup.setItemText(1, "月");
                timeRadioGroup.setItemText(0, "周");
                break;
            // Any position above 2 means all time, which queries every log and restores all three
            // captions.
            default:
                summary = PedometerUtils.querySummaryAll();
                timeRadioGroup.setItemText(1, "月");
                timeRadioGroup.setItemText(0, "周");
                timeRadioGroup.setItemText(2, "年");
        }
        updateTotals(root);
        refreshDateList(selected);
    }

    /**
     * Same as selectRange but queries the from/to dates of a clicked list entry, and does not
     * reset selectedYear in the year case.
     */
    private void selectRangeByDates(View root, int selected, String[] dates) {
        summary = SummaryQueryRetObject.EmptyInstance();
        switch (selected) {
            case 0:
                summary = PedometerUtils.querySummary(dates);
                timeRadioGroup.setItemText(1, "月");
                break;
            case 1:
                summary = PedometerUtils.querySummary(dates);
                timeRadioGroup.setItemText(0, "周");
                break;
            case 2:
                summary = PedometerUtils.querySummary(dates);
                timeRadioGroup.setItemText(1, "月");
                timeRadioGroup.setItemText(0, "周");
                break;
            default:
                summary = PedometerUtils.querySummaryAll();
                timeRadioGroup.setItemText(1, "月");
                timeRadioGroup.setItemText(0, "周");
                timeRadioGroup.setItemText(2, "年");
        }
        updateTotals(root);
        refreshDateList(selected);
    }

    /**
     * Fills the four total texts from summary, then runs a 200 ms typewriter step for each of them
     * in one sequence before updating the percentages.
     */
    private void updateTotals(View root) {
        PedometerUtils.setText2(root, R.id.tvTotalStep, FormatUtils.formatSteps((long) summary.getSteps()));
        // Distance below 1000 uses the small unit string and otherwise the large one, e.g. 850
        // uses dist_unit and 1500 uses dist_kunit.
        String unit = getString(summary.getDistance() < 1000 ? R.string.dist_unit : R.string.dist_kunit);
        PedometerUtils.setText2(root, R.id.tvTotalDistance, FormatUtils.formatDistance(summary.getDistance()) + unit);
        PedometerUtils.setText2(root, R.id.tvTotalCalorie, FormatUtils.formatCalorie(getContext(), summary.getCalorie()));
        PedometerUtils.setText2(root, R.id.tvTotalDays, summary.getDays() + "天");
        AnimationSequence sequence = new AnimationSequence();
        sequence.addStep(new TypewriterAnimator((TextView) root.findViewById(R.id.tvTotalStep), true).withDuration(200L));
        sequence.addStep(new TypewriterAnimator((TextView) root.findViewById(R.id.tvTotalDistance), true).withDuration(200L));
        sequence.addStep(new TypewriterAnimator((TextView) root.findViewById(R.id.tvTotalCalorie), true).withDuration(200L));
        sequence.addStep(new TypewriterAnimator((TextView) root.findViewById(R.id.tvTotalDays), true).withDuration(200L));
        sequence.start();
        updatePercentTexts(root);
    }

    // 更新步行和跑步的百分比
    private void updatePercentTexts(View root) {
        int type = typeRadioGroup.getValue();
        int walkPercent = 0;
        int runPercent = 0;
        if (getSelectedValue(summary) > 0) {
            // Walk share is rounded up and run takes the rest, e.g. 1 walk of 3 total gives
            // ceil(33.3) = 34 and run 66; a zero or negative total leaves both at 0.
            walkPercent = (int) Math.ceil(getWalkValue(summary) / (getSelectedValue(summary) * 1f) * 100);
            runPercent = 100 - walkPercent;
        }
        switch (type) {
            case 0:
            case 1:
            case 2:
                PedometerUtils.setText2(root, R.id.tvWalkPercent, String.format(getString(R.string.walk_percent_content), walkPercent));
                PedometerUtils.setText2(root, R.id.tvRunPercent, String.format(getString(R.string.run_percent_content), runPercent));
                break;
            // The target-percent type shows fixed strings instead of the computed split.
            case 3:
                PedometerUtils.setText2(root, R.id.tvWalkPercent, getString(R.string.walk_percent_content_2));
                PedometerUtils.setText2(root, R.id.tvRunPercent, getString(R.string.run_percent_content_2));
                break;
        }
    }

    /**
     * Rebuilds the date list for the time tab: one entry per week or month of selectedYear, or one
     * per year that has logs; other positions leave it empty.
     */
    private void refreshDateList(int position) {
        dateBeans.clear();
        switch (position) {
            case 0:
                // Week count and each week's from/to strings come from DateUtils for selectedYear;
                // i is a zero-based week index.
                int totalWeeks = DateUtils.getWeekCount(selectedYear);
                for (int i = 0; i < totalWeeks; i++) {
                    String[] weekRange0 = DateUtils.getWeekRange(selectedYear, i);
                    // Only the entry equal to currentWeek in the current year is labelled "本周";
                    // others read "第n周" with n = i + 1.
                    WbDateBean dateBean = new WbDateBean(weekRange0[0], weekRange0[1], i == currentWeek && selectedYear == currentYear ? "本周" : "第" + (i + 1) + "周");
                    dateBeans.add(dateBean);
                }
                // Preselects currentWeek even when another year is listed; the adapter is set
                // again so the rebuilt list is bound.
                dateAdapter.selectPosition(currentWeek);
                dateRecycler.setAdapter(dateAdapter);
                dateRecycler.a(currentWeek);
                break;
            case 1:
                for (int i = 0; i < 12; i++) {
                    String[] monthRange = DateUtils.getMonthRange(selectedYear, i);
                    // Months are zero-based like Calendar.MONTH, so i = 0 is labelled "1月" and the
                    // current month of the current year reads "当月".
                    WbDateBean dateBean = new WbDateBean(monthRange[0], monthRange[1], i == currentMonth && selectedYear == currentYear ? "当月" : (i + 1) + "月");
                    dateBeans.add(dateBean);
                }
                dateAdapter.selectPosition(currentMonth);
                dateRecycler.setAdapter(dateAdapter);
                dateRecycler.a(currentMonth);
                break;
            case 2:
                List<String> logYears = PedometerUtils.getLogYears();
                for (int i = 0; i < logYears.size(); i++) {
                    String years = logYears.get(i);
                    // A year entry spans its year string plus "0101" to "1231"; the year is also
                    // parsed to int so a click can move selectedYear.
                    WbDateBean dateBean = new WbDateBean(years + "0101", years + "1231", years);
                    dateBean.setYear(Integer.parseInt(years));
                    dateBeans.add(dateBean);
                    // Preselects the entry matching currentYear; if no log exists for this year,
                    // no entry is preselected here.
                    if (years.equals("" + currentYear)) dateAdapter.selectPosition(i);
                }
                dateRecycler.setAdapter(dateAdapter);
                break;
        }
    }

    /**
     * Loads chart rows for the default range of the time tab: daily rows for week and month,
     * monthly rows for the year, yearly rows for all time.
     */
    private void loadSummaries(View root, int position) {
        switch (position) {
            case 0:
                summaries = PedometerUtils.queryDailySummaries(currentWeekRange());
                break;
            case 1:
                summaries = PedometerUtils.queryDailySummaries(currentMonthRange());
                break;
            case 2:
                summaries = PedometerUtils.queryMonthlySummaries(currentYearRange());
                break;
            default:
                summaries = PedometerUtils.queryYearlySummaries();
                break;
        }
        // An exception while drawing, for instance from parsing a row's log date, is caught and
        // ignored; drawChart only sets chart data at its end, so the chart keeps its previous
        // content.
        try {
            drawChart();
        } catch (Exception ex) {
        }
    }

    /**
     * Like loadSummaries but for a clicked entry's from/to range; week and month both load daily
     * rows, and positions above 2 ignore the dates.
     */
    private void loadSummariesByDates(View root, int position, String[] dates) {
        switch (position) {
            case 0:
                summaries = PedometerUtils.queryDailySummaries(dates);
                break;
            case 1:
                summaries = PedometerUtils.queryDailySummaries(dates);
                break;
            case 2:
                summaries = PedometerUtils.queryMonthlySummaries(dates);
                break;
            default:
                summaries = PedometerUtils.queryYearlySummaries();
                break;
        }
        try {
            drawChart();
        } catch (Exception ex) {
        }
    }

    /**
     * Builds Monday-to-Sunday strings for the week that contains today's month and day moved into
     * selectedYear.
     */
    private String[] currentWeekRange() {
        Calendar firstCalendar = Calendar.getInstance();
        firstCalendar.setFirstDayOfWeek(Calendar.MONDAY);//设置以星期一为一周的第一天
        firstCalendar.setTimeInMillis(System.currentTimeMillis());
        firstCalendar.set(Calendar.YEAR, selectedYear);
        if (Calendar.SUNDAY == firstCalendar.get(Calendar.DAY_OF_WEEK)) {//当前日期是周日
            firstCalendar.add(Calendar.DATE, -1);//周日归入本周
        }
        // The pattern has three y letters; for four-digit years it prints the same eight
        // characters as yyyyMMdd.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyMMdd");
        int weekday = firstCalendar.get(Calendar.DAY_OF_WEEK);//获得当前是一周的第几天
        // Moves back to Monday, e.g. Wednesday has DAY_OF_WEEK 4, so adding 2 - 4 = -2 days
        // reaches Monday; a Sunday was first moved to Saturday (7), giving -5.
        firstCalendar.add(Calendar.DATE, firstCalendar.getFirstDayOfWeek() - weekday);
        String firstDay = dateFormat.format(firstCalendar.getTime());
        //获得周日的日期
        firstCalendar.add(Calendar.DATE, 6);
        String lastDay = dateFormat.format(firstCalendar.getTime());
        return new String[]{firstDay, lastDay};
    }

    /**
     * Builds first-day and last-day strings for today's month in selectedYear.
     */
    private String[] currentMonthRange() {
        Calendar firstCalendar = Calendar.getInstance();
        firstCalendar.setTimeInMillis(System.currentTimeMillis());
        // The day is set to 1 before the year changes, so on Feb 29 moving to a non-leap year
        // cannot roll into March.
        firstCalendar.set(Calendar.DATE, 1);
        firstCalendar.set(Calendar.YEAR, selectedYear);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyMMdd");
        String firstDay = dateFormat.format(firstCalendar.getTime());
        // getActualMaximum gives the real month length, e.g. 29 for February in a leap year, so
        // lastDay reads like 20240229.
        firstCalendar.set(Calendar.DATE, firstCalendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        String lastDay = dateFormat.format(firstCalendar.getTime());
        return new String[]{firstDay, lastDay};
    }

    /**
     * Uses the year from the device clock, not selectedYear, and builds the range as plain strings
     * from January 1 to December 31.
     */
    private String[] currentYearRange() {
        Calendar firstCalendar = Calendar.getInstance();
        firstCalendar.setTimeInMillis(System.currentTimeMillis());
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy");
        String thisYear = dateFormat.format(firstCalendar.getTime());
        String firstDay = thisYear + "0101";
        String lastDay = thisYear + "1231";
        return new String[]{firstDay, lastDay};
    }

    /**
     * One-time chart setup: no description, zooming and grid background off, x labels from
     * getXLabel, y labels from formatValueLabel, dashed y grid, right axis and legend hidden.
     */
    private void setupChart(final View root) {
        chart.setDrawBarShadow(false);
        chart.setDrawValueAboveBar(true);
        Description description = new Description();
        description.setText("");
        chart.setDescription(description);
        chart.setPinchZoom(false);
        chart.setDrawGridBackground(false);
        chart.setClickable(false);
        chart.setSelected(false);
        chart.setPinchZoom(false);
        chart.setDoubleTapToZoomEnabled(false);
        chart.setHorizontalScrollBarEnabled(true);
        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setTextColor(bgColor);
        xAxis.setAvoidFirstLastClipping(true);
        xAxis.setAxisLineColor(bgColor);
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // Truncates the axis value to a slot index; slot 0 is the padding slot and gets no
                // label.
                int index = (int) value;
                return index == 0 ? "" : getXLabel(index);
            }
        });
        IAxisValueFormatter leftValueFormatter = new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // Rounds the axis value up before formatting, e.g. 2499.5 becomes 2500; a zero
                // value gets no label.
                int index = (int) Math.ceil(value);
                return index == 0 ? "" : formatValueLabel(index);
            }
        };
        YAxis yAxis = chart.getAxisLeft();
        yAxis.setValueFormatter(leftValueFormatter);
        // Asks for 4 labels without forcing the count, so the chart may pick nicer steps.
        yAxis.setLabelCount(4, false);
        yAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        yAxis.setDrawAxisLine(false);
        yAxis.setTextColor(stepColor);
        // Bars start from zero so their heights compare true sizes.
        yAxis.setAxisMinimum(0f);
        yAxis.setGridColor(stepColor);
        yAxis.setXOffset(10);
        yAxis.setGridDashedLine(new DashPathEffect(new float[]{8f, 10f, 8f, 10f}, 0f));
        // hide right axis
        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setEnabled(false);
        // hide legend
        Legend legend = chart.getLegend();
        legend.setEnabled(false);
    }

    /**
     * Builds one bar per slot from summaries for the current time and type tabs, adds an average
     * line for the first three types, then sets and animates the data.
     */
    private void drawChart() {
        int totalEntries = getEntryCount();
        boolean addBlankEntry = false;
        // Fewer than 7 slots are padded up to 7 and a blank bar is placed at x = 0, e.g. 3 yearly
        // rows give bars at x 0 to 7, four of them empty.
        if (totalEntries < 7) {
            totalEntries = 7;
            addBlankEntry = true;
        }
        ArrayList<BarEntry> yValues = new ArrayList<>();
        float totalValue = 0;
        int nonZeroSize = 0;
        if (addBlankEntry) yValues.add(new BarEntry(0, 0f));
        // Slots run from 1 to the count; each takes the value of the first row matching it through
        // matchesEntry, or 0 when none does.
        for (int i = 1; i < totalEntries + 1; i++) {
            float val = 0f;
            for (SummaryQueryRetObject summary : summaries) {
                if (matchesEntry(i, summary)) {
                    val = getSelectedValue(summary);
                    break;
                }
            }
            totalValue += val;
            if (val > 0) nonZeroSize++;
            yValues.add(new BarEntry(i, new float[]{val}));
        }
        // Averages only non-zero slots, e.g. 6000, 0 and 9000 steps give 15000 / 2 = 7500; the
        // result is used only when nonZeroSize > 0.
        float avgValue = totalValue / 1f / nonZeroSize;
        YAxis yAxis = chart.getAxisLeft();
        // Limit lines from the previous draw are removed so averages do not pile up across
        // redraws.
        yAxis.removeAllLimitLines();
        // The target-percent type (3) gets no average line.
        if (nonZeroSize > 0 && typeRadioGroup.getValue() < 3) {
            // Label is the unit from getUnitLabel plus "均：" and the truncated average, e.g. "日均："
            // followed by the formatted 7500 steps.
            LimitLine ll = new LimitLine(avgValue, getUnitLabel() + "均：" + formatBarValue((int) avgValue));
            ll.setLineWidth(4f);
            ll.enableDashedLine(10f, 10f, 0f);
            ll.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_TOP);
            ll.setTextSize(10f);
            ll.setTextColor(b_2.f().a(R.color.ring_run_color));
            ll.setLineColor(runColor);
            ll.setLineWidth(1f);
            yAxis.addLimitLine(ll);
        }
        yAxis = chart.getAxisLeft();
        yAxis.setAxisMinimum(0f);
        List<IBarDataSet> dataSets = new ArrayList<>();
        BarDataSet set1 = new BarDataSet(yValues, "");
        set1.setColors(new int[]{stepColor});
        set1.setDrawValues(true);
        set1.setAxisDependency(YAxis.AxisDependency.LEFT);
        dataSets.add(set1);
        BarData barData = new BarData(dataSets);
        barData.setValueTextSize(8f);
        barData.setValueTextColor(b_2.f().a(R.color.content_color));
        // Bars take 0.382 of each slot's width on the x axis.
        barData.setBarWidth(0.382f);
        barData.setValueFormatter(new IValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                // Zero bars show no value text; others use formatBarValue for the current type.
                return (int) value == 0 ? "" : formatBarValue(value);
            }
        });
        showLeftAxis();
        chart.setData(barData);
        chart.invalidate();
        chart.animateY(800);
    }

    private void showLeftAxis() {
        YAxis yAxis = chart.getAxisLeft();
        yAxis.setEnabled(true);
    }

    /**
     * Week has 7 slots and year has 12. Month uses the length of the loaded rows' month, or of
     * today's calendar month when no rows are loaded. All time uses one slot per yearly row.
     */
    private int getEntryCount() {
        int totalEntries = 0;
        switch (timeRadioGroup.getValue()) {
            case 0:
                totalEntries = 7;
                break;
            case 1:
                Calendar maxMonthCal = Calendar.getInstance();
                maxMonthCal.setTimeInMillis(System.currentTimeMillis());
                // The month length comes from the first loaded row's date, so a clicked month
                // keeps its own number of days.
                if (!summaries.isEmpty() && summaries.get(0) != null)
                    maxMonthCal = parseDate(summaries.get(0).getLogDate());
                totalEntries = maxMonthCal.getActualMaximum(Calendar.DAY_OF_MONTH);
                break;
            case 2:
                totalEntries = 12;
                break;
            default:
                // All time has one slot per loaded yearly row; drawChart pads this to 7 when
                // fewer.
                totalEntries = summaries.size();
                break;
        }
        return totalEntries;
    }

    /**
     * Average-line prefix: per day for week and month, per month for year, per year otherwise.
     */
    private String getUnitLabel() {
        switch (timeRadioGroup.getValue()) {
            case 0:
            case 1:
                return "日";
            case 2:
                return "月";
            default:
                return "年";
        }
    }

    /**
     * Picks the bar and total value for the type tab; type 3 turns steps against target into a
     * percentage with getPercent.
     */
    private float getSelectedValue(SummaryQueryRetObject summary) {
        float val = 0f;
        // A type outside 0 to 3 leaves the value at 0.
        switch (typeRadioGroup.getValue()) {
            case 0:
                val = summary.getSteps();
                break;
            case 1:
                val = (float) summary.getDistance();
                break;
            case 2:
                val = summary.getCalorie();
                break;
            case 3:
                val = getPercent(summary.getTarget(), summary.getSteps());
                break;
        }
        return val;
    }

    /**
     * Walk part of the selected measure, divided by getSelectedValue in updatePercentTexts.
     */
    private float getWalkValue(SummaryQueryRetObject summary) {
        float val = 0f;
        switch (typeRadioGroup.getValue()) {
            case 0:
                val = summary.getWalkSteps();
                break;
            case 1:
                val = (float) summary.getWalkDistance();
                break;
            case 2:
                val = summary.getWalkCalorie();
                break;
            case 3:
                val = getPercent(summary.getTarget(), summary.getSteps());
                break;
        }
        return val;
    }

    /**
     * Decides whether a row belongs to chart slot eid for the current time tab; a null row never
     * matches.
     */
    private boolean matchesEntry(int eid, SummaryQueryRetObject summary) {
        boolean matches = false;
        if (null != summary) {
            switch (timeRadioGroup.getValue()) {
                case 0:
                    // Week slots count Monday as 1 and Sunday as 7, via dayOfWeekIndex.
                    if (eid == dayOfWeekIndex(parseDate(summary.getLogDate()))) matches = true;
                    break;
                case 1:
                    // Month slots are the day of the month, so slot 15 takes the row dated the
                    // 15th.
                    if (eid == parseDate(summary.getLogDate()).get(Calendar.DAY_OF_MONTH)) matches = true;
                    break;
                case 2:
                    // Year slots are months counted from 1, so a row dated 201903 fills slot 3.
                    if (eid == parseDate(summary.getLogDate()).get(Calendar.MONTH) + 1) matches = true;
                    break;
                default:
                    // All-time slots match the row's id, so yearly rows only fill the slots their
                    // ids equal.
                    if (eid == summary.getId()) matches = true;
                    break;
            }
        }
        return matches;
    }

    /**
     * Expects yyyyMM or yyyyMMdd. With 6 characters the day is the 1st, and the time fields always
     * stay at today's values. Non-numeric text throws NumberFormatException, and shorter text throws
     * StringIndexOutOfBoundsException.
     */
    private Calendar parseDate(String date) {
        Calendar c = Calendar.getInstance();
        // Setting day 1 before the month keeps a lenient Calendar from rolling over, e.g. today
        // being the 31st while the row's month is April.
        c.set(Calendar.DATE, 1);
        c.set(Calendar.YEAR, Integer.parseInt(date.substring(0, 4)));
        c.set(Calendar.MONTH, Integer.parseInt(date.substring(4, 6)) - 1);
        if (date.length() > 6)
            c.set(Calendar.DATE, Integer.parseInt(date.substring(6, 8)));
        return c;
    }

    private int dayOfWeekIndex(Calendar c) {
        int d = c.get(Calendar.DAY_OF_WEEK);
        // Converts Calendar.DAY_OF_WEEK (Sunday = 1, Monday = 2) to a Monday-first index: Monday
        // gives 1, Saturday 6, Sunday 7.
        return d != 1 ? d - 1 : 7;
    }

    /**
     * Axis label for slot index: weekday name, "n号", "n月", or for all time the last two digits of
     * the year of row index - 1.
     */
    private String getXLabel(int index) {
        String label = "";
        // Any failure, such as an index past weekdayLabels or a short log date, yields an empty
        // label.
        try {
            switch (timeRadioGroup.getValue()) {
                case 0:
                    label = getWeekdayName(index);
                    break;
                case 1:
                    label = index + "号";
                    break;
                case 2:
                    label = index + "月";
                    break;
                default:
                    if (index <= getEntryCount()) {
                        // Characters 2 to 4 of the log date are the short year, e.g. "2019..."
                        // gives "19年".
                        label = summaries.get(index - 1).getLogDate().substring(2, 4) + "年";
                    }

            }
        } catch (Exception ex) {
            label = "";
        }
        return label;
    }

    /**
     * Y-axis label in the unit of the current type; large values are scaled with one decimal.
     */
    private String formatValueLabel(int val) {
        String label = "";
        try {
            switch (typeRadioGroup.getValue()) {
                case 0:
                    label = val + "步";
                    // Steps switch to the ten-thousand unit only above 10000, e.g. 25000 gives
                    // "2.5万步" while 10000 stays "10000步".
                    if (val > 10000) {
                        DecimalFormat df = new DecimalFormat("0.0");
                        label = df.format(val / 10000.0f) + "万步";
                    }
                    break;
                case 1:
                    label = val + "米";
                    // Distance at 1000 or more is shown in 公里 with one decimal, e.g. 1500 gives
                    // "1.5公里".
                    if (val >= 1000) {
                        DecimalFormat df = new DecimalFormat("0.0");
                        label = df.format(val / 1000.0) + "公里";
                    }
                    break;
                case 2:
                    label = val + "卡";
                    // Calories at 1000 or more are divided by 1000 and use the calorie_kunit
                    // string, e.g. 2500 gives 2.5 plus that unit.
                    if (val >= 1000) {
                        DecimalFormat df = new DecimalFormat("0.0");
                        label = df.format(val / 1000.0) + getContext().getResources().getString(R.string.calorie_kunit);
                    }
                    break;
                case 3:
                    label = val + "%";
                    break;
                default:
                    // Types outside 0 to 3 show the plain number, or nothing for 0.
                    label = val == 0 ? "" : String.valueOf(val);
                    break;
            }
        } catch (Exception ex) {
        }
        return label;
    }

    private String getWeekdayName(int day) {
        // Callers pass slot indices from 1 to 7; other values throw, and getXLabel turns that into
        // an empty label.
        return weekdayLabels[day];
    }

    /**
     * Bar and average text for the current type; a type outside 0 to 3 gives an empty string.
     */
    private String formatBarValue(float val) {
        String label = "";
        switch (typeRadioGroup.getValue()) {
            case 0:
                label = FormatUtils.formatSteps((long) val);
                break;
            case 1:
                // Uses the same under-1000 unit choice as the distance total in updateTotals.
                String unit = getString(val < 1000 ? R.string.dist_unit : R.string.dist_kunit);
                label = FormatUtils.formatDistance((double) val) + unit;
                break;
            case 2:
                label = FormatUtils.formatCalorie(getContext(), val);
                break;
            case 3:
                label = (int) val + "%";
                break;
        }
        return label;
    }

    /**
     * Percent of target reached, truncated and capped at 100, e.g. 4500 of 6000 gives 75 and 7000
     * of 6000 gives 100.
     */
    private float getPercent(int target, int step) {
        float percent = 100f;
        // A target of 0 or less counts as 100 percent rather than dividing by it.
        if (target > 0) {
            float ret = (step * 1f) / target;
            percent = ret > 1 ? 100 : (int) (ret * 100);
        }
        return percent;
    }
}
