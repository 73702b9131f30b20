package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.icu.util.ChineseCalendar;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for CalendarView's CalendarView (the library is not served here): a week-day bar over
 * one month shown as a grid of 6 rows x 7 columns (weeks start on Sunday). The grid is drawn by a
 * MonthView, or by a WeekView (only the selected day's week) while the enclosing CalendarLayout is
 * shrunk, or replaced by a 12-month grid of one year after showYearSelectLayout.
 * <p>
 * The MonthView / WeekView subclasses come from the layout attributes {@code month_view} and
 * {@code week_view} (fully qualified class names with a (Context) constructor; any namespace, e.g.
 * {@code app:month_view="mobi...controls.ProgressMonthView"}) or from setMonthView / setWeekView;
 * without them the plain MonthView / WeekView draw.
 * <p>
 * Keeps the selected day, per-day scheme marks (keyed by Calendar.toString()) and a year/month
 * range; tells the listeners about a selected day, a newly shown month and a newly shown year.
 */
public class CalendarView extends LinearLayout {

    static final int ROWS = 6;

    /** Listener for a selected day; isClick is true when the user tapped the day. */
    public interface OnDateSelectedListener {
        void onDateSelected(Calendar calendar, boolean isClick);
    }

    /** Listener for the month shown (month 1-12). */
    public interface OnMonthChangeListener {
        void onMonthChange(int year, int month);
    }

    /** Listener for the year shown. */
    public interface OnYearChangeListener {
        void onYearChange(int year);
    }

    final int itemHeight;
    private final int weekBarHeight;
    private final WeekBar weekBar;
    private final YearGrid yearGrid;
    private MonthView monthView;
    private WeekView weekView;

    private int shownYear;
    private int shownMonth;
    private Calendar selected;
    private List<Calendar> monthCells;

    private int minYear = 1971;
    private int minMonth = 1;
    private int maxYear = 2100;
    private int maxMonth = 12;

    private final Map<String, Calendar> schemes = new HashMap<>();

    private OnDateSelectedListener dateSelectedListener;
    private OnMonthChangeListener monthChangeListener;
    private OnYearChangeListener yearChangeListener;
    private int notifiedMonth = -1;
    private int notifiedYear = -1;

    private boolean weekMode;
    private boolean yearMode;
    private int yearModeYear;

    // Colours given through the setters; null keeps the views' defaults.
    private Integer schemeColor, schemeTextColor, schemeLunarTextColor;
    private Integer curDayTextColor, curMonthTextColor, otherMonthTextColor,
            curMonthLunarTextColor, otherMonthLunarTextColor;

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        itemHeight = dp(56);
        weekBarHeight = dp(40);

        String monthClass = null;
        String weekClass = null;
        if (attrs != null) {
            for (int i = 0; i < attrs.getAttributeCount(); i++) {
                String name = attrs.getAttributeName(i);
                if ("month_view".equals(name)) {
                    monthClass = attrs.getAttributeValue(i);
                } else if ("week_view".equals(name)) {
                    weekClass = attrs.getAttributeValue(i);
                }
            }
        }

        java.util.Calendar now = java.util.Calendar.getInstance();
        shownYear = now.get(java.util.Calendar.YEAR);
        shownMonth = now.get(java.util.Calendar.MONTH) + 1;
        selected = makeCell(shownYear, shownMonth, now.get(java.util.Calendar.DAY_OF_MONTH));

        weekBar = new WeekBar(context);
        addView(weekBar, new LayoutParams(LayoutParams.MATCH_PARENT, weekBarHeight));
        monthView = (MonthView) createView(monthClass, MonthView.class);
        addView(monthView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        weekView = (WeekView) createView(weekClass, WeekView.class);
        addView(weekView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        yearGrid = new YearGrid(context);
        addView(yearGrid, new LayoutParams(LayoutParams.MATCH_PARENT, weekBarHeight + ROWS * itemHeight));
        updateVisibility();
    }

    private int dp(float value) {
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics()) + 0.5f);
    }

    private BaseView createView(String className, Class<? extends BaseView> base) {
        BaseView view;
        if (className == null || className.length() == 0) {
            view = base == MonthView.class ? new MonthView(getContext()) : new WeekView(getContext());
        } else {
            try {
                Class<?> cls = Class.forName(className, true, getContext().getClassLoader());
                view = instantiate(cls.asSubclass(base));
            } catch (ClassNotFoundException e) {
                throw new IllegalArgumentException("CalendarView: no class " + className, e);
            }
        }
        view.owner = this;
        applyColors(view);
        return view;
    }

    private BaseView instantiate(Class<? extends BaseView> cls) {
        try {
            return cls.getConstructor(Context.class).newInstance(getContext());
        } catch (Exception e) {
            throw new IllegalArgumentException("CalendarView: cannot create " + cls.getName(), e);
        }
    }

    /** Uses the given MonthView subclass (needs a public (Context) constructor) for the month grid. */
    public void setMonthView(Class<? extends MonthView> cls) {
        int index = indexOfChild(monthView);
        removeView(monthView);
        monthView = (MonthView) createView(cls.getName(), MonthView.class);
        addView(monthView, index, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        updateVisibility();
    }

    /** Uses the given WeekView subclass (needs a public (Context) constructor) for the week row. */
    public void setWeekView(Class<? extends WeekView> cls) {
        int index = indexOfChild(weekView);
        removeView(weekView);
        weekView = (WeekView) createView(cls.getName(), WeekView.class);
        addView(weekView, index, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        updateVisibility();
    }

    // ---- today, selection, range -------------------------------------------------------------

    public int getCurYear() {
        return java.util.Calendar.getInstance().get(java.util.Calendar.YEAR);
    }

    public int getCurMonth() {
        return java.util.Calendar.getInstance().get(java.util.Calendar.MONTH) + 1;
    }

    public int getCurDay() {
        return java.util.Calendar.getInstance().get(java.util.Calendar.DAY_OF_MONTH);
    }

    /** The selected day, with its lunar text, flags and scheme mark. */
    public Calendar getSelectedCalendar() {
        return selected;
    }

    /** Limits the months that can be shown and selected, from minYear/minMonth to maxYear/maxMonth. */
    public void setRange(int minYear, int minMonth, int maxYear, int maxMonth) {
        this.minYear = minYear;
        this.minMonth = minMonth;
        this.maxYear = maxYear;
        this.maxMonth = maxMonth;
        invalidateViews();
    }

    private boolean inRange(int year, int month) {
        int key = year * 12 + month;
        return key >= minYear * 12 + minMonth && key <= maxYear * 12 + maxMonth;
    }

    /** Shows the month of the given day and selects it (the day is clamped to the month's length). */
    public void scrollToCalendar(int year, int month, int day) {
        if (month < 1 || month > 12 || !inRange(year, month)) {
            return;
        }
        int days = new GregorianCalendar(year, month - 1, 1).getActualMaximum(java.util.Calendar.DAY_OF_MONTH);
        select(year, month, Math.max(1, Math.min(day, days)), false);
    }

    /** Shows the current month and selects today. */
    public void scrollToCurrent() {
        scrollToCalendar(getCurYear(), getCurMonth(), getCurDay());
    }

    /** Replaces the month grid by the 12 months of the given year; tapping a month shows it. */
    public void showYearSelectLayout(int year) {
        yearMode = true;
        weekMode = false;
        yearModeYear = year;
        updateVisibility();
    }

    void onCellClick(Calendar cell) {
        if (yearMode || !inRange(cell.getYear(), cell.getMonth())) {
            return;
        }
        select(cell.getYear(), cell.getMonth(), cell.getDay(), true);
    }

    private void select(int year, int month, int day, boolean isClick) {
        yearMode = false;
        if (year != shownYear || month != shownMonth) {
            shownYear = year;
            shownMonth = month;
            monthCells = null;
        }
        selected = makeCell(year, month, day);
        updateVisibility();
        if (monthChangeListener != null && notifiedMonth != year * 12 + month) {
            notifiedMonth = year * 12 + month;
            monthChangeListener.onMonthChange(year, month);
        }
        if (yearChangeListener != null && notifiedYear != year) {
            notifiedYear = year;
            yearChangeListener.onYearChange(year);
        }
        if (dateSelectedListener != null) {
            // read again: a month listener may have set new schemes, which rebuilds the bean
            dateSelectedListener.onDateSelected(selected, isClick);
        }
    }

    // ---- listeners ---------------------------------------------------------------------------

    public void setOnDateSelectedListener(OnDateSelectedListener listener) {
        dateSelectedListener = listener;
    }

    public void setOnMonthChangeListener(OnMonthChangeListener listener) {
        monthChangeListener = listener;
    }

    public void setOnYearChangeListener(OnYearChangeListener listener) {
        yearChangeListener = listener;
    }

    // ---- scheme marks ------------------------------------------------------------------------

    /** Replaces the scheme marks; keys are the days' Calendar.toString(). */
    public void setSchemeDate(Map<String, Calendar> schemeDates) {
        schemes.clear();
        if (schemeDates != null) {
            schemes.putAll(schemeDates);
        }
        schemesChanged();
    }

    /** Replaces the scheme marks by the given days. */
    public void setSchemeDate(List<Calendar> schemeDates) {
        schemes.clear();
        if (schemeDates != null) {
            for (Calendar c : schemeDates) {
                schemes.put(c.toString(), c);
            }
        }
        schemesChanged();
    }

    private void schemesChanged() {
        monthCells = null;
        selected = makeCell(selected.getYear(), selected.getMonth(), selected.getDay());
        invalidateViews();
    }

    // ---- colours -----------------------------------------------------------------------------

    /** Background and text colour of the week-day bar. */
    public void setWeekColor(int weekBackground, int weekTextColor) {
        weekBar.setBackgroundColor(weekBackground);
        weekBar.textPaint.setColor(weekTextColor);
        weekBar.invalidate();
    }

    /** Colours of scheme days: the default mark colour, the day text and the lunar text. */
    public void setSchemeColor(int schemeColor, int schemeTextColor, int schemeLunarTextColor) {
        this.schemeColor = schemeColor;
        this.schemeTextColor = schemeTextColor;
        this.schemeLunarTextColor = schemeLunarTextColor;
        applyColors(monthView);
        applyColors(weekView);
        invalidateViews();
    }

    /** Day text colours of today, the shown month and the neighbour months, and lunar text colours. */
    public void setTextColor(int curDayTextColor, int curMonthTextColor, int otherMonthTextColor,
                             int curMonthLunarTextColor, int otherMonthLunarTextColor) {
        this.curDayTextColor = curDayTextColor;
        this.curMonthTextColor = curMonthTextColor;
        this.otherMonthTextColor = otherMonthTextColor;
        this.curMonthLunarTextColor = curMonthLunarTextColor;
        this.otherMonthLunarTextColor = otherMonthLunarTextColor;
        applyColors(monthView);
        applyColors(weekView);
        invalidateViews();
        yearGrid.textPaint.setColor(curMonthTextColor);
    }

    private void applyColors(BaseView v) {
        if (v == null) {
            return;
        }
        if (schemeColor != null) {
            v.defaultSchemeColor = schemeColor;
            v.mSchemePaint.setColor(schemeColor);
        }
        setColor(v.mSchemeTextPaint, schemeTextColor);
        setColor(v.mSchemeLunarTextPaint, schemeLunarTextColor);
        setColor(v.mCurDayTextPaint, curDayTextColor);
        setColor(v.mCurMonthTextPaint, curMonthTextColor);
        setColor(v.mOtherMonthTextPaint, otherMonthTextColor);
        setColor(v.mCurMonthLunarTextPaint, curMonthLunarTextColor);
        setColor(v.mOtherMonthLunarTextPaint, otherMonthLunarTextColor);
    }

    private static void setColor(Paint paint, Integer color) {
        if (color != null) {
            paint.setColor(color);
        }
    }

    // ---- modes (CalendarLayout) --------------------------------------------------------------

    boolean isWeekMode() {
        return weekMode;
    }

    void setWeekMode(boolean weekMode) {
        this.weekMode = weekMode;
        if (weekMode) {
            yearMode = false;
        }
        updateVisibility();
    }

    private void updateVisibility() {
        weekBar.setVisibility(yearMode ? GONE : VISIBLE);
        monthView.setVisibility(!yearMode && !weekMode ? VISIBLE : GONE);
        weekView.setVisibility(!yearMode && weekMode ? VISIBLE : GONE);
        yearGrid.setVisibility(yearMode ? VISIBLE : GONE);
        invalidateViews();
    }

    private void invalidateViews() {
        monthView.invalidate();
        weekView.invalidate();
        yearGrid.invalidate();
    }

    // ---- cells -------------------------------------------------------------------------------

    /** The 42 days of the grid of the shown month, from the Sunday on or before its first day. */
    List<Calendar> monthCells() {
        if (monthCells == null) {
            GregorianCalendar day = new GregorianCalendar(shownYear, shownMonth - 1, 1);
            day.add(java.util.Calendar.DAY_OF_MONTH,
                    java.util.Calendar.SUNDAY - day.get(java.util.Calendar.DAY_OF_WEEK));
            List<Calendar> cells = new ArrayList<>(ROWS * 7);
            for (int i = 0; i < ROWS * 7; i++) {
                cells.add(makeCell(day.get(java.util.Calendar.YEAR), day.get(java.util.Calendar.MONTH) + 1,
                        day.get(java.util.Calendar.DAY_OF_MONTH)));
                day.add(java.util.Calendar.DAY_OF_MONTH, 1);
            }
            monthCells = cells;
        }
        return monthCells;
    }

    /** The 7 days (Sunday to Saturday) of the selected day's week. */
    List<Calendar> weekCells() {
        GregorianCalendar day = new GregorianCalendar(selected.getYear(), selected.getMonth() - 1, selected.getDay());
        day.add(java.util.Calendar.DAY_OF_MONTH,
                java.util.Calendar.SUNDAY - day.get(java.util.Calendar.DAY_OF_WEEK));
        List<Calendar> cells = new ArrayList<>(7);
        for (int i = 0; i < 7; i++) {
            cells.add(makeCell(day.get(java.util.Calendar.YEAR), day.get(java.util.Calendar.MONTH) + 1,
                    day.get(java.util.Calendar.DAY_OF_MONTH)));
            day.add(java.util.Calendar.DAY_OF_MONTH, 1);
        }
        return cells;
    }

    private Calendar makeCell(int year, int month, int day) {
        Calendar c = new Calendar();
        c.setYear(year);
        c.setMonth(month);
        c.setDay(day);
        c.setLunar(lunarText(year, month, day));
        c.setCurrentMonth(year == shownYear && month == shownMonth);
        java.util.Calendar now = java.util.Calendar.getInstance();
        c.setCurrentDay(year == now.get(java.util.Calendar.YEAR)
                && month == now.get(java.util.Calendar.MONTH) + 1
                && day == now.get(java.util.Calendar.DAY_OF_MONTH));
        Calendar scheme = schemes.get(c.toString());
        if (scheme != null) {
            c.setScheme(scheme.getScheme());
            c.setSchemeColor(scheme.getSchemeColor());
        }
        return c;
    }

    private static final String[] LUNAR_MONTHS = {"正月", "二月", "三月", "四月", "五月", "六月",
            "七月", "八月", "九月", "十月", "冬月", "腊月"};
    private static final String[] DIGITS = {"十", "一", "二", "三", "四", "五", "六", "七", "八", "九"};

    /**
     * Chinese lunar date text: the month name on the first day of a lunar month, else the day.
     * Uses android.icu (API 24+); older systems get an empty text.
     */
    private static String lunarText(int year, int month, int day) {
        if (android.os.Build.VERSION.SDK_INT < 24) {
            return "";
        }
        ChineseCalendar lunar = new ChineseCalendar(new GregorianCalendar(year, month - 1, day, 12, 0).getTime());
        int lunarDay = lunar.get(ChineseCalendar.DAY_OF_MONTH);
        if (lunarDay == 1) {
            boolean leap = lunar.get(ChineseCalendar.IS_LEAP_MONTH) == 1;
            return (leap ? "闰" : "") + LUNAR_MONTHS[lunar.get(ChineseCalendar.MONTH)];
        }
        if (lunarDay == 10) {
            return "初十";
        }
        if (lunarDay == 20) {
            return "二十";
        }
        if (lunarDay == 30) {
            return "三十";
        }
        String[] tens = {"初", "十", "廿", "三"};
        return tens[lunarDay / 10] + DIGITS[lunarDay % 10];
    }

    // ---- week-day bar and year grid ----------------------------------------------------------

    private static final String[] WEEK_DAYS = {"日", "一", "二", "三", "四", "五", "六"};

    private class WeekBar extends View {
        final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        WeekBar(Context context) {
            super(context);
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setColor(0xFF333333);
            textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                    context.getResources().getDisplayMetrics()));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float cellWidth = getWidth() / 7f;
            Paint.FontMetrics fm = textPaint.getFontMetrics();
            float baseLine = getHeight() / 2f - (fm.ascent + fm.descent) / 2f;
            for (int i = 0; i < 7; i++) {
                canvas.drawText(WEEK_DAYS[i], cellWidth * i + cellWidth / 2f, baseLine, textPaint);
            }
        }
    }

    private class YearGrid extends View {
        final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        final Paint shownPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        YearGrid(Context context) {
            super(context);
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setColor(0xFF333333);
            textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
                    context.getResources().getDisplayMetrics()));
            shownPaint.set(textPaint);
            shownPaint.setFakeBoldText(true);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            Paint.FontMetrics fm = textPaint.getFontMetrics();
            float center = -(fm.ascent + fm.descent) / 2f;
            canvas.drawText(yearModeYear + "年", getWidth() / 2f, weekBarHeight / 2f + center, shownPaint);
            float cellWidth = getWidth() / 3f;
            float cellHeight = (getHeight() - weekBarHeight) / 4f;
            shownPaint.setColor(monthView.mSelectedPaint.getColor());
            for (int m = 1; m <= 12; m++) {
                float cx = cellWidth * ((m - 1) % 3) + cellWidth / 2f;
                float cy = weekBarHeight + cellHeight * ((m - 1) / 3) + cellHeight / 2f + center;
                boolean shown = yearModeYear == shownYear && m == shownMonth;
                if (inRange(yearModeYear, m)) {
                    canvas.drawText(m + "月", cx, cy, shown ? shownPaint : textPaint);
                }
            }
            shownPaint.setColor(textPaint.getColor());
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP && event.getY() >= weekBarHeight) {
                int col = Math.min(2, (int) (event.getX() / (getWidth() / 3f)));
                int row = Math.min(3, (int) ((event.getY() - weekBarHeight) / ((getHeight() - weekBarHeight) / 4f)));
                scrollToCalendar(yearModeYear, row * 3 + col + 1, selected.getDay());
                performClick();
            }
            return true;
        }

        @Override
        public boolean performClick() {
            return super.performClick();
        }
    }
}
