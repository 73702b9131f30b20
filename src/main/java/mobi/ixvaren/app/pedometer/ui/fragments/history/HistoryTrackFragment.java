/*
 * Shows recorded GPS tracks by calendar day. Selecting a day runs the a(b_2, boolean) override,
 * which builds a yyyyMMdd key, loads that DailyLog and refills trackItems for TrackHistoryAdapter.
 * Tapping a track opens GpsHistoryActivity with its log date and track id. The month callback
 * recomputes the day markers through refreshSchemeDates, which counts TrackLog rows per logged
 * day. A radio group switches a horizontal strip between year chips and twelve month chips, and
 * tapping a chip moves the calendar. onCreateView runs initTrackList first, because that method
 * calls initCalendarViews, which assigns calendarView and calendarLayout; the date strip's
 * handlers depend on both fields.
 */
package mobi.ixvaren.app.pedometer.ui.fragments.history;

import android.content.Intent;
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
import com.haibin.calendarview.CalendarLayout;
import com.haibin.calendarview.CalendarView;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.beans.WbDateBean;
import mobi.ixvaren.app.pedometer.controls.WbRadioGroup;
import mobi.ixvaren.app.pedometer.skin.SkinInitializer;
import mobi.ixvaren.app.pedometer.sqlite.DailyLog;
import mobi.ixvaren.app.pedometer.sqlite.TrackLog;
import mobi.ixvaren.app.pedometer.ui.GpsHistoryActivity;
import mobi.ixvaren.app.pedometer.ui.adapters.DateListAdapter;
import mobi.ixvaren.app.pedometer.ui.adapters.TrackHistoryAdapter;
import mobi.ixvaren.app.pedometer.ui.fragments.BaseFragment;
import mobi.ixvaren.app.pedometer.utils.DateUtils;
import mobi.ixvaren.app.pedometer.utils.PedometerUtils;

