/*
 * Shows step history as a bar chart plus a summary panel, for a metric chosen in one radio group
 * (steps, distance, calories or percent of target) over a period chosen in another (week, month,
 * year, or one bar per loaded yearly record). A period change reloads the summary and the per-bar
 * records from PedoUtils for a default range; a tap in the horizontal date list reloads both for
 * that item's range; a metric change only redraws from what is already loaded. updateChart builds
 * each bar by searching records for the first entry whose date, or id, matches the bar's position.
 * State shared across methods is records, summary, selectedYear and periodItems, and nearly every
 * helper reads both groups' current values, so onCreateView must assign the groups before anything
 * else runs.
 */
package mobi.ixvaren.app.pedometer.ui.chart.stats;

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
import java.util.Iterator;
import java.util.List;

import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.beans.SummaryQueryRetObject;
import mobi.ixvaren.app.pedometer.beans.WbDateBean;
import mobi.ixvaren.app.pedometer.controls.WbRadioGroup;
import mobi.ixvaren.app.pedometer.ui.adapters.DateAdapter;
import mobi.ixvaren.app.pedometer.ui.backpress.BaseFragment;
import mobi.ixvaren.app.pedometer.ui.listeners.AnimatorSequence;
import mobi.ixvaren.app.pedometer.ui.listeners.TextRevealAnimator;
import mobi.ixvaren.app.pedometer.utils.AppUtils;
import mobi.ixvaren.app.pedometer.utils.DateUtils;
import mobi.ixvaren.app.pedometer.utils.FormatUtils;
import mobi.ixvaren.app.pedometer.utils.PedoUtils;
import solid.ren.skinlibrary.loader.SkinManager;

public class StepChartFragment extends BaseFragment {

    private BarChart chart;
    /**
     * Metric index read by every value and label helper: 0 steps, 1 distance, 2 calories, 3
     * percent of the daily target.
     */
    private WbRadioGroup metricGroup;
    /**
     * Period index: 0 week, 1 month, 2 year; any other value is handled as the all-years view by
     * the default branches.
     */
    private WbRadioGroup periodGroup;
    /**
     * Rows for the bars of the current period, replaced on each load; updateChart matches bar
     * positions against them.
     */
    private List<SummaryQueryRetObject> records = new ArrayList<>();
    /**
     * Totals for the shown range, feeding the summary texts and the percent views.
     */
    private SummaryQueryRetObject summary = SummaryQueryRetObject.EmptyInstance();
    private View rootView;
    private DateAdapter dateAdapter;
    /**
     * Same list instance given to DateAdapter, so refreshPeriodList clears and refills it instead
     * of replacing it.
     */
    private List<WbDateBean> periodItems = new ArrayList<>();
    private int xAxisColor;
    private int valueColor;
    private int limitLineColor;

    /**
     * Set once in onCreateView; currentMonth is Calendar's zero-based month, matching the
     * zero-based month items in refreshPeriodList.
     */
    private int currentYear;
    private int currentMonth;
    private int currentWeek;

    private RecyclerView recyclerView;
    //should be updated to currentYear after year period clicked
    private int selectedYear;

    /**
     * Index 0 is blank so indexes 1 to 7 line up with getDayOfWeekIndex, Monday first.
     */
    private static final String[] WEEK_DAYS = {"", "周一", "周二", "周三", "周四", "周五", "周六", "周日"};

    /**
     * Formats a bar or average value for the current metric; an unknown metric gives an empty
     * string.
     */
    private String formatValue(float v) {
        String ret = "";
        int i = metricGroup.getValue();
        switch (i) {
            case 0:
                ret = FormatUtils.formatGroupedNumber((long) v);
                break;
            case 1:
                // The unit is picked by the raw value: 999 gets the meter string, 1000 gets the
                // kilometer string.
                int index = v < 1000 ? R.string.strMeter : R.string.strKilometer;
                ret = FormatUtils.formatDecimal(v) + getString(index);
                break;
            case 2:
                ret = FormatUtils.formatCalorie(getContext(), v);
                break;
            case 3:
                ret = (int) v + "%";
                break;
        }
        return ret;
    }

