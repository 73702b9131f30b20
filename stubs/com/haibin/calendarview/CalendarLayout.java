package com.haibin.calendarview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * Stand-in for CalendarView's CalendarLayout (the library is not served here): a vertical
 * LinearLayout holding a CalendarView and the content below it. Expanded, the CalendarView shows
 * the whole month; shrunk, only the week of the selected day, so the content moves up.
 */
public class CalendarLayout extends LinearLayout {

    public CalendarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /** True while the whole month is shown. */
    public boolean isExpand() {
        CalendarView calendarView = findCalendarView(this);
        return calendarView == null || !calendarView.isWeekMode();
    }

    /** Shows the whole month. */
    public void expand() {
        CalendarView calendarView = findCalendarView(this);
        if (calendarView != null) {
            calendarView.setWeekMode(false);
        }
    }

    /** Shows only the week of the selected day. */
    public void shrink() {
        CalendarView calendarView = findCalendarView(this);
        if (calendarView != null) {
            calendarView.setWeekMode(true);
        }
    }

    private static CalendarView findCalendarView(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof CalendarView) {
                return (CalendarView) child;
            }
            if (child instanceof ViewGroup) {
                CalendarView found = findCalendarView((ViewGroup) child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
