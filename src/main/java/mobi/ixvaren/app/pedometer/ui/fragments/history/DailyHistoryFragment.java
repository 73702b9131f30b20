/*
 * Shows one day of step history: a calendar whose days carry step-progress marks, a strip of year
 * or month buttons for moving through it, summary totals with weather, and a 24-bar hourly step
 * chart. The fragment registers itself as the calendar's date, year and month listener. When a day
 * arrives, its padded date key is built with twoDigits, the DailyLog is fetched, and showDailyLog
 * and showHourlyChart render it. Month callbacks call markMonthSteps to query that month's logs,
 * and the radio group switches the strip between years and months through populateDateItems.
 */
package mobi.ixvaren.app.pedometer.ui.fragments.history;

import android.graphics.Color;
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
import mobi.ixvaren.app.pedometer.skin.SkinInitializer;
import mobi.ixvaren.app.pedometer.sqlite.DailyLog;
import mobi.ixvaren.app.pedometer.sqlite.HourLog;
import mobi.ixvaren.app.pedometer.sqlite.Weather;
import mobi.ixvaren.app.pedometer.ui.adapters.DateListAdapter;
import mobi.ixvaren.app.pedometer.ui.animation.AnimationSequence;
import mobi.ixvaren.app.pedometer.ui.animation.TypewriterAnimator;
import mobi.ixvaren.app.pedometer.ui.fragments.BaseFragment;
import mobi.ixvaren.app.pedometer.utils.DateUtils;
import mobi.ixvaren.app.pedometer.utils.FormatUtils;
import mobi.ixvaren.app.pedometer.utils.PedometerUtils;