    /**
     * Number of bars per period tab. The month tab uses the length of the month of the loaded
     * records, or of the month containing today when none are loaded.
     */
    private int getEntryCount() {
        int i = periodGroup.getValue();
        int days = 0;
        switch (i) {
            case 0:
                days = 7;
                break;
            case 1:
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(System.currentTimeMillis());
                // The first loaded record decides the month, e.g. a loaded February of a non-leap
                // year gives 28 bars.
                if (!records.isEmpty() && records.get(0) != null) {
                    cal = parseDate(records.get(0).getLogDate());
                }
                days = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
                break;
            case 2:
                days = 12;
                break;
            default:
                // For the all-years view there is one bar per loaded record.
                days = records.size();
        }
        return days;
    }

    /**
     * Prefix of the average line's label: day for week and month, month for year, year otherwise.
     */
    private String getUnitLabel() {
        String label = "";
        int stepProp = periodGroup.getValue();
        switch (stepProp) {
            case 0:
            case 1:
                label = "日";
                break;
            case 2:
                label = "月";
                break;
            default:
                label = "年";
        }

        return label;
    }

    /**
     * Range of the current calendar month moved into selectedYear, as two yyyyMMdd strings.
     */
    private String[] getMonthRange() {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        // The day is set to 1 before the year changes, so a current day beyond the target month's
        // length cannot roll over.
        cal.set(Calendar.DAY_OF_MONTH, 1);
        cal.set(Calendar.YEAR, selectedYear);
        // A three-letter year pattern still prints every digit of a four-digit year, so both
        // strings have eight characters.
        SimpleDateFormat sf = new SimpleDateFormat("yyyMMdd");
        String monthStart = sf.format(cal.getTime());
        cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
        String monthEnd = sf.format(cal.getTime());
        return new String[]{monthStart, monthEnd};
    }

    /**
     * Share of target as a whole percent, truncated and capped at 100; e.g. target 8000 with 6000
     * steps gives 75, with 9000 steps gives 100, and a target of 0 or less gives 100.
     */
    private float calcPercent(int target, int value) {
        float ret = 100;
        if (target > 0) {
            float p = value * 1.0f / target;
            ret = p > 1 ? 100 : (int) (p * 100);
        }
        return ret;
    }

    /**
     * Reads the field matching the current metric; the percent metric is derived from steps and
     * target.
     */
    private float getValueOf(SummaryQueryRetObject record) {
        float ret = 0.0f;
        int i = metricGroup.getValue();
        switch (i) {
            case 0:
                ret = record.getSteps();
                break;
            case 1:
                ret = (float) record.getDistance();
                break;
            case 2:
                ret = record.getCalorie();
                break;
            case 3:
                return calcPercent(record.getTarget(), record.getSteps());
        }
        return ret;
    }

    /**
     * Same as getValueOf but reads the walk-only fields; for the percent metric it still uses
     * total steps, so it matches getValueOf there.
     */
    private float getWalkValueOf(SummaryQueryRetObject record) {
        float ret = 0.0f;
        int i = metricGroup.getValue();
        switch (i) {
            case 0:
                ret = record.getWalkSteps();
                break;
            case 1:
                ret = (float) record.getWalkDistance();
                break;
            case 2:
                ret = record.getWalkCalorie();
                break;
            case 3:
                return calcPercent(record.getTarget(), record.getSteps());
        }
        return ret;
    }

