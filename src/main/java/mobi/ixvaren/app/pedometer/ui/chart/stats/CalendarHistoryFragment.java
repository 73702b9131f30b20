/*
 * Shows a calendar of step-log days with a horizontal year/month bar above a list of the GPS
 * tracks recorded on the selected day. onCreateView builds the track list (which also binds the
 * calendar), then the date bar, and only then sets the calendar range and scrolls to today. After
 * that, calendar callbacks drive everything: a date selection queries that day's DailyLog and
 * refills the track list, and a month change reloads the per-day track-count markers. logItems and
 * dateItems are the same list objects held by TrackAdapter and DateAdapter, so they are cleared
 * and refilled in place rather than replaced.
 */
package mobi.ixvaren.app.pedometer.ui.chart.stats;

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
import java.util.List;
import java.util.Map;

import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.beans.WbDateBean;
import mobi.ixvaren.app.pedometer.controls.WbRadioGroup;
import mobi.ixvaren.app.pedometer.skin.SkinSetup;
import mobi.ixvaren.app.pedometer.sqlite.DailyLog;
import mobi.ixvaren.app.pedometer.sqlite.TrackLog;
import mobi.ixvaren.app.pedometer.ui.GpsHistoryActivity;
import mobi.ixvaren.app.pedometer.ui.adapters.DateAdapter;
import mobi.ixvaren.app.pedometer.ui.adapters.TrackAdapter;
import mobi.ixvaren.app.pedometer.ui.backpress.BaseFragment;
import mobi.ixvaren.app.pedometer.ui.listeners.ScaleClickListener;
import mobi.ixvaren.app.pedometer.utils.DateUtils;
import mobi.ixvaren.app.pedometer.utils.PedoUtils;

public class CalendarHistoryFragment extends BaseFragment implements CalendarView.OnDateSelectedListener, CalendarView.OnYearChangeListener, CalendarView.OnMonthChangeListener {
    private CalendarView calendarView;
    private CalendarLayout calendarLayout;
    /**
     * Year of the most recently selected date; the header tap opens the year picker at this year.
     */
    private int curYear;
    TextView dateText;
    TextView yearText;
    TextView todayText;
    TextView dayText;
    private Date today;
    /**
     * Backing list shared with DateAdapter, rebuilt by fillDateItems; a position in it is the
     * index used by the date-bar click handler.
     */
    private List<WbDateBean> dateItems = new ArrayList<>();
    private DateAdapter dateAdapter;
    private WbRadioGroup modeGroup;
    private RecyclerView dateRecycler;

    private View rootView;
    private TrackAdapter logAdapter;
    private TextView deleteToggle;
    private XRecyclerView recyclerView;
    private LinearLayoutManager logLayoutManager;
    /**
     * Backing list shared with TrackAdapter; showLogs refills it, and the delete handler checks
     * whether it is empty after deleteSelected to hide the toggle.
     */
    private List<TrackAdapter.TrackItem> logItems = new ArrayList<TrackAdapter.TrackItem>();
    private int themeColor;


