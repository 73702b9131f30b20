/*
 * Shows a calendar-driven step history. Picking a day looks up that day's DailyLog by a yyyyMMdd
 * key, fills a summary panel with steps, distance, calories, active time and weather, and draws
 * the day's 24 hourly step bars. Each month change reloads per-day goal percentages as calendar
 * markers, and a two-mode selector (years or months) fills a horizontal date strip whose clicks
 * scroll the calendar. onCreateView must run first: it reads skin colours, binds views and wires
 * the listeners that later callbacks rely on, then sets the calendar range and month mode.
 */
package mobi.ixvaren.app.pedometer.ui.chart.stats;

import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.haibin.calendarview.CalendarLayout;
import com.haibin.calendarview.CalendarView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.beans.WbDateBean;
import mobi.ixvaren.app.pedometer.controls.WbRadioGroup;
import mobi.ixvaren.app.pedometer.skin.SkinSetup;
import mobi.ixvaren.app.pedometer.sqlite.DailyLog;
import mobi.ixvaren.app.pedometer.sqlite.HourLog;
import mobi.ixvaren.app.pedometer.sqlite.Setting;
import mobi.ixvaren.app.pedometer.sqlite.Weather;
import mobi.ixvaren.app.pedometer.ui.adapters.DateAdapter;
import mobi.ixvaren.app.pedometer.ui.backpress.BaseFragment;
import mobi.ixvaren.app.pedometer.ui.listeners.AnimatorSequence;
import mobi.ixvaren.app.pedometer.ui.listeners.TextRevealAnimator;
import mobi.ixvaren.app.pedometer.utils.DateUtils;
import mobi.ixvaren.app.pedometer.utils.FormatUtils;
import mobi.ixvaren.app.pedometer.utils.PedoUtils;

/**
 * Registers itself with the CalendarView for date, year and month events, so those callbacks drive
 * every summary, chart and marker update after setup.
 */
public class HistoryFragment extends BaseFragment implements CalendarView.OnDateSelectedListener, CalendarView.OnYearChangeListener, CalendarView.OnMonthChangeListener {
    /**
     * Starts as opaque black and is replaced with the skin text colour in onCreateView;
     * loadSchemes uses it as the marker colour.
     */
    private int textColor = 0xFF000000;
    private CalendarView calendarView;
    private CalendarLayout calendarLayout;
    private WbRadioGroup modeGroup;
    private RecyclerView dateList;
    TextView monthText;
    TextView yearText;
    TextView todayText;
    private BarChart stepsChart;
    private int axisColor;
    private int barColor;
    /**
     * Toggled by each click on the chart and read by updateChart to decide whether per-bar step
     * labels are drawn.
     */
    private boolean valuesVisible;
    private DateAdapter dateAdapter;
    private TextView weatherText;
    private View summaryView;
    TextView dayText;
    /**
     * Shared with dateAdapter; refreshDates clears and refills it in place for whichever mode is
     * active.
     */
    private List<WbDateBean> dates = new ArrayList<>();
    /**
     * Seeded with the calendar's current year in bindViews and updated on each date selection; the
     * month header's click handler passes it to the year picker.
     */
    private int currentYear;