    /**
     * Monday-to-Sunday week containing today's month and day in selectedYear, as yyyyMMdd strings.
     */
    private String[] getWeekRange() {
        Calendar cal = Calendar.getInstance();
        cal.setFirstDayOfWeek(Calendar.MONDAY);
        cal.setTimeInMillis(System.currentTimeMillis());
        cal.set(Calendar.YEAR, selectedYear);
        // With Monday as first day, Sunday is moved back to Saturday so it stays in the week that
        // began six days earlier.
        if (Calendar.SUNDAY == cal.get(Calendar.DAY_OF_WEEK)) {
            cal.add(Calendar.DATE, -1);
        }
        SimpleDateFormat df = new SimpleDateFormat("yyyMMdd");
        //减去当前星期几,获取星期一
        int currDay = cal.get(Calendar.DAY_OF_WEEK);
        // Adds MONDAY minus today's DAY_OF_WEEK days; e.g. Wednesday is 4, so 2 - 4 moves back two
        // days, and a Sunday moved to Saturday (7) moves back five more.
        cal.add(Calendar.DAY_OF_MONTH, cal.getFirstDayOfWeek() - currDay);
        String weekStart = df.format(cal.getTime());
        //加6天获取周日
        cal.add(Calendar.DAY_OF_WEEK, 6);
        String weekEnd = df.format(cal.getTime());
        return new String[]{weekStart, weekEnd};
    }

    /**
     * Converts Calendar's Sunday-first numbering to Monday = 1 through Sunday = 7; e.g. Tuesday
     * (3) becomes 2 and Sunday (1) becomes 7.
     */
    private int getDayOfWeekIndex(Calendar c) {
        int day = c.get(Calendar.DAY_OF_WEEK);
        if (day == Calendar.SUNDAY) {
            day = 7;
        } else {
            day -= 1;
        }
        return day;
    }

    private String getWeekdayLabel(int dayIndex) {
        return WEEK_DAYS[dayIndex];
    }

    /**
     * X-axis label for bar position i: a weekday, a day of month, a month, or in the all-years
     * view the two-digit year of the record at position i - 1.
     */
    private String getXLabel(int i) {
        String label = "";
        try {
            int type = periodGroup.getValue();
            switch (type) {
                case 0:
                    label = getWeekdayLabel(i);
                    break;
                case 1:
                    label = i + "号";
                    break;
                case 2:
                    label = i + "月";
                    break;
                default:
                    // The label comes from the record at index i - 1 by position, while
                    // matchesEntry places bars by record id.
                    if (i <= getEntryCount()) {
                        SummaryQueryRetObject record = records.get(i - 1);
                        String date = record.getLogDate();
                        label = date.substring(2, 4) + "年";
                    }
            }
        } catch (Exception ex) {
        }
        return label;
    }


    /**
     * Y-axis label with a unit for the current metric, switching to a larger unit with one
     * decimal.
     */
    private String getYLabel(int i) {
        String label = "";
        try {
            int type = metricGroup.getValue();
            switch (type) {
                case 0:
                    label = i + "步";
                    // The switch is strictly above 10000, so 10000 stays as plain steps while
                    // 25000 becomes 2.5 in units of ten thousand.
                    if (i > 10000) {
                        label = new DecimalFormat("0.0").format(((float) i) / 10000) + "万步";
                    }
                    break;
                case 1:
                    label = i + "米";
                    // From 1000 meters the label is kilometers, e.g. 1500 gives 1.5.
                    if (i >= 1000) {
                        label = new DecimalFormat("0.0").format(i / 1000.0) + "公里";
                    }
                    break;
                case 2:
                    label = i + "卡";
                    if (i >= 1000) {
                        label = new DecimalFormat("0.0").format(i / 1000.0) + getContext().getResources().getString(R.string.strKiloCal);
                    }
                    break;
                case 3:
                    label = i + "%";
                    break;
                default:
                    // Only reachable for a metric above 3; zero is left blank.
                    if (i != 0) {
                        label = String.valueOf(i);
                    }
            }
        } catch (Exception ex) {
        }
        return label;
    }

    /**
     * Always the current calendar year, not selectedYear, from January 1 to December 31.
     */
    private String[] getYearRange() {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
        String year = sdf.format(cal.getTime());
        String yearStart = year + "0101";
        String yearEnd = year + "1231";
        return new String[]{yearStart, yearEnd};
    }

    private void attachGroups(View rootView) {
        metricGroup.applySkinWith(this);
        periodGroup.applySkinWith(this);
    }

