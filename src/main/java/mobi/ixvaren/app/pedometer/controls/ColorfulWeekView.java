/*
 * Draws each day of a single calendar week row, with the same scheme and selected circles and the
 * same two lines of day number and lunar text as the colorful month cells. Every cell lies in one
 * row, so only x is passed in, and vertical positions are measured from the top of the view.
 * radius is 0 until onPreviewHook sets it from the cell size. Both circle methods depend on that
 * value.
 */
package mobi.ixvaren.app.pedometer.controls;

import android.content.Context;
import android.graphics.Canvas;

import com.haibin.calendarview.WeekView;
import com.haibin.calendarview.Calendar;

public class ColorfulWeekView extends WeekView {

    /**
     * Radius shared by the scheme and selected circles; 0 until onPreviewHook runs.
     */
    private int radius;

    public ColorfulWeekView(Context context) {
        super(context);
    }

    @Override
    protected void onDrawScheme(Canvas canvas, Calendar calendar, int x) {
        final int cx = x + mItemWidth / 2;
        // No y offset because the row starts at the top of the view; with mItemHeight 80 the
        // centre sits 40 pixels down.
        final int cy = mItemHeight / 2;
        canvas.drawCircle(cx, cy, radius, mSchemePaint);
    }

    @Override
    protected boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, boolean hasScheme) {
        final int cx = x + mItemWidth / 2;
        final int cy = mItemHeight / 2;
        canvas.drawCircle(cx, cy, radius, mSelectedPaint);
        return true;
    }

    @Override
    protected void onDrawText(Canvas canvas, Calendar calendar, int x, boolean hasScheme, boolean isSelected) {
        int cx = x + mItemWidth / 2;
        // With mItemHeight = 80, the first line sits at mTextBaseLine - 10 and the second at mTextBaseLine + 8.
        int top = -mItemHeight / 8;

        // Selection is checked before scheme, so the selected paints win for a selected scheme
        // day.
        if (isSelected) {
            canvas.drawText(String.valueOf(calendar.getDay()), cx, mTextBaseLine + top,
                    mSelectTextPaint);
            canvas.drawText(calendar.getLunar(), cx, mTextBaseLine + mItemHeight / 10, mSelectedLunarTextPaint);
        } else if (hasScheme) {
            canvas.drawText(String.valueOf(calendar.getDay()), cx, mTextBaseLine + top,
                    calendar.isCurrentDay() ? mCurDayTextPaint : calendar.isCurrentMonth() ? mSchemeTextPaint : mSchemeTextPaint);
            canvas.drawText(calendar.getLunar(), cx, mTextBaseLine + mItemHeight / 10, mSchemeLunarTextPaint);
        } else {
            canvas.drawText(String.valueOf(calendar.getDay()), cx, mTextBaseLine + top,
                    calendar.isCurrentDay() ? mCurDayTextPaint : calendar.isCurrentMonth() ? mCurMonthTextPaint :
                            mCurMonthTextPaint);
            canvas.drawText(calendar.getLunar(), cx, mTextBaseLine + mItemHeight / 10, mCurMonthLunarTextPaint);
        }
    }

    @Override
    protected void onPreviewHook() {
        // With mItemWidth = 100 and mItemHeight = 80: 80 / 5 = 16, and 16 * 2 gives a radius of 32.
        radius = Math.min(mItemWidth, mItemHeight) / 5 * 2;
    }
}