    /**
     * Builds one bar per hour from 0 to 23. For each hour it scans the log's HourLog rows for the
     * first whose hour string parses to that hour, so a row with hour "07" and 350 steps becomes a
     * bar of 350 at x = 7. Hours with no row, or a null log, give zero-height bars.
     */
    private void updateChart(DailyLog sleepLog) {
        // Exits early when the layout has no chart view, matching the same guard in setupChart.
        if (stepsChart == null) return;
        List<HourLog> items = new ArrayList<>();
        if (sleepLog != null) items = sleepLog.hourLogs();
        ArrayList<BarEntry> yValues = new ArrayList<>();
        for (int hour = 0; hour < 24; hour++) {
            long steps = 0L;
            for (HourLog log : items) {
                if (Integer.parseInt(log.hour) == hour) {
                    steps = log.steps;
                    break;
                }
            }
            yValues.add(new BarEntry(hour, new float[]{steps}));
        }

        List<IBarDataSet> sets = new ArrayList<>();
        BarDataSet entries = new BarDataSet(yValues, "");
        entries.setColors(barColor);
        entries.setAxisDependency(YAxis.AxisDependency.LEFT);
        entries.setDrawValues(valuesVisible);
        sets.add(entries);

        BarData data = new BarData(sets);
        data.setValueTextSize(8f);
        data.setValueTextColor(solid.ren.skinlibrary.loader.SkinManager.getInstance().getColor(R.color.skin_dynamic_inverted));
        // Bars sit one x-unit apart, so a width of 0.9 leaves a small gap between neighbours.
        data.setBarWidth(0.9f);
        data.setValueFormatter(new IValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                // Zero-step hours return an empty label, so only hours with steps show a number
                // when values are visible.
                int steps = (int) value;
                return (steps == 0) ? "" : FormatUtils.formatGroupedNumber(steps);
            }
        });
        stepsChart.setData(data);
        stepsChart.invalidate();
        stepsChart.animateY(600);
    }

    /**
     * Type 0 lists each logged year as a bean spanning that year's 0101 to 1231 and highlights the
     * year of the selected date. Type 1 lists twelve month beans labelled 1月 to 12月, highlights
     * the selected month and scrolls to it. Re-setting the adapter makes the strip rebind to the
     * refilled list.
     */
    private void refreshDates(int type) {
        dateList.setVisibility(View.VISIBLE);
        dates.clear();
        // 0 lists the logged years, 1 lists the months
        switch (type) {
            case 0:
                List<String> savedYears = PedoUtils.getLoggedYears();
                for (int i = 0; i < savedYears.size(); i++) {
                    String item = savedYears.get(i);
                    WbDateBean st = new WbDateBean(item + "0101", item + "1231", item);
                    st.setYear(Integer.parseInt(item));
                    dates.add(st);
                    // Matches by the year's string form, so the highlight only lands if the stored
                    // year text is plain digits; with no match, the previous selected position
                    // stays.
                    if (item.equals("" + calendarView.getSelectedCalendar().getYear())) {
                        dateAdapter.setSelectedPosition(i);
                    }
                }
                dateList.setAdapter(dateAdapter);
                break;
            case 1:
                for (int i = 0; i < 12; i++) {
                    String[] bounds = DateUtils.getMonthRange(calendarView.getCurMonth(), i);
                    WbDateBean st = new WbDateBean(bounds[0], bounds[1], (i + 1) + "月");
                    dates.add(st);
                }
                // Calendar months are 1-based while list positions are 0-based; for example, month
                // 3 selects position 2.
                dateAdapter.setSelectedPosition(calendarView.getSelectedCalendar().getMonth() - 1);
                dateList.setAdapter(dateAdapter);
                dateList.scrollToPosition(calendarView.getSelectedCalendar().getMonth() - 1);
                break;
        }
    }

    /**
     * A null log resets every field to zero placeholders. Otherwise weather, steps, distance,
     * calories and active time are filled in, then the four value fields are revealed in turn.
     */
    private void updateSummary(DailyLog sleepLog) {
        if (sleepLog == null) {
            weatherText.setText("");
            PedoUtils.setPlainText(summaryView, R.id.text_steps, "0步");
            PedoUtils.setPlainText(summaryView, R.id.text_distance, "0米");
            PedoUtils.setPlainText(summaryView, R.id.text_calorie, FormatUtils.formatCalorie(getContext(), 0.0));
            PedoUtils.setPlainText(summaryView, R.id.text_hours, "00:00:00");
        } else {
            DateUtils.parseDate("" + sleepLog.logDate, "yyyyMMdd");
            Weather weather = sleepLog.dailyWeather();
            if (weather != null) {
                String weatherIcon = weather.icon;
                if (weatherIcon == null) weatherIcon = getContext().getString(R.string.weather_unavailable);
                if (weather.temperature != null) {
                    // Strips 高温 and 低温 and all spaces from the temperature text, prefixes the icon
                    // glyph, and cuts the result to at most 10 characters to fit the header.
                    String info = weatherIcon + weather.temperature.replace("高温", "").replace("低温", "").replace(" ", "");
                    if (info.length() > 10) info = info.substring(0, 10);
                    weatherText.setText(info);
                }
            } else {
                weatherText.setText("");
            }
            PedoUtils.setPlainText(summaryView, R.id.text_steps, FormatUtils.formatGroupedNumber(sleepLog.steps));
            // The unit string is picked by size: a distance of 850 takes the meters unit, and one
            // of 1000 or more takes the kilometres unit.
            String unit = getString((sleepLog.distance < 1_000) ? R.string.distance_unit_meters : R.string.distance_unit_kilos);
            PedoUtils.setPlainText(summaryView, R.id.text_distance, FormatUtils.formatDecimal(sleepLog.distance) + unit);
            PedoUtils.setPlainText(summaryView, R.id.text_calorie, FormatUtils.formatCalorie(getContext(), sleepLog.calorie));
            // activedTime is divided by 1000 before formatting as hours, minutes and seconds.
            PedoUtils.setPlainText(summaryView, R.id.text_hours, FormatUtils.formatTimeHms((sleepLog.activedTime) / 1000));

            // The four reveals are queued in the order steps, distance, calorie, hours, each
            // lasting 200 ms.
            AnimatorSequence seq = new AnimatorSequence();
            TextRevealAnimator reveal = new TextRevealAnimator((TextView) summaryView.findViewById(R.id.text_steps), true);
            reveal.withDuration(200);
            seq.append(reveal);
            reveal = new TextRevealAnimator((TextView) summaryView.findViewById(R.id.text_distance), true);
            reveal.withDuration(200);
            seq.append(reveal);
            reveal = new TextRevealAnimator((TextView) summaryView.findViewById(R.id.text_calorie), true);
            reveal.withDuration(200);
            seq.append(reveal);
            reveal = new TextRevealAnimator((TextView) summaryView.findViewById(R.id.text_hours), true);
            reveal.withDuration(200);
            seq.append(reveal);
            seq.start();
        }
    }

    /**
     * Builds a calendar marker for one day, carrying the colour and text that setSchemeDate draws
     * on that cell.
     */
    private com.haibin.calendarview.Calendar createScheme(int year, int month, int day, int color, String text) {
        com.haibin.calendarview.Calendar scheme = new com.haibin.calendarview.Calendar();
        scheme.setYear(year);
        scheme.setMonth(month);
        scheme.setDay(day);
        scheme.setSchemeColor(color);
        scheme.setScheme(text);
        return scheme;
    }

    /**
     * Pads to two digits, so 3 becomes "03" and 12 stays "12"; this builds the yyyyMMdd key used
     * to query logs.
     */
    private String padTwoDigits(int v) {
        return (v < 10) ? ("0" + v) : (v + "");
    }

    private void bindViews(View view) {
        monthText = (TextView) view.findViewById(R.id.monthText);
        yearText = (TextView) view.findViewById(R.id.year_view);
        todayText = (TextView) view.findViewById(R.id.today_view);

        RelativeLayout calendarTitle = (RelativeLayout) view.findViewById(R.id.calendarTitle);
        calendarView = (CalendarView) view.findViewById(R.id.calendarView);
        dayText = (TextView) view.findViewById(R.id.day_text);
        // calendarView.showYearSelectLayout(currentYear) always runs. The header switches to the bare year only when
        // calendarLayout.isExpand() is true.
        monthText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A collapsed calendar still opens the year picker but keeps the day header
                // unchanged.
                if (!calendarLayout.isExpand()) {
                    calendarView.showYearSelectLayout(currentYear);
                    return;
                }
                calendarView.showYearSelectLayout(currentYear);
                todayText.setVisibility(View.GONE);
                yearText.setVisibility(View.GONE);
                monthText.setText(String.valueOf(currentYear));
            }
        });
        view.findViewById(R.id.fl_current).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calendarView.scrollToCurrent();
            }
        });
        calendarLayout = (CalendarLayout) view.findViewById(R.id.calendarLayout);
        // Listeners are registered here, before onCreateView scrolls the calendar, so that scroll
        // can reach onDateSelected and the month and year callbacks.
        calendarView.setOnDateSelectedListener(this);
        calendarView.setOnYearChangeListener(this);
        calendarView.setOnMonthChangeListener(this);
        yearText.setText(String.valueOf(calendarView.getCurYear()));
        currentYear = calendarView.getCurYear();
        monthText.setText(calendarView.getCurMonth() + "月" + calendarView.getCurDay() + "日");
        todayText.setText("今日");
        dayText.setText(String.valueOf(calendarView.getCurDay()));
        SkinSetup.applyCalendarColors(calendarView);
        String dateStr = getActivity().getIntent().getStringExtra("date");
        // An 8-character intent extra is read as yyyyMMdd and the calendar scrolls to that day.
        // Any parse failure is swallowed, and the calendar stays where it was.
        if (dateStr != null && dateStr.length() == 8) {
            try {
                int yearInput = Integer.parseInt(dateStr.substring(0, 4));
                int monthInput = Integer.parseInt(dateStr.substring(4, 6));
                int dayInput = Integer.parseInt(dateStr.substring(6, 8));
                calendarView.scrollToCalendar(yearInput, monthInput, dayInput);
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Configures a non-zooming bar chart with the value labels drawn above the bars. Clicks toggle
     * the step labels instead of selecting bars.
     */
    private void setupChart(View view) {
        stepsChart = view.findViewById(R.id.chart);
        if (stepsChart == null) return;
        stepsChart.setDrawBarShadow(false);
        stepsChart.setDrawValueAboveBar(true);

        Description desc = new Description();
        desc.setText("");
        stepsChart.setDescription(desc);
        stepsChart.setPinchZoom(false);
        stepsChart.setDrawGridBackground(false);
        stepsChart.setClickable(false);
        stepsChart.setSelected(false);
        stepsChart.setPinchZoom(false);
        stepsChart.setDoubleTapToZoomEnabled(false);

        stepsChart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the label visibility, then re-queries the log for the selected date and
                // rebuilds the chart so the new setting takes effect.
                valuesVisible = !valuesVisible;
                com.haibin.calendarview.Calendar calendar = calendarView.getSelectedCalendar();
                String dateValue = calendar.getYear() + "" + padTwoDigits(calendar.getMonth()) + padTwoDigits(calendar.getDay());
                DailyLog log = PedoUtils.queryDailyLog(dateValue);
                updateChart(log);
            }
        });

        XAxis xAxis = stepsChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setTextColor(axisColor);
        xAxis.setAvoidFirstLastClipping(true);
        xAxis.setAxisLineColor(axisColor);
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                int index = (int) value;
                // Formats the hour index as a time label, so 5 becomes "05:00" and 14 becomes
                // "14:00".
                return (index < 10) ? (String.format("0%1$d:00", index)) : (String.format("%1$d:00", index));
            }
        });

        IAxisValueFormatter axisFormatter = new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                int index = (int) value;
                // Zero and negative values get no label, so the baseline stays unlabelled; 1200
                // shows as "1200步".
                return (index > 0) ? (index + "步") : "";
            }
        };
        YAxis yAxis = stepsChart.getAxisLeft();
        // Asks for two labels without forcing them, keeping the left axis sparse.
        yAxis.setLabelCount(2, false);
        yAxis.setValueFormatter(axisFormatter);
        yAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        yAxis.setDrawAxisLine(false);
        yAxis.setTextColor(barColor);
        yAxis.setStartAtZero(true);
        yAxis.setGridColor(barColor);
        yAxis.setXOffset(10);

        // Only the left axis is drawn; the right axis and the legend are turned off.
        stepsChart.getAxisRight().setEnabled(false);
        stepsChart.getLegend().setEnabled(false);
    }

    /**
     * Switching modes rebuilds the date strip through refreshDates. Clicking an item scrolls the
     * calendar and then expands it.
     */
    private void setupModeGroup(View view) {
        modeGroup = (WbRadioGroup) view.findViewById(R.id.layout_mode);
        modeGroup.setOnRadioChangeListener(new WbRadioGroup.OnRadioChangeListener() {
            @Override
            public void onRadioChanged(int index) {
                refreshDates(index);
            }
        });
        dateList = (RecyclerView) view.findViewById(R.id.list_dates);
        dateAdapter = new DateAdapter(getContext(), dates);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        dateList.setLayoutManager(linearLayoutManager);
        dateList.setAdapter(dateAdapter);
        dateAdapter.setOnItemClickListener(new DateAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // Positions beyond the current list are ignored, which guards clicks that arrive
                // after the list has been refilled.
                if (position < dates.size()) {
                    WbDateBean st = dates.get(position);
                    // In year mode the calendar jumps to the chosen year and keeps the selected
                    // month and day. In month mode it jumps to month position + 1 in the selected
                    // year.
                    if (modeGroup.getValue() == 0)
                        calendarView.scrollToCalendar(st.getYear(), calendarView.getSelectedCalendar().getMonth(), calendarView.getSelectedCalendar().getDay());
                    else
                        calendarView.scrollToCalendar(calendarView.getSelectedCalendar().getYear(), position + 1, calendarView.getSelectedCalendar().getDay());
                    dateAdapter.setSelectedPosition(position);
                    dateAdapter.notifyDataSetChanged();
                    calendarLayout.expand();
                }
            }
        });
    }

    private void setupSummary(View view) {
        weatherText = (TextView) view.findViewById(R.id.text_weather);
        // The weather field uses the icon typeface so that weather.icon, which updateSummary puts
        // in front of the temperature, renders as a glyph.
        weatherText.setTypeface(PedoUtils.getIconTypeface());
        PedoUtils.setIconText(view, R.id.icon_steps, R.string.steps);
        PedoUtils.setIconText(view, R.id.icon_distance, R.string.distance);
        PedoUtils.setIconText(view, R.id.icon_calorie, R.string.calorie);
        PedoUtils.setIconText(view, R.id.icon_hours, R.string.time);
        PedoUtils.setPlainText(view, R.id.text_summary, R.string.details);
        PedoUtils.setPlainText(view, R.id.text_steps, "0步");
        PedoUtils.setPlainText(view, R.id.text_distance, "0米");
        PedoUtils.setPlainText(view, R.id.text_calorie, "0卡");
        PedoUtils.setPlainText(view, R.id.text_hours, "00:00:00");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        summaryView = inflater.inflate(R.layout.fragment_stats_history_plus, container, false);
        solid.ren.skinlibrary.loader.SkinManager.getInstance().getColor(R.color.skin_sky);
        // Colours are read before setupChart runs, because the chart copies axisColor and barColor
        // onto its axes when it is built.
        textColor = solid.ren.skinlibrary.loader.SkinManager.getInstance().getColor(R.color.skin_text);
        solid.ren.skinlibrary.loader.SkinManager.getInstance().getColor(R.color.skin_frog);
        solid.ren.skinlibrary.loader.SkinManager.getInstance().getColor(R.color.skin_snow);
        solid.ren.skinlibrary.loader.SkinManager.getInstance().getColor(R.color.skin_dynamic_inverted);
        axisColor = solid.ren.skinlibrary.loader.SkinManager.getInstance().getColor(R.color.skin_sky);
        barColor = solid.ren.skinlibrary.loader.SkinManager.getInstance().getColor(R.color.skin_text);

        // Views are bound before the mode group and chart are set up, since their listeners read
        // calendarView, calendarLayout and dateAdapter.
        bindViews(summaryView);
        setupModeGroup(summaryView);
        setupChart(summaryView);
        setupSummary(summaryView);
        List<String> years = PedoUtils.getLoggedYears();

        // The first and last logged years bound the calendar, from January of the first to
        // December of the last; with no logged years, no range is set.
        if (years.size() > 0) {
            int minYear = Integer.parseInt(years.get(0));
            int maxYear = Integer.parseInt(years.get(years.size() - 1));
            calendarView.setRange(minYear, 1, maxYear, 12);
        }
        calendarView.scrollToCurrent();
        // Month mode is chosen last, once calendarView and dateAdapter exist, because refreshDates
        // reads both.
        modeGroup.setValue(1);

        return summaryView;
    }

    @Override
    public void onDateSelected(com.haibin.calendarview.Calendar calendarDate, boolean isClick) {
        todayText.setVisibility(View.VISIBLE);
        yearText.setVisibility(View.VISIBLE);
        monthText.setText(calendarDate.getMonth() + "月" + calendarDate.getDay() + "日");
        yearText.setText(String.valueOf(calendarDate.getYear()));
        todayText.setText(calendarDate.getLunar());
        currentYear = calendarDate.getYear();
        String dateValue = calendarDate.getYear() + "" + padTwoDigits(calendarDate.getMonth()) + padTwoDigits(calendarDate.getDay());
        DailyLog log = PedoUtils.queryDailyLog(dateValue);
        updateSummary(log);
        updateChart(log);
        if (isClick) {
            calendarLayout.shrink();
        }
    }

    /**
     * Reloads the goal markers for the new month, relabels the month tab as "N月", and in month
     * mode highlights position month - 1.
     */
    @Override
    public void onMonthChange(int year, int month) {
        loadSchemes(year, month);
        if (modeGroup != null) {
            modeGroup.setItemText(1, month + "月");
        }
        // A non-null dateAdapter implies modeGroup is set, because setupModeGroup assigns
        // modeGroup before it creates the adapter.
        if (dateAdapter != null && modeGroup.getValue() == 1) {
            dateAdapter.setSelectedPosition(month - 1);
            dateAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onYearChange(int year) {
        if (modeGroup != null) {
            modeGroup.setItemText(0, year + "年");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Loads every DailyLog with steps in the given month and marks each day with its goal
     * percentage. Bounds are yyyyMMdd integers: month 3 with 31 days gives start Y0301 and end
     * Y0331.
     */
    protected void loadSchemes(int year, int month) {
        List<DailyLog> goalLogs = new ArrayList<>();
        int maxDay = PedoUtils.getDaysInMonth(year, month);
        String startDay = year + "" + ((month < 10) ? ("0" + month) : month);
        String endDay = startDay + ((maxDay < 10) ? ("0" + maxDay) : maxDay);
        int start = Integer.parseInt(startDay + "01");
        int end = Integer.parseInt(endDay);
        goalLogs = new Select().from(DailyLog.class)
                .where("log_date>=? and log_date<=? and steps>0", start, end)
                .execute();
        Map<String, com.haibin.calendarview.Calendar> map = new ArrayMap<>();
        for (DailyLog st : goalLogs) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(DateUtils.parseDate("" + st.logDate, "yyyyMMdd"));
            int day = cal.get(Calendar.DATE);
            // A target of zero or below falls back to Setting.DEFAULT_TARGET.
            int goal = (st.target) > 0 ? (st.target) : Setting.DEFAULT_TARGET;
            // The percentage is truncated and the label is capped at "100". For example, 4500
            // steps against 6000 gives "75", and 9000 against 6000 gives "100".
            int percent = (int) ((st.steps * 1.00 / goal) * 100);
            String summary = (percent >= 100) ? "100" : ("" + percent);
            com.haibin.calendarview.Calendar calendar = createScheme(year, month, day, textColor, summary);
            // Entries are keyed by the marker's string form, and the whole map replaces the
            // calendar's markers for the month.
            map.put(calendar.toString(), calendar);
        }
        calendarView.setSchemeDate(map);
    }
}