public class DailyHistoryFragment extends BaseFragment implements CalendarView.b_2, CalendarView.d_2,
        CalendarView.f_2{

    /**
     * Fallback colors; onCreateView reassigns these from calls that take the matching R.color ids.
     */
    private int ringBgColor = Color.GRAY;
    private int ringStepColor = Color.BLACK;
    private int ringRunColor = Color.BLUE;
    private int mainBgColor = Color.WHITE;
    private int contentColor = Color.BLACK;
    private TextView weatherView;
    private int axisTextColor;

    /**
     * Backing list for DateListAdapter; populateDateItems clears and refills it in place, and the
     * strip's click listener indexes it by position.
     */
    private List<WbDateBean> dateBeans = new ArrayList<>();
    private RecyclerView dateRecycler;
    private WbRadioGroup timeRadioGroup;
    private DateListAdapter dateAdapter;

    private View dailyView;
    private CalendarLayout calendarLayout;
    private CalendarView calendarView;
    TextView yearView;
    TextView lunarView;
    TextView currentDayView;
    TextView monthDayView;
    RelativeLayout toolLayout;
    /**
     * Seeded in initCalendar and overwritten by each day callback; the month-day header click
     * passes it back to the calendar.
     */
    private int selectedYear;

    private BarChart dailyChart;
    private List<HourLog> hourLogs = new ArrayList<>();
    private int stepColor;
    /**
     * Flipped by taps on the chart and read by showHourlyChart to decide whether per-bar values
     * are drawn.
     */
    private boolean valuesVisible;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        dailyView = inflater.inflate(R.layout.fragment_history_daily, container, false);

        // These assignments must come before initBarChart, which copies axisTextColor and
        // stepColor into the axis styling once at setup.
        ringBgColor = solid.ren.skinlibrary.b.b_2.f().a(R.color.ring_bgcolor);
        ringStepColor = solid.ren.skinlibrary.b.b_2.f().a(R.color.ring_step_color);
        ringRunColor = solid.ren.skinlibrary.b.b_2.f().a(R.color.ring_run_color);
        mainBgColor = solid.ren.skinlibrary.b.b_2.f().a(R.color.main_bg_color);
        contentColor = solid.ren.skinlibrary.b.b_2.f().a(R.color.content_color);

        axisTextColor = solid.ren.skinlibrary.b.b_2.f().a(R.color.ring_bgcolor);
        stepColor = solid.ren.skinlibrary.b.b_2.f().a(R.color.ring_step_color);

        // initSummaryViews assigns weatherView, which showDailyLog dereferences.
        initCalendar(dailyView);
        initRadioGroup(dailyView);
        initBarChart(dailyView);
        initSummaryViews(dailyView);

        // The first and last entries of the list serve as the range bounds, so this depends on the
        // order getLogYears returns; with no logged years the range call is skipped.
        List<String> years = PedometerUtils.getLogYears();
        if(years.size() > 0){
            int firstYear = Integer.parseInt(years.get(0));
            int lastYear = Integer.parseInt(years.get(years.size() - 1));
            calendarView.a(firstYear, 1, lastYear, 12);
        }

        calendarView.a();
        // Value 1 is the month strip in populateDateItems; value 0 is the year strip.
        timeRadioGroup.setValue(1);

        return dailyView;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Puts the icon font on the weather view and fills the four summary rows with icon glyphs and
     * zero placeholders, so the layout has text before any day's log is loaded.
     */
    private void initSummaryViews(View rootView){
        weatherView = rootView.findViewById(R.id.itemWeather);
        weatherView.setTypeface(PedometerUtils.getIconTypeface());

        PedometerUtils.setIconTextRes(rootView, R.id.iconTotalStep, R.string.iconfont_step);
        PedometerUtils.setIconTextRes(rootView, R.id.iconTotalDistance, R.string.iconfont_distance);
        PedometerUtils.setIconTextRes(rootView, R.id.iconTotalDays, R.string.iconfont_time);
        PedometerUtils.setIconTextRes(rootView, R.id.iconTotalCalorie, R.string.iconfont_cal);

        PedometerUtils.setTextRes(rootView, R.id.labelTotalDays, R.string.txt_actived_time);

        // 步, 米 and 卡 are the step, meter and calorie suffixes; showDailyLog restores the same zero
        // texts when a day has no log.
        PedometerUtils.setText(rootView, R.id.tvTotalStep, "0步");
        PedometerUtils.setText(rootView, R.id.tvTotalDistance, "0米");
        PedometerUtils.setText(rootView, R.id.tvTotalCalorie, "0卡");
        PedometerUtils.setText(rootView, R.id.tvTotalDays, "00:00:00");
    }

    /**
     * Fills the summary with the given day's totals and animates them; a null log resets every
     * field to its zero text, without animation.
     */
    private void showDailyLog(DailyLog log){
        if(log != null){
            String day = "" + log.logDate;
            DateUtils.parseDate(day, "yyyyMMdd");


            // The weather line is the icon glyph, or the sun glyph when the weather has no icon,
            // followed by the temperature text with the 高温 and 低温 (high and low temperature)
            // labels and all spaces removed.
            Weather logWeather = log.dailyWeather();
            if(logWeather != null){
                String weatherName = logWeather.icon;
                if(weatherName == null){
                    weatherName = getContext().getString(R.string.iconfont_weather_sun);
                }
                weatherName += logWeather.temperature.replace("高温", "").replace("低温", "").replace(" ", "");
                if(weatherName.length() > 10){
                    weatherName = weatherName.substring(0, 9);
                }
                weatherView.setText(weatherName);
            }else{
                weatherView.setText("");
            }

            PedometerUtils.setText(dailyView, R.id.tvTotalStep, FormatUtils.formatGrouped((long) log.steps));

            // Distances under 1000 take the dist_unit suffix; 1000 and above take dist_kunit.
            String distUnit = getString(log.distance < 1000 ? R.string.dist_unit : R.string.dist_kunit);
            PedometerUtils.setText(dailyView, R.id.tvTotalDistance, FormatUtils.formatKilometers(log.distance) + distUnit);
            PedometerUtils.setText(dailyView, R.id.tvTotalCalorie, FormatUtils.formatCalories(getContext(), log.calorie));

            // The stored active time divided by 1000 gives the seconds for formatHms, truncated by
            // the long cast; for example, 3725000 becomes 3725.
            long activeTimeSeconds = (long)(log.activedTime / 1000);
            PedometerUtils.setText(dailyView, R.id.tvTotalDays, FormatUtils.formatHms(activeTimeSeconds));

            // The four totals are added as typewriter steps with duration 200 to one
            // AnimationSequence, in step, distance, calorie and time order.
            AnimationSequence sequence = new AnimationSequence();
            TypewriterAnimator stepAnimator = new TypewriterAnimator(dailyView.findViewById(R.id.tvTotalStep), true).withDuration(200);
            sequence.addStep(stepAnimator);
            TypewriterAnimator distAnimator = new TypewriterAnimator(dailyView.findViewById(R.id.tvTotalDistance), true).withDuration(200);
            sequence.addStep(distAnimator);
            TypewriterAnimator calorieAnimator = new TypewriterAnimator(dailyView.findViewById(R.id.tvTotalCalorie), true).withDuration(200);
            sequence.addStep(calorieAnimator);
            TypewriterAnimator timeAnimator = new TypewriterAnimator(dailyView.findViewById(R.id.tvTotalDays), true).withDuration(200);
            sequence.addStep(timeAnimator);
            sequence.start();

        }else{
            weatherView.setText("");
            PedometerUtils.setText(dailyView, R.id.tvTotalStep, "0步");
            PedometerUtils.setText(dailyView, R.id.tvTotalDistance, "0米");
            PedometerUtils.setText(dailyView, R.id.tvTotalCalorie, FormatUtils.formatCalories(getContext(), 0.0));
            PedometerUtils.setText(dailyView, R.id.tvTotalDays, "00:00:00");
        }
    }

    /**
     * Connects the radio group to populateDateItems and sets up the horizontal date strip whose
     * taps move the calendar.
     */
    private void initRadioGroup(View rootView){
        timeRadioGroup = rootView.findViewById(R.id.wbRadioGroupTime);
        timeRadioGroup.setOnRadioChangeListener(new WbRadioGroup.OnRadioChangeListener(){

            @Override
            public void onRadioChanged(int value) {
                populateDateItems(value);
            }
        });

        dateRecycler = rootView.findViewById(R.id.wbdateRecycleview);
        dateAdapter = new DateListAdapter(getContext(), dateBeans);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.b(LinearLayoutManager.HORIZONTAL);
        dateRecycler.setLayoutManager(linearLayoutManager);
        dateRecycler.setAdapter(dateAdapter);

        dateAdapter.setItemClickListener(new DateListAdapter.OnDateClickListener(){

            @Override
            public void onItemClick(View view, int pos) {
                // Taps at a position outside the current dateBeans are ignored, since the list is
                // rebuilt with 12 items in month mode but one per logged year in year mode.
                if(pos < dateBeans.size()){
                    WbDateBean dateBean = dateBeans.get(pos);
                    // In year mode the bean's stored year goes in the first slot, alongside the
                    // selected calendar's b() and c(). In month mode the tapped position plus one
                    // goes in the second slot, so position 0, labeled 1月, passes 1.
                    if(timeRadioGroup.getValue() == 0){
                        calendarView.a(dateBean.getYear(), calendarView.getSelectedCalendar().b(), calendarView.getSelectedCalendar().c());
                    }else{
                        calendarView.a(calendarView.getSelectedCalendar().a(), pos + 1, calendarView.getSelectedCalendar().c());
                    }
                    dateAdapter.selectPosition(pos);
                    dateAdapter.e();
                    calendarLayout.c();
                }
            }
        });
    }

    /**
     * Rebuilds dateBeans for the chosen radio value. Value 0 gives one bean per logged year
     * spanning year+"0101" to year+"1231", value 1 gives twelve beans labeled 1月 to 12月, and any
     * other value leaves the list empty. The adapter is set again after each rebuild so the
     * recycler binds the new items.
     */
    private void populateDateItems(int value) {
        dateRecycler.setVisibility(View.VISIBLE);

        dateBeans.clear();
        switch (value){
            case 0:
                List<String> years = PedometerUtils.getLogYears();
                for(int i=0; i < years.size(); i++){
                    String year = years.get(i);
                    WbDateBean wbBean = new WbDateBean(year + "0101", year + "1231", year);
                    wbBean.setYear(Integer.parseInt(year));
                    dateBeans.add(wbBean);
                    // The year whose text equals the selected calendar's a() value becomes the
                    // highlighted item.
                    if(year.equals(calendarView.getSelectedCalendar().a() + "")){
                        dateAdapter.selectPosition(i);
                    }
                }
                dateRecycler.setAdapter(dateAdapter);
                break;
            case 1:
                for(int i=0; i<12; i++){
                    // Called with the calendar's current month and index i; elements 0 and 1
                    // become the bean's start and end.
                    String[] yearMonthDays = DateUtils.getMonthBounds(calendarView.getCurMonth(), i);
                    WbDateBean wbDateBean = new WbDateBean(yearMonthDays[0], yearMonthDays[1], (i + 1) + "月");
                    dateBeans.add(wbDateBean);
                }
                // Subtracting one turns b()'s value into the strip's 0-based index, so 3
                // highlights the item labeled 3月; the scroll below uses the same index.
                dateAdapter.selectPosition(calendarView.getSelectedCalendar().b() - 1);
                dateRecycler.setAdapter(dateAdapter);

                //Scroll to the selected month
                dateRecycler.a(calendarView.getSelectedCalendar().b() - 1);
                break;
        }
    }

    /**
     * Binds the header views and sets click handlers, then registers this fragment as the
     * calendar's date, year and month listener. It seeds the header from the calendar's current
     * day, applies the calendar theme, and finally moves to a date given in the activity intent's
     * "date" extra.
     */
    private void initCalendar(View rootView){
        monthDayView = rootView.findViewById(R.id.tv_month_day);
        yearView = rootView.findViewById(R.id.tv_year);
        lunarView = rootView.findViewById(R.id.tv_lunar);
        toolLayout = rootView.findViewById(R.id.rl_tool);
        calendarView = rootView.findViewById(R.id.calendarView);
        currentDayView = rootView.findViewById(R.id.tv_current_day);


        monthDayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both branches pass selectedYear to calendarView.a. When calendarLayout.b() is
                // true, the header also hides the lunar and year lines and shows only the year;
                // the day callback makes them visible again.
                if(!calendarLayout.b()){
                    calendarView.a(selectedYear);
                }else{
                    calendarView.a(selectedYear);
                    lunarView.setVisibility(View.GONE);
                    yearView.setVisibility(View.GONE);
                    monthDayView.setText(String.valueOf(selectedYear));
                }
            }
        });

        rootView.findViewById(R.id.fl_current).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calendarView.a();
            }
        });

        calendarLayout = rootView.findViewById(R.id.calendarLayout);
        // The listeners are registered here, before initRadioGroup assigns timeRadioGroup and
        // dateAdapter, so the year and month callbacks null-check those fields.
        calendarView.setOnDateSelectedListener(this);
        calendarView.setOnYearChangeListener(this);
        calendarView.setOnMonthChangeListener(this);

        //init data
        yearView.setText(String.valueOf(calendarView.getCurYear()));
        selectedYear = calendarView.getCurYear();
        monthDayView.setText(calendarView.getCurMonth() + "月" + calendarView.getCurDay() + "日");
        // 今日 means today.
        lunarView.setText("今日");
        currentDayView.setText(String.valueOf(calendarView.getCurDay()));

        SkinInitializer.applyCalendarTheme(calendarView);

        //set current log day
        String queryDate = getActivity().getIntent().getStringExtra("date");
        // Only an 8-character value is tried, split into 4, 2 and 2 digits. Any parse failure is
        // swallowed, and the calendar is left as it was.
        if(queryDate != null && queryDate.length() == 8){
            try {
                int year = Integer.parseInt(queryDate.substring(0, 4));
                int month = Integer.parseInt(queryDate.substring(4, 6));
                int day = Integer.parseInt(queryDate.substring(6, 8));
                calendarView.a(year, month, day);
            }catch(Exception e){}

        }
    }

    /**
     * Packs the given year, month, day, color and text into a new scheme object for
     * markMonthSteps.
     */
    private com.haibin.calendarview.b_2 createScheme(int year, int month, int day, int bgColor, String cText){
        com.haibin.calendarview.b_2 calendar = new com.haibin.calendarview.b_2();
        calendar.a(year);
        calendar.b(month);
        calendar.c(day);
        calendar.d(bgColor);
        calendar.b(cText);
        return calendar;
    }

    /**
     * Queries DailyLog rows whose integer log_date lies within the month and whose steps are
     * positive. Each row becomes a scheme labeled with its percentage of the step target, so days
     * without steps get no mark.
     */
    protected void markMonthSteps(int year, int month){
        List<com.haibin.calendarview.b_2> dates = new ArrayList<>();
        int dayCount = PedometerUtils.getDaysInMonth(year, month);
        // Month and day are zero-padded so the yyyyMMdd integers order correctly; for example,
        // year Y, month 3 with 31 days gives the range Y0301 to Y0331.
        String monthDate = "" + year + "" + (month < 10 ? "0" + month : month);
        String endDate = monthDate + (dayCount < 10 ? "0" + dayCount : dayCount);
        int startDateInt = Integer.parseInt(monthDate + "01");
        int endDateInt = Integer.parseInt(endDate);

        List<DailyLog> logs = new Select()
                .from(DailyLog.class)
                .where("log_date>=? and log_date<=? and steps>0", startDateInt, endDateInt)
                .execute();


        Map<String, com.haibin.calendarview.b_2> schemes = new ArrayMap<>();
        for(DailyLog log : logs){
            Calendar logDate = Calendar.getInstance();
            logDate.setTime(DateUtils.parseDate("" + log.logDate, "yyyymmdd"));
            int dateInt = logDate.get(Calendar.DAY_OF_MONTH);
            // A zero or negative target falls back to 10000. For example, 7500 steps against
            // target 0 gives 75, and 12000 steps gives 120, shown as "100" by the cap.
            int target = log.target > 0 ? log.target : 10000;
            int progress = (int)((log.steps * 1.0 / target) * 100);
            com.haibin.calendarview.b_2 scheme = createScheme(year, month, dateInt, ringStepColor, progress >= 100 ? "100" : ("" + progress));
            // Entries are keyed by the scheme's string form, and the whole map goes to
            // setSchemeDate in one call.
            schemes.put(scheme.toString(), scheme);
        }

        calendarView.setSchemeDate(schemes);
    }

    /**
     * Updates the header from the received calendar, stores calendar.a() in selectedYear, and
     * loads the matching DailyLog into the summary and chart; calendarLayout.d() runs only when
     * isClick is true.
     */
    @Override
    public void a(com.haibin.calendarview.b_2 calendar, boolean isClick) {
        lunarView.setVisibility(View.VISIBLE);
        yearView.setVisibility(View.VISIBLE);
        monthDayView.setText(calendar.b() + "月" + calendar.c() + "日");
        yearView.setText(String.valueOf(calendar.a()));
        lunarView.setText(calendar.f());
        selectedYear = calendar.a();

        // The key joins a() with twoDigits of b() and c); for example, 7 and 5 become "07" and
        // "05", the padded form markMonthSteps also queries.
        DailyLog log = PedometerUtils.getDailyLog(calendar.a() + twoDigits(calendar.b())
                + twoDigits(calendar.c()));
        showDailyLog(log);
        showHourlyChart(log);

        if(isClick){
            calendarLayout.d();
        }
    }

    @Override
    public void a(int year, int month) {
        markMonthSteps(year, month);
        if(timeRadioGroup != null){
            timeRadioGroup.setItemText(1, month + "月");
        }

        if(dateAdapter != null){
            dateAdapter.selectPosition(month - 1);
            dateAdapter.e();
        }
    }

    @Override
    public void a(int year) {
        if(timeRadioGroup != null){
            timeRadioGroup.setItemText(0, year + "年");
        }
    }

    /**
     * Values below 10 get a leading zero: 7 gives "07" and 12 stays "12".
     */
    private String twoDigits(int num){
        return num < 10 ? "0" + num : num + "";
    }

    //----------------------------------------------------------------------------------
    //                        BAR CHART
    //----------------------------------------------------------------------------------
    private void initBarChart(View rootView){
        // Sets up a chart with no zoom, description, legend or right axis; if the layout has no
        // chartDaily view, dailyChart stays null and showHourlyChart returns early.
        dailyChart = (BarChart) rootView.findViewById(R.id.chartDaily);
        if(dailyChart == null){
            return;
        }
        dailyChart.setDrawBarShadow(false);
        dailyChart.setDrawValueAboveBar(true);

        Description desc = new Description();
        desc.setText("");
        dailyChart.setDescription(desc);

        dailyChart.setPinchZoom(false);
        dailyChart.setDrawGridBackground(false);
        dailyChart.setClickable(false);
        dailyChart.setSelected(false);
        dailyChart.setPinchZoom(false);
        dailyChart.setDoubleTapToZoomEnabled(false);
        // A tap flips valuesVisible and redraws the currently selected day's chart, which shows or
        // hides the per-bar step labels.
        dailyChart.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                valuesVisible = !valuesVisible;

                com.haibin.calendarview.b_2 calendar = calendarView.getSelectedCalendar();
                DailyLog log = PedometerUtils.getDailyLog(calendar.a() + twoDigits(calendar.b())
                        + twoDigits(calendar.c()));
                showHourlyChart(log);
            }
        });

        XAxis xAxis = dailyChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

        xAxis.setDrawGridLines(false);
        xAxis.setTextColor(axisTextColor);
        xAxis.setAvoidFirstLastClipping(true);
        xAxis.setAxisLineColor(axisTextColor);
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float v, AxisBase axisBase) {
                // The x value is the hour index 0 to 23 set in showHourlyChart; for example, 7
                // renders "07:00" and 15 renders "15:00".
                int hour = (int)v;
                if(hour < 10){
                    return String.format("0%1$d:00", hour);
                }
                return String.format("%1$d:00", hour);
            }
        });


        IAxisValueFormatter leftValFormatter = new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                int intVal = (int)value;
                // Zero and negative values print nothing, so the base line has no "0步" label; 1200
                // prints "1200步".
                if(intVal > 0){
                    return String.valueOf(intVal) + "步";
                }
                return "";
            }
        };

        YAxis axisLeft = dailyChart.getAxisLeft();
        // Two left-axis labels, not forced, on an axis starting at zero.
        axisLeft.setLabelCount(2, false);
        axisLeft.setValueFormatter(leftValFormatter);
        axisLeft.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        axisLeft.setDrawAxisLine(false);
        axisLeft.setTextColor(stepColor);
        axisLeft.setStartAtZero(true);
        axisLeft.setGridColor(stepColor);
        axisLeft.setXOffset(10f);

        YAxis axisRight = dailyChart.getAxisRight();
        axisRight.setEnabled(false);

        dailyChart.getLegend().setEnabled(false);
    }

    /**
     * Draws the day's steps as 24 bars at x 0 to 23; a null log still draws 24 bars, all zero.
     */
    private void showHourlyChart(DailyLog log){
        if(dailyChart == null){
            return;
        }

        List<HourLog> hourlyLogs = new ArrayList<>();
        if(log != null){
            hourlyLogs = log.hourLogs();
        }

        ArrayList<BarEntry> yVals = new ArrayList<>();
        for(int i=0; i < 24; i++){
            long steps = 0;
            // Each hour takes the first HourLog whose hour string parses to that index; hours
            // without an entry stay 0, and a later entry for the same hour is ignored.
            for(HourLog hourlyLog : hourlyLogs){
                if(Integer.parseInt(hourlyLog.hour) == i){
                    steps = hourlyLog.steps;
                    break;
                }
            }
            // Each entry holds a one-element float array, the stacked form of BarEntry.
            yVals.add(new BarEntry(i, new float[]{steps}));
        }

        List<IBarDataSet> dataSets = new ArrayList<>();
        BarDataSet set1 = new BarDataSet(yVals, "");
        // The bar color is read from stepColor on every draw.
        set1.setColors(new int[]{stepColor});
        set1.setAxisDependency(YAxis.AxisDependency.LEFT);
        set1.setDrawValues(valuesVisible);
        dataSets.add(set1);

        BarData data = new BarData(dataSets);
        data.setValueTextSize(8f);
        data.setValueTextColor(solid.ren.skinlibrary.b.b_2.f().a(R.color.content_color));
        data.setBarWidth(0.382f);
        // Zero-step bars get an empty label; the others go through FormatUtils.formatGrouped.
        data.setValueFormatter(new IValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                int intVal = (int)(value);
                return intVal == 0 ? "" : FormatUtils.formatGrouped((long) intVal);
            }
        });
        // The data is replaced and animateY runs on every call, including each tap toggle, so the
        // bars grow again each time.
        dailyChart.setData(data);
        dailyChart.invalidate();
        dailyChart.animateY(600);
    }
}