    /**
     * Builds one day marker for the calendar; loadSchemes passes the day's track count as the
     * text, so a day with 3 tracks shows "3" in themeColor.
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

    private void initCalendar(View view) {
        dateText = (TextView) view.findViewById(R.id.tv_text_month);
        yearText = (TextView) view.findViewById(R.id.tv_text_year);
        todayText = (TextView) view.findViewById(R.id.tv_text_week);
        RelativeLayout lunarPanel = (RelativeLayout) view.findViewById(R.id.line_lunar_panel);
        calendarView = (CalendarView) view.findViewById(R.id.calendarView);
        dayText = (TextView) view.findViewById(R.id.tv_day);
        // Tapping the month/day header opens the year picker at curYear.
        dateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both branches make the same calendarView call. Only when calendarLayout.isExpand() is
                // true does the header collapse to just the year.
                if (!calendarLayout.isExpand()) {
                    calendarView.showYearSelectLayout(curYear);
                } else {
                    calendarView.showYearSelectLayout(curYear);
                    todayText.setVisibility(View.GONE);
                    yearText.setVisibility(View.GONE);
                    dateText.setText(String.valueOf(curYear));
                }
            }
        });
        view.findViewById(R.id.fl_current).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calendarView.scrollToCurrent();
            }
        });
        // Assigned after the header listener is created but before any tap can run it, so the
        // listener always sees a bound layout.
        calendarLayout = (CalendarLayout) view.findViewById(R.id.calendarLayout);
        calendarView.setOnDateSelectedListener(this);
        calendarView.setOnYearChangeListener(this);
        calendarView.setOnMonthChangeListener(this);
        // Header starts at today's values as reported by the calendar, labelled "今日" until a date
        // is selected.
        yearText.setText(String.valueOf(calendarView.getCurYear()));
        curYear = calendarView.getCurYear();
        dateText.setText(calendarView.getCurMonth() + "月" + calendarView.getCurDay() + "日");
        todayText.setText("今日");
        dayText.setText(String.valueOf(calendarView.getCurDay()));
        SkinSetup.applyCalendarColors(calendarView);
    }

    /**
     * Wires the mode switch (0 = years, 1 = months) to fillDateItems and binds the horizontal bar
     * to dateItems.
     */
    private void initDateBar(View view) {
        modeGroup = (WbRadioGroup) view.findViewById(R.id.spn_date_mode);
        modeGroup.setOnRadioChangeListener(new WbRadioGroup.OnRadioChangeListener() {
            @Override
            public void onRadioChanged(int value) {
                fillDateItems(value);
            }
        });
        dateRecycler = (RecyclerView) view.findViewById(R.id.recycler_date);
        dateAdapter = new DateAdapter(getContext(), dateItems);
        LinearLayoutManager dateLayoutManager = new LinearLayoutManager(getContext());
        dateLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        dateRecycler.setLayoutManager(dateLayoutManager);
        dateRecycler.setAdapter(dateAdapter);

        dateAdapter.setOnItemClickListener(new DateAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Skips taps on positions beyond the current list, which fillDateItems may have
                // just rebuilt.
                if (position < CalendarHistoryFragment.this.dateItems.size()) {
                    WbDateBean dateItem = CalendarHistoryFragment.this.dateItems.get(position);
                    // Year mode keeps the selected month and day and only changes the year; month
                    // mode keeps year and day and turns the position into a month, so position 2
                    // jumps to month 3.
                    if (modeGroup.getValue() == 0) {
                        calendarView.scrollToCalendar(dateItem.getYear(), calendarView.getSelectedCalendar().getMonth(), calendarView.getSelectedCalendar().getDay());
                    } else {
                        calendarView.scrollToCalendar(calendarView.getSelectedCalendar().getYear(), position + 1,
                                calendarView.getSelectedCalendar().getDay());
                    }
                    dateAdapter.setSelectedPosition(position);
                    dateAdapter.notifyDataSetChanged();
                    // Expands the calendar so the chosen month is fully visible.
                    calendarLayout.expand();
                }
            }
        });

    }


    /**
     * Sets up the track list, its click and check handlers, and the delete toggle; it also binds
     * the calendar, so it must run before initDateBar and before onCreateView touches
     * calendarView.
     */
    private void initLogList() {
        recyclerView = (XRecyclerView)rootView.findViewById(R.id.recycler_logs);
        logLayoutManager = new LinearLayoutManager(getActivity());
        logLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(logLayoutManager);
        recyclerView.setHasFixedSize(true);
        logAdapter = new TrackAdapter(getContext(), logItems);
        recyclerView.setAdapter(logAdapter);
        recyclerView.setLoadingMoreEnabled(true);
        recyclerView.setLoadingMoreProgressStyle(2);
        logAdapter.setOnItemClickListener(new TrackAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // logDate is the numeric yyyyMMdd key, so the extra carries it as text along with
                // the tapped track's id.
                DailyLog dailyLog = logItems.get(position).getTrackLog().dailyLog;
                Intent intent = new Intent();
                intent.setClass(getActivity(), GpsHistoryActivity.class);
                intent.putExtra("log_date", dailyLog.logDate + "");
                intent.putExtra("track_id", logItems.get(position).getTrackLog().getId());
                getActivity().startActivity(intent);
            }
        });
        logAdapter.setOnItemCheckListener(new TrackAdapter.OnItemCheckListener() {
            @Override
            public void onItemCheckChanged(int position, boolean isChecked) {
                // While checking items, the label reflects whether anything is currently selected.
                deleteToggle.setText(getResources().getString(R.string.icon_delete)
                        + (logAdapter.getSelectedCount() > 0 ? " 选择删除" : " 取消删除"));
            }
        });
        // 设置禁用下拉刷新
        recyclerView.setPullRefreshEnabled(false);
        // Calendar views are bound here, before deleteToggle is created and before the range is
        // set in onCreateView.
        initCalendar(rootView);

        deleteToggle = (TextView) rootView.findViewById(R.id.iv_delete_toggle);
        deleteToggle.setTypeface(PedoUtils.getIconTypeface());
        deleteToggle.setText(getResources().getString(R.string.icon_delete) + " 选择删除");
        deleteToggle.setOnClickListener(new ScaleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In edit mode a tap commits the deletion of the checked tracks and leaves edit
                // mode; markers for the selected month are then reloaded so day counts match the
                // remaining tracks. Outside edit mode a tap only enables checking.
                if (logAdapter.isEditMode()) {
                    logAdapter.setEditMode(false);
                    logAdapter.deleteSelected();
                    if (logItems.isEmpty()) {
                        deleteToggle.setVisibility(View.GONE);
                    }

                    // update the scheme
                    loadSchemes(calendarView.getSelectedCalendar().getYear(), calendarView.getSelectedCalendar().getMonth());
                } else {
                    logAdapter.setEditMode(true);
                    logAdapter.notifyDataSetChanged();
                }
                // Label is rebuilt from the mode just set: a cancel text with the edit icon in
                // edit mode, the delete icon with "选择删除" otherwise.
                deleteToggle.setText((logAdapter.isEditMode() ? "取消删除 " : getResources().getString(R.string.icon_delete))
                        + (logAdapter.isEditMode() ? getResources().getString(R.string.icon_edit) : " 选择删除"));
            }
        }));
    }

    /**
     * Resets the list, any checked items and the toggle label on every date change; a null
     * dailyLog (no record for that day) leaves the list empty.
     */
    private void showLogs(DailyLog dailyLog) {
        logItems.clear();
        logAdapter.clearSelection();
        deleteToggle.setText(getResources().getString(R.string.icon_delete) + " 选择删除");
        if (dailyLog != null) {
            for (TrackLog gpsTrack : dailyLog.trackLogs()) {
                logItems.add(new TrackAdapter.TrackItem(gpsTrack));
            }
            deleteToggle.setVisibility(logItems.isEmpty() ? View.GONE : View.VISIBLE);
        }
        logAdapter.notifyDataSetChanged();
        recyclerView.startLayoutAnimation();
    }

    /**
     * Mode 0 makes one item per logged year spanning yyyy0101 to yyyy1231 and highlights today's
     * year; mode 1 makes twelve items labelled 1月 to 12月, where position i stands for month i + 1.
     * Re-setting the adapter forces the bar to rebind the rebuilt list.
     */
    private void fillDateItems(int mode) {
        dateItems.clear();
        if (mode == 0) {
            List<String> years = PedoUtils.getLoggedYears();
            for (int i = 0; i < years.size(); i++) {
                String year = years.get(i);
                WbDateBean dateItem = new WbDateBean(year+"0101", year+"1231", year);
                dateItem.setYear(Integer.parseInt(year));
                dateItems.add(dateItem);
                // Years are compared as strings against the calendar's current year.
                if (year.equals("" + calendarView.getCurYear())) {
                    dateAdapter.setSelectedPosition(i);
                }
            }
            dateRecycler.setAdapter(dateAdapter);
        } else if (mode == 1) {
            for (int i = 0; i < 12; i++) {
                String[] se = DateUtils.getMonthRange(calendarView.getCurMonth(), i);
                WbDateBean dateItem = new WbDateBean(se[0], se[1], (i + 1) + "月");
                dateItems.add(dateItem);
            }
            // Months are 1-based and positions 0-based, so month 7 highlights position 6.
            dateAdapter.setSelectedPosition(calendarView.getSelectedCalendar().getMonth() - 1);
            dateRecycler.setAdapter(dateAdapter);
            dateRecycler.scrollToPosition(calendarView.getSelectedCalendar().getMonth() - 1);
        }
    }

    /// end date bar

    /**
     * 日历改变
     *
     * @param calendar  calendar
     * @param isClick   点击触发
     */
    @Override
    public void onDateSelected(com.haibin.calendarview.Calendar calendar, boolean isClick) {
        // Restores the year and lunar views that the header tap hides while the year picker is
        // open.
        todayText.setVisibility(View.VISIBLE);
        yearText.setVisibility(View.VISIBLE);
        dateText.setText(calendar.getMonth() +
                "月" + calendar.getDay() + "日");
        yearText.setText(String.valueOf(calendar.getYear()));
        todayText.setText(calendar.getLunar());
        curYear = calendar.getYear();
        // The query key is yyyyMMdd, so month 3, day 7 of year Y becomes "Y0307".
        DailyLog dailyLog = PedoUtils.queryDailyLog(calendar.getYear()
                + padZero(calendar.getMonth())
                + padZero(calendar.getDay()));
        showLogs(dailyLog);

        // Only a user tap collapses the calendar; dates selected by scrolling leave the layout as
        // it is.
        if (isClick) {

            calendarLayout.shrink();
        }


    }

    /**
     * Pads any single-digit value, day as well as month: 3 gives "03", 12 stays "12".
     */
    private String padZero(int month) {
        return month < 10 ? "0" + month : month + "";
    }

    /**
     * 月份改变
     *
     * @param year  year
     * @param month month
     */
    @Override
    public void onMonthChange(int year, int month) {
        // Markers are reloaded for every displayed month, and the month tab label follows it.
        loadSchemes(year, month);
        if (modeGroup != null) {
            modeGroup.setItemText(1, month + "月");
        }
        // Only in month mode is the bar highlight moved to the new month's position.
        if (null != dateAdapter && modeGroup.getValue() == 1) {
            dateAdapter.setSelectedPosition(month - 1);
            dateAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onYearChange(int year) {
        // Keeps the year tab label in step with the displayed year.
        if (modeGroup != null) {
            modeGroup.setItemText(0, year + "年");
        }
    }


    /**
     * Order matters: the track list and calendar are bound first, then the date bar, then the
     * marker colour, range and initial scroll.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.layout_calendar_history, container, false);

        today = DateUtils.now();

        initLogList();
        initDateBar(rootView);

        // This is read before calendarView.scrollToCurrent(), and loadSchemes uses themeColor for every marker.
        themeColor = solid.ren.skinlibrary.loader.SkinManager.getInstance().getColor(R.color.colorAccent);

        // The first and last entries of the logged-year list bound the range from January of the
        // first to December of the last; with no logged years no range is set.
        List<String> years = PedoUtils.getLoggedYears();
        if (years.size() > 0) {
            int startYear  = Integer.parseInt(years.get(0));
            int endYear  = Integer.parseInt(years.get(years.size() - 1));

            calendarView.setRange(startYear, 1, endYear, 12);
        }
        calendarView.scrollToCurrent();

        // The bar starts in month mode.
        modeGroup.setValue(1);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Clears the handlers that capture this fragment so the adapters and views stop referring
        // to it once its view is gone.
        logAdapter.setOnItemClickListener(null);
        logAdapter.setOnItemCheckListener(null);
        deleteToggle.setOnClickListener(null);
        dateAdapter.setOnItemClickListener(null);
        super.onDestroyView();
    }

    /**
     * Marks each day of the given month that has steps and at least one track, labelled with its
     * track count.
     */
    protected void loadSchemes(int year, int month) {
        // 确定当前设置的年份和月份
        List<com.haibin.calendarview.Calendar> calendarSchemes = new ArrayList<>();
        // Month 2 in a 28-day year gives start prefix + "01" and end prefix + "28", compared as
        // integers against log_date.
        int monthDays = PedoUtils.getDaysInMonth(year, month);

        String prefix = year + "" + (month < 10 ? "0"+month : month);
        String start = prefix + (1 < 10 ? "0" + 1 : 1);
        String end = prefix + (monthDays < 10 ? "0" + monthDays : monthDays);
        List<DailyLog> dailyLogs = new Select()
                .from(DailyLog.class)
                .where("log_date>=? and log_date<=? and steps>0", new Object[]{Integer.parseInt(start), Integer.parseInt(end)})
                .execute();
        Map<String, com.haibin.calendarview.Calendar> calendarSchemeMap = new ArrayMap<>();

        for (DailyLog dailyLog: dailyLogs) {
            Calendar calendar = Calendar.getInstance();
            // logDate is parsed back as yyyyMMdd only to extract the day of month; year and month
            // come from the arguments.
            calendar.setTime(DateUtils.parseDate(""+dailyLog.logDate, "yyyyMMdd"));
            // 指定年、月了，只需要天数即可
            int dayOfMonth = calendar.get(Calendar.DATE);

            // One count query per logged day with steps.
            int tracks = new Select()
                    .from(TrackLog.class)
                    .where("daily_log_id=?", dailyLog.getId())
                    .count();

            // Days with steps but no tracks get no marker.
            if (tracks > 0) {
                com.haibin.calendarview.Calendar scheme = createScheme(year, month, dayOfMonth,
                        themeColor, tracks > 0 ? ""+ tracks : "");
                // Markers are keyed by the calendar's string form before being handed to the view.
                calendarSchemeMap.put(scheme.toString(), scheme);
            }

        }
        calendarView.setSchemeDate(calendarSchemeMap);
    }
}