public class HistoryTrackFragment extends BaseFragment implements CalendarView.b_2,
        CalendarView.d_2, CalendarView.f_2 {
    private View rootView;
    private XRecyclerView recyclerView;
    private CalendarView calendarView;
    private LinearLayoutManager layoutManager;
    TextView monthDayText;
    TextView yearText;
    TextView lunarText;
    RelativeLayout toolLayout;
    /**
     * Seeded from getCurYear in initCalendarViews and replaced on each day selection. The
     * month/day header click passes this value to calendarView.a.
     */
    private int selectedYear;
    private CalendarLayout calendarLayout;
    private TrackHistoryAdapter trackAdapter;

    /**
     * Given to TrackHistoryAdapter and refilled in place by showTracks. The click handler indexes
     * it by adapter position.
     */
    private List<TrackHistoryAdapter.HistoryEntry> trackItems = new ArrayList<>();
    private Date currentDate;
    private Set<Integer> selectedDays = new HashSet<>();
    /**
     * Colour read from the skin library in onCreateView; refreshSchemeDates uses it for every day
     * marker.
     */
    private int schemeColor;
    TextView currentDayText;
    private WbRadioGroup timeRadioGroup;
    private DateListAdapter dateAdapter;
    private RecyclerView dateRecyclerView;
    /**
     * Given to DateListAdapter, rebuilt by loadDateBeans and indexed by the chip click handler.
     */
    private List<WbDateBean> dateBeans=new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_history_track, container, false);
        currentDate = DateUtils.getCurrentDate();
        initTrackList();
        initDateSelector(rootView);
        schemeColor = solid.ren.skinlibrary.b.b_2.f().a(R.color.main_bg_color);
        List<String> years = PedometerUtils.getLogYears();
        // The first entry is treated as the minimum year and the last as the maximum, so
        // getLogYears must return years in ascending order. With no logged years, this range call
        // is skipped.
        if (years.size() > 0) {
            int minYear = Integer.parseInt(years.get(0));
            int maxYear = Integer.parseInt(years.get(years.size() - 1));
            calendarView.a(minYear, 1, maxYear, 12);
        }
        calendarView.a();
        timeRadioGroup.setValue(1);

        return rootView;
    }

    private void initTrackList() {
        recyclerView = (XRecyclerView) rootView
                .findViewById(R.id.mRecyclerView);
        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.b(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        trackAdapter = new TrackHistoryAdapter(getContext(), trackItems);
        recyclerView.setAdapter(trackAdapter);
        recyclerView.setLoadingMoreEnabled(true);
        recyclerView.setLoadingMoreProgressStyle(2);
        trackAdapter.setOnTrackClickListener(new TrackHistoryAdapter.OnTrackClickListener() {
            @Override
            public void onTrackClick(View view, int position) {
                // The adapter position is used directly as an index into trackItems. The extras
                // carry the log date as a string and the TrackLog id.
                DailyLog dailyLog = trackItems.get(position).getTrackLog().dailyLog;
                Intent intent = new Intent();
                intent.setClass(getActivity(), GpsHistoryActivity.class);
                intent.putExtra("log_date", dailyLog.logDate + "");
                intent.putExtra("track_id", trackItems.get(position).getTrackLog().getId());
                getActivity().startActivity(intent);
            }
        });
        recyclerView.setPullRefreshEnabled(false);

        initCalendarViews(rootView);
    }

    private void initDateSelector(View rootView) {
        timeRadioGroup = rootView.findViewById(R.id.wbRadioGroupTime);
        timeRadioGroup.setOnRadioChangeListener(new WbRadioGroup.OnRadioChangeListener() {
            @Override
            public void onRadioChanged(int value) {
                loadDateBeans(value);
            }
        });
        dateRecyclerView = rootView.findViewById(R.id.wbdateRecycleview);
        dateAdapter = new DateListAdapter(getContext(), dateBeans);
        LinearLayoutManager hLayoutManager = new LinearLayoutManager(getContext());
        hLayoutManager.b(LinearLayoutManager.HORIZONTAL);
        dateRecyclerView.setLayoutManager(hLayoutManager);
        dateRecyclerView.setAdapter(dateAdapter);
        dateAdapter.setItemClickListener(new DateListAdapter.OnDateClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Ignores positions beyond the current dateBeans, for example after a rebuild has
                // shortened the list.
                if (position < dateBeans.size()) {
                    WbDateBean bean = dateBeans.get(position);
                    // 0: year mode, otherwise month mode
                    if (timeRadioGroup.getValue() == 0) {
                        calendarView.a(bean.getYear(), calendarView.getSelectedCalendar().b(),
                                calendarView.getSelectedCalendar().c());
                    } else {
                        // In month mode, chip position 0 maps to month argument 1 and position 11
                        // to 12. The selected calendar's a() and c() values are kept.
                        calendarView.a(calendarView.getSelectedCalendar().a(), position + 1,
                                calendarView.getSelectedCalendar().c());
                    }
                    dateAdapter.selectPosition(position);
                    dateAdapter.e();
                    calendarLayout.c();
                }
            }
        });
    }

    /**
     * Clears and rebuilds dateBeans for the chosen mode. Any value other than 0 or 1 leaves the
     * list empty without resetting the adapter.
     */
    private void loadDateBeans(int value) {
        dateBeans.clear();
        switch (value) {
            case 0:
                List<String> years = PedometerUtils.getLogYears();
                for (int i = 0; i < years.size(); i++) {
                    String year = years.get(i);
                    // Each logged year becomes one chip spanning year + "0101" to year + "1231".
                    // The chip matching getCurYear is highlighted.
                    WbDateBean bean = new WbDateBean(year + "0101", year + "1231", year);
                    bean.setYear(Integer.parseInt(year));
                    dateBeans.add(bean);
                    if (year.equals(calendarView.getCurYear() + "")) {
                        dateAdapter.selectPosition(i);
                    }
                }
                dateRecyclerView.setAdapter(dateAdapter);

                break;
            case 1:

                // Always builds twelve month chips labelled 1 to 12, with ranges from
                // DateUtils.getMonthRange for offsets 0 to 11.
                for (int i = 0; i < 12; i++) {
                    String[] date = DateUtils.getMonthRange(calendarView.getCurMonth(), i);
                    WbDateBean bean = new WbDateBean(date[0], date[1], (i + 1) + "月");
                    dateBeans.add(bean);
                }
                // The selected calendar's b() value minus one is used both as the highlighted chip
                // and as the argument to dateRecyclerView.a.
                dateAdapter.selectPosition(calendarView.getSelectedCalendar().b() - 1);
                dateRecyclerView.setAdapter(dateAdapter);
                dateRecyclerView.a(calendarView.getSelectedCalendar().b() - 1);

                break;
        }
    }

    private void showTracks(DailyLog dailyLog) {
        // A null DailyLog still clears the list, notifies the adapter and plays the layout
        // animation, so a day without a log shows an empty list.
        trackItems.clear();
        if (dailyLog != null) {
            for (TrackLog log : dailyLog.trackLogs()) {
                trackItems.add(new TrackHistoryAdapter.HistoryEntry(log));
            }
        }
        trackAdapter.e();
        recyclerView.startLayoutAnimation();
    }

    private void initCalendarViews(View rootView) {
        monthDayText = rootView.findViewById(R.id.tv_month_day);
        yearText = rootView.findViewById(R.id.tv_year);
        lunarText = rootView.findViewById(R.id.tv_lunar);
        toolLayout = rootView.findViewById(R.id.rl_tool);
        calendarView = rootView.findViewById(R.id.calendarView);
        currentDayText = rootView.findViewById(R.id.tv_current_day);

        monthDayText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both branches call calendarView.a(selectedYear). When calendarLayout.b() is
                // true, the lunar and year labels are also hidden and the header shows only the
                // year.
                if (!calendarLayout.b()) {
                    calendarView.a(selectedYear);
                } else {
                    calendarView.a(selectedYear);
                    lunarText.setVisibility(View.GONE);
                    yearText.setVisibility(View.GONE);
                    monthDayText.setText(String.valueOf(selectedYear));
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

        // These three registrations need calendarView to be assigned first. Their callbacks read
        // fields that initDateSelector sets later.
        calendarView.setOnDateSelectedListener(this);
        calendarView.setOnYearChangeListener(this);
        calendarView.setOnMonthChangeListener(this);
        yearText.setText(String.valueOf(calendarView.getCurYear()));
        selectedYear = calendarView.getCurYear();
        monthDayText.setText(calendarView.getCurMonth() + "月" + calendarView.getCurDay() + "日");
        // The lunar label starts with a fixed text instead of a lunar date; it is replaced on the
        // first day selection.
        lunarText.setText("今日");
        currentDayText.setText(String.valueOf(calendarView.getCurDay()));
        SkinInitializer.applyCalendarSkin(calendarView);
    }

    @Override
    public void a(com.haibin.calendarview.b_2 calendar, boolean isClick) {
        lunarText.setVisibility(TextView.VISIBLE);
        yearText.setVisibility(TextView.VISIBLE);
        monthDayText.setText(calendar.b() + "月" + calendar.c() + "日");
        yearText.setText(String.valueOf(calendar.a()));
        lunarText.setText(calendar.f());
        selectedYear = calendar.a();
        DailyLog dailyLog = PedometerUtils.getDailyLog(
                calendar.a() + "" + padTwoDigits(calendar.b()) + "" + padTwoDigits(calendar.c()));
        showTracks(dailyLog);

        // Only a click-driven selection calls calendarLayout.d(); other selections leave the
        // layout as it is.
        if (isClick) {
            calendarLayout.d();
        }
    }

    @Override
    public void a(int year, int month) {
        refreshSchemeDates(year, month);

        // Can run while initCalendarViews is still inside initTrackList, before initDateSelector
        // has assigned timeRadioGroup and dateAdapter, so both are null-checked.
        if (timeRadioGroup != null) {
            timeRadioGroup.setOptionText(1, month + "月");
        }
        if (dateAdapter != null) {
            dateAdapter.selectPosition(month - 1);
            dateAdapter.e();
        }

    }

    @Override
    public void a(int year) {
        if (timeRadioGroup != null) {
            timeRadioGroup.setOptionText(0, year + "年");
        }
    }

    /**
     * Worked case: for month 3 with 31 days, dateStart is year + "03", the lower bound is year +
     * "0301" and the upper bound is year + "0331". Only DailyLog rows with steps above zero in
     * that range are read, with one TrackLog count query for each row.
     */
    protected void refreshSchemeDates(int year, int month) {
        List<String> dates = new ArrayList<>();
        int days = PedometerUtils.getDaysInMonth(year, month);
        String dateStart = year + "" + (month < 10 ? "0" + month : month);
        String dateEnd = dateStart + "" + (days < 10 ? "0" + days : days);
        int dateStartInt = Integer.parseInt(dateStart + "01");

        int dateEndInt = Integer.parseInt(dateEnd);
        List<DailyLog> logs = new Select().from(DailyLog.class)
                .where("log_date>=? and log_date<=? and steps>0", dateStartInt, dateEndInt).execute();
        Map<String, com.haibin.calendarview.b_2> map = new ArrayMap<>();
        for (DailyLog log : logs) {
            Calendar c = Calendar.getInstance();
            // The day of the month comes from parsing logDate, not from the year and month
            // arguments, which are reused for the marker.
            c.setTime(DateUtils.parseDate(log.logDate + "", "yyyymmdd"));
            int logDay = c.get(Calendar.DAY_OF_MONTH);
            int count = (int) new Select().from(TrackLog.class).where("daily_log_id=?", log.getId()).count();
            // mark days that have recorded tracks, labelled with the track count
            if (count > 0) {
                com.haibin.calendarview.b_2 schemeDate = createSchemeDate(year, month, logDay, schemeColor, count > 0 ? count + "" : "");
                map.put(schemeDate.toString(), schemeDate);
            }
        }
        // A month without qualifying logs passes an empty map.
        calendarView.setSchemeDate(map);
    }

    /**
     * Fills a new b_2 through its setters. The int overload of b receives the month and the String
     * overload receives the track-count label.
     */
    private com.haibin.calendarview.b_2 createSchemeDate(int year, int month, int day, int color,
                                                                 String label) {
        com.haibin.calendarview.b_2 calendar = new com.haibin.calendarview.b_2();
        calendar.a(year);
        calendar.b(month);
        calendar.c(day);
        calendar.d(color);
        calendar.b(label);

        return calendar;
    }

    /**
     * Pads single digits: 7 gives "07", while 12 stays "12".
     */
    private String padTwoDigits(int n) {
        return n < 10 ? "0" + n : n + "";
    }
}