    /**
     * Rebuilds the bar data from records for the current period and metric and redraws with a
     * vertical animation.
     */
    private void updateChart() {
        //计算坐标
        int entryCount = getEntryCount();
        boolean isDayOfWeek = false;
        // Only the all-years view can give fewer than 7 bars; it is padded to 7, and an empty bar
        // at x = 0 is added, which the x formatter leaves unlabeled.
        if (entryCount < 7) {
            isDayOfWeek = true;
            entryCount = 7;
        }

        float total = 0.0f;
        int days = 0;
        List<BarEntry> values = new ArrayList<BarEntry>();
        if (isDayOfWeek) {
            BarEntry entry = new BarEntry(0, 0);
            values.add(entry);
        }
        // Bars run from 1 to entryCount; each takes the first matching record or 0, so this is
        // entryCount times records.size() checks.
        for (int i = 1; i < entryCount + 1; i++) {
            Iterator<SummaryQueryRetObject> it = records.iterator();
            float value = 0f;
            while (it.hasNext()) {
                SummaryQueryRetObject item = it.next();
                if (matchesEntry(i, item)) {
                    value = getValueOf(item);
                    break;
                }
            }
            total += value;
            // Only non-zero bars count toward the average, so empty days do not pull it down.
            if (value > 0) {
                days++;
            }
            BarEntry e = new BarEntry(i, new float[]{value});
            values.add(e);
        }

        // With no non-zero bar this is 0 / 0, which gives NaN, but the average line below is then
        // skipped.
        float avg = total / days;

        //画平均线
        chart.getAxisLeft().removeAllLimitLines();
        if (days > 0) {
            // The percent metric gets no average line.
            if (metricGroup.getValue() < 3) {
                // The label uses the truncated average; e.g. bars 6000, 0 and 9000 give total
                // 15000 over 2 days, so 7500.
                LimitLine ll = new LimitLine(avg, getUnitLabel() + "均：" + formatValue((int) avg));
                ll.setLineWidth(4f);
                ll.enableDashedLine(10f, 10f, 0f);
                ll.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_TOP);
                ll.setTextSize(10f);
                ll.setTextColor(SkinManager.getInstance().getColor(R.color.colorWhite));
                ll.setLineColor(limitLineColor);
                ll.setLineWidth(1f);
                chart.getAxisLeft().addLimitLine(ll);
            }
        }
        chart.getAxisLeft().setAxisMinimum(0f);
        BarDataSet set1;
        set1 = new BarDataSet(values, "");
        set1.setColors(new int[]{valueColor});
        set1.setDrawValues(true);
        set1.setAxisDependency(YAxis.AxisDependency.LEFT);
        List<IBarDataSet> dataSets = new ArrayList<>();
        dataSets.add(set1);
        BarData data = new BarData(dataSets);
        data.setValueTextSize(8);
        data.setValueTextColor(SkinManager.getInstance().getColor(R.color.cadetblue));
        data.setBarWidth(0.9f);
        data.setValueFormatter(new IValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int i, ViewPortHandler viewPortHandler) {
                String ret = "";
                // Values that truncate to 0, including those below 1, print no text above their
                // bar.
                if (((int) value) == 0) {
                    return ret;
                }
                return formatValue(value);
            }
        });
        showLeftAxis();
        chart.setData(data);
        chart.invalidate();
        chart.animateY(800);
    }

    /**
     * Loads records for the period's default range and redraws; year uses monthly rows and any
     * other period yearly rows.
     */
    private void loadData(final View view, int stepCacheType) {
        switch (stepCacheType) {
            case 0:
                this.records = PedoUtils.queryDailySummaries(getWeekRange());
                break;
            case 1:
                this.records = PedoUtils.queryDailySummaries(getMonthRange());
                break;
            case 2:
                this.records = PedoUtils.queryMonthlySummaries(getYearRange());
                break;
            default:
                this.records = PedoUtils.queryYearlySummaries();
        }
        // A failure while drawing is dropped, leaving the chart as it was.
        try {
            updateChart();
        } catch (Exception ex) {

        }
    }

    /**
     * Same as loadData but for the range of a tapped date item; the all-years view ignores the
     * range.
     */
    private void loadDataInRange(final View view, int stepCacheType, String[] dateRange) {
        switch (stepCacheType) {
            case 0:
                this.records = PedoUtils.queryDailySummaries(dateRange);
                break;
            case 1:
                this.records = PedoUtils.queryDailySummaries(dateRange);
                break;
            case 2:
                this.records = PedoUtils.queryMonthlySummaries(dateRange);
                break;
            default:
                this.records = PedoUtils.queryYearlySummaries();
        }
        try {
            updateChart();
        } catch (Exception ex) {

        }
    }

    /**
     * Decides whether a record belongs to bar position i under the current period.
     */
    private boolean matchesEntry(int i, SummaryQueryRetObject e) {
        boolean ret = false;
        if (e == null) {
            return false;
        }
        int p = periodGroup.getValue();
        switch (p) {
            case 0:
                String date = e.getLogDate();
                Calendar c = parseDate(date);

                // Only the weekday is compared, so this relies on records already being limited to
                // one week.
                ret = i == getDayOfWeekIndex(c);
                break;
            case 1:
                date = e.getLogDate();
                Calendar cal = parseDate(date);
                ret = i == cal.get(Calendar.DAY_OF_MONTH);
                break;
            case 2:
                date = e.getLogDate();
                cal = parseDate(date);
                // Calendar months are zero-based, so the record's month plus one matches bars 1 to
                // 12.
                ret = i == (cal.get(Calendar.MONTH) + 1);
                break;
            default:
                // In the all-years view the record id is the bar position.
                ret = i == e.getId();
        }

        return ret;
    }

    /**
     * Loads totals for the period's default range, then refreshes the summary texts, the percent
     * views and the date list.
     */
    private void loadSummary(final View view, int p) {
        summary = SummaryQueryRetObject.EmptyInstance();
        switch (p) {
            case 0:
                summary = PedoUtils.querySummaryRange(getWeekRange());
                // The date-selected listener writes the chosen item's label into the active tab,
                // so switching tabs restores default captions: week resets month, month resets
                // week, year resets both, and the all-years view resets all three.
                periodGroup.setItemText(1, "月");
                break;
            case 1:
                summary = PedoUtils.querySummaryRange(getMonthRange());
                periodGroup.setItemText(0, "周");
                break;
            case 2:
                summary = PedoUtils.querySummaryRange(getYearRange());
                // Year view starts again from the current year, so the date list and later week or
                // month ranges use it.
                selectedYear = currentYear;
                periodGroup.setItemText(1, "月");
                periodGroup.setItemText(0, "周");
                break;
            default:
                summary = PedoUtils.querySummaryTotal();
                periodGroup.setItemText(1, "月");
                periodGroup.setItemText(0, "周");
                periodGroup.setItemText(2, "年");
        }
        // These must follow the query, since all three read summary or selectedYear.
        updateSummaryViews(view);
        updatePercentViews(view);
        refreshPeriodList(p);
    }

    /**
     * Same as loadSummary with the tapped item's range; selectedYear is not reset here because the
     * item click handler sets it first for the year tab.
     */
    private void loadSummaryInRange(final View view, int p, String[] dateRange) {
        summary = SummaryQueryRetObject.EmptyInstance();
        switch (p) {
            case 0:
                summary = PedoUtils.querySummaryRange(dateRange);
                periodGroup.setItemText(1, "月");
                break;
            case 1:
                summary = PedoUtils.querySummaryRange(dateRange);
                periodGroup.setItemText(0, "周");
                break;
            case 2:
                summary = PedoUtils.querySummaryRange(dateRange);
                periodGroup.setItemText(1, "月");
                periodGroup.setItemText(0, "周");
                break;
            default:
                summary = PedoUtils.querySummaryTotal();
                periodGroup.setItemText(1, "月");
                periodGroup.setItemText(0, "周");
                periodGroup.setItemText(2, "年");
        }
        updateSummaryViews(view);
        updatePercentViews(view);
        refreshPeriodList(p);
    }

    /**
     * Rebuilds the date items for a period; the all-years view and any unknown period leave the
     * list empty.
     */
    private void refreshPeriodList(int p) {
        this.periodItems.clear();
        switch (p) {
            case 0:
                int weeks = DateUtils.getWeekCount(selectedYear);
                for (int i = 0; i < weeks; i++) {
                    String[] weekRange = DateUtils.getWeekRange(selectedYear, i);
                    String label = "本周";
                    // Only the current week of the current year is called this week; others are
                    // numbered from 1.
                    if (i != currentWeek || selectedYear != currentYear) {
                        label = "第" + (i + 1) + "周";
                    }

                    WbDateBean item = new WbDateBean(weekRange[0], weekRange[1], label);
                    periodItems.add(item);
                }

                // The highlight always goes to currentWeek, even when selectedYear is another
                // year.
                this.dateAdapter.setSelectedPosition(currentWeek);
                recyclerView.setAdapter(dateAdapter);
                // Scrolls two items before the current week when possible, e.g. week index 20
                // scrolls to 18.
                recyclerView.scrollToPosition(currentWeek > 2 ? currentWeek - 2 : currentWeek);

                break;
            case 1:
                // Twelve month items for selectedYear, zero-based to match currentMonth.
                for (int i = 0; i < 12; i++) {
                    String[] weekRange = DateUtils.getMonthRange(selectedYear, i);
                    String label = "当月";
                    if (i != currentMonth || selectedYear != currentYear) {
                        label = (i + 1) + "月";
                    }

                    WbDateBean item = new WbDateBean(weekRange[0], weekRange[1], label);
                    periodItems.add(item);
                }
                this.dateAdapter.setSelectedPosition(currentMonth);
                recyclerView.setAdapter(dateAdapter);
                recyclerView.scrollToPosition(currentMonth);
                break;
            case 2:
                // One item per logged year, covering January 1 to December 31; the current year is
                // highlighted when it is in the list.
                List<String> years = PedoUtils.getLoggedYears();
                for (int i = 0; i < years.size(); i++) {
                    String year = years.get(i);
                    String label = year;
                    WbDateBean item = new WbDateBean(year + "0101", year + "1231", label);
                    item.setYear(Integer.parseInt(year));
                    periodItems.add(item);
                    if (year.equals(currentYear + "")) {
                        this.dateAdapter.setSelectedPosition(i);
                    }
                }
                recyclerView.setAdapter(dateAdapter);
                break;
        }
    }

    /**
     * Writes the four totals, then reveals them with animations appended in the order steps,
     * distance, calories, days.
     */
    private void updateSummaryViews(View view) {
        PedoUtils.setPlainText(view, R.id.summaryStep, FormatUtils.formatGroupedNumber(summary.getSteps()));
        // The unit follows the raw distance value: below 1000 the meter string, otherwise the
        // kilometer string.
        int stepTitleId = summary.getDistance() < 1000 ? R.string.strMeter : R.string.strKilometer;
        String unit = getString(stepTitleId);
        PedoUtils.setPlainText(view, R.id.summaryDistance, FormatUtils.formatDecimal(summary.getDistance()) + unit);
        PedoUtils.setPlainText(view, R.id.summaryCalorie, FormatUtils.formatCalorie(getContext(), summary.getCalorie()) + "");
        PedoUtils.setPlainText(view, R.id.summaryDays, summary.getDays() + "天");

        AnimatorSequence sequence = new AnimatorSequence();

        TextRevealAnimator animator = new TextRevealAnimator((TextView) view.findViewById(R.id.summaryStep), true);
        animator.withDuration(200);
        sequence.append(animator);

        animator = new TextRevealAnimator((TextView) view.findViewById(R.id.summaryDistance), true);
        animator.withDuration(200);
        sequence.append(animator);

        animator = new TextRevealAnimator((TextView) view.findViewById(R.id.summaryCalorie), true);
        animator.withDuration(200);
        sequence.append(animator);

        animator = new TextRevealAnimator((TextView) view.findViewById(R.id.summaryDays), true);
        animator.withDuration(200);
        sequence.append(animator);

        sequence.start();
    }

    private void showLeftAxis() {
        chart.getAxisLeft().setEnabled(true);
    }

    /**
     * Splits the current metric's total into the walk part and the rest, rounding the walk share
     * up; e.g. 6500 walk of 10000 gives 65 and 35, while 6501 gives 66 and 34. A total of 0 or
     * less leaves both at 0.
     */
    private void updatePercentViews(View rootView) {
        int targetPercent = 0;
        int walkTargetPercent = 0;

        float totalValue = getValueOf(summary);
        if (totalValue > 0) {
            float walkValue = getWalkValueOf(summary);
            targetPercent = (int) Math.ceil(walkValue / (totalValue * 1f) * 100);
            walkTargetPercent = 100 - targetPercent;
        }

        int i = metricGroup.getValue();
        switch (i) {
            case 0:
            case 1:
            case 2:
                PedoUtils.setPlainText(rootView, R.id.billBoardTargetPercent, String.format(getString(R.string.target_achievement_placeholder), targetPercent));
                PedoUtils.setPlainText(rootView, R.id.billBoardOtherPercent, String.format(getString(R.string.target_achievement_trail_placeholder), walkTargetPercent));
                break;
            // For the percent metric the split is not shown; both views get fixed captions
            // instead.
            case 3:
                PedoUtils.setPlainText(rootView, R.id.billBoardTargetPercent, getString(R.string.strWalkTarget));
                PedoUtils.setPlainText(rootView, R.id.billBoardOtherPercent, getString(R.string.strWalkOutsideTarget));
                break;
        }
    }

    /**
     * Accepts yyyyMM or yyyyMMdd. A six-character date gets day 1 of its month; other fields not
     * parsed keep today's values.
     */
    private Calendar parseDate(String date) {
        Calendar result = Calendar.getInstance();
        // Day 1 is set first so today's day number cannot spill into the next month when year and
        // month change.
        result.set(Calendar.DAY_OF_MONTH, 1);
        result.set(Calendar.YEAR, Integer.parseInt(date.substring(0, 4)));
        result.set(Calendar.MONTH, Integer.parseInt(date.substring(4, 6)) - 1);
        if (date.length() > 6) {
            result.set(Calendar.DAY_OF_MONTH, Integer.parseInt(date.substring(6, 8)));
        }
        return result;
    }

    /**
     * Configures a static chart: no zoom, no legend, no right axis, x labels at the bottom, left
     * axis starting at 0.
     */
    private void setupChart(View rootView) {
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
        //x轴
        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setTextColor(xAxisColor);
        xAxis.setAvoidFirstLastClipping(true);
        xAxis.setAxisLineColor(xAxisColor);
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float v, AxisBase axisBase) {

                // Bar positions are whole numbers; position 0 is the padding bar and stays blank.
                int i = (int) v;
                if (i == 0) {
                    return "";
                }

                return getXLabel(i);
            }
        });

        IAxisValueFormatter formatter = new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float v, AxisBase axisBase) {
                // Rounds the axis value up, e.g. 2500.4 gives 2501; 0 stays blank.
                int i = (int) Math.ceil(v);
                if (i == 0) {
                    return "";
                }
                return getYLabel(i);
            }
        };
        ///y轴
        YAxis leftYAxis = chart.getAxisLeft();
        leftYAxis.setValueFormatter(formatter);
        // Asks for about four labels without forcing that exact count.
        leftYAxis.setLabelCount(4, false);
        leftYAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        leftYAxis.setDrawAxisLine(false);
        leftYAxis.setTextColor(valueColor);
        leftYAxis.setAxisMinimum(0f);
        leftYAxis.setGridColor(valueColor);
        leftYAxis.setXOffset(10f);
        leftYAxis.setGridDashedLine(new DashPathEffect(new float[]{8f, 10f, 8f, 10f}, 0f));

        YAxis rightYAxis = chart.getAxisRight();
        rightYAxis.setEnabled(false);

        Legend legend = chart.getLegend();
        legend.setEnabled(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frag_chart_bar, container, false);
        xAxisColor = SkinManager.getInstance().getColor(R.color.gainsboro);
        valueColor = SkinManager.getInstance().getColor(R.color.skyblue);
        limitLineColor = SkinManager.getInstance().getColor(R.color.colorWhite);

        // Fixes today's year, month and week once; the date-list labels and highlights compare
        // against these.
        Calendar calendar = Calendar.getInstance();
        currentYear = calendar.get(Calendar.YEAR);
        currentMonth = calendar.get(Calendar.MONTH);
        currentWeek = DateUtils.getWeekOfYear(new Date());
        selectedYear = currentYear;

        chart = (BarChart) rootView.findViewById(R.id.chart1);

        metricGroup = (WbRadioGroup) rootView.findViewById(R.id.chartTypeGroup);
        // Both groups are set to their first tab before the change listeners below are registered.
        metricGroup.setValue(0);

        periodGroup = (WbRadioGroup) rootView.findViewById(R.id.stepGroup);
        periodGroup.setValue(0);

        recyclerView = (RecyclerView) this.rootView.findViewById(R.id.recyclerView);
        dateAdapter = new DateAdapter(getContext(), periodItems);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(dateAdapter);

        dateAdapter.setOnItemClickListener(new DateAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Guards against a position past the rebuilt item list.
                if (position < periodItems.size()) {
                    WbDateBean item = periodItems.get(position);
                    int type = periodGroup.getValue();
                    // Only the year tab changes selectedYear, so week and month ranges follow the
                    // tapped year.
                    if (type == 2) {
                        selectedYear = item.getYear();
                    }
                    String[] dateRange = new String[]{item.from, item.to};
                    // The summary is loaded first so the date list is rebuilt before the chart
                    // query for the same range.
                    loadSummaryInRange(rootView, type, dateRange);
                    loadDataInRange(rootView, type, dateRange);
                    //update recycler to place
                    recyclerView.scrollToPosition(position > 2 ? position - 2 : position);
                }
            }
        });

        dateAdapter.setOnDateSelectedListener(new DateAdapter.OnDateSelectedListener() {
            @Override
            public void onDateSelected(int selectedPosition) {
                // Sets the active tab's caption to the chosen item, e.g. a week number;
                // loadSummary later resets the other tabs.
                WbDateBean item = periodItems.get(selectedPosition);
                periodGroup.setItemText(periodGroup.getValue(), item.label);
            }
        });

        PedoUtils.setPlainText(rootView, R.id.summaryTotalStepTitle, R.string.strTotalStep);
        PedoUtils.setPlainText(rootView, R.id.summaryTotalDistanceTitle, R.string.strTotalDistance);
        PedoUtils.setPlainText(rootView, R.id.summaryTotalCalorieTitle, R.string.strTotalCalorie);
        PedoUtils.setPlainText(rootView, R.id.summaryTotalDaysTitle, R.string.strTotalDays);

        periodGroup.setOnRadioChangeListener(new WbRadioGroup.OnRadioChangeListener() {
            @Override
            public void onRadioChanged(int newValue) {
                // A new period needs fresh data from the default range, both totals and bars.
                loadSummary(rootView, newValue);
                loadData(rootView, newValue);
            }
        });
        metricGroup.setOnRadioChangeListener(new WbRadioGroup.OnRadioChangeListener() {
            @Override
            public void onRadioChanged(int newValue) {
                // A metric change only re-renders the chart and the percent views from the records
                // and summary already loaded, with no new query.
                updateChart();
                updatePercentViews(rootView);
            }
        });
        // The chart is configured before loadData draws the first data set.
        loadSummary(rootView, 0);
        setupChart(rootView);
        loadData(rootView, 0);
        attachGroups(rootView);
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // In MPAndroidChart this fills a pooled move job with a null view-port handler,
        // transformer and view; the returned job is discarded.
        MoveViewJob.getInstance(null, 0f, 0f, null, null);
    }
}
