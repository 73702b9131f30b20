/*
 * Draws each day cell of a month grid for the calendar library: a filled circle behind days that
 * carry a scheme and behind the selected day, then the day number with the lunar text below it.
 * Both circle methods read radius, which stays 0 until onPreviewHook sets it from the current cell
 * size. onDrawText picks its text paints in a fixed order: selection first, then scheme, then
 * whether the date is today or falls in the shown month.
 */
package mobi.ixvaren.app.pedometer.controls;

import android.content.Context;
import android.graphics.Canvas;

import com.haibin.calendarview.MonthView;
import com.haibin.calendarview.Calendar;

public class ColorfulMonthView extends MonthView {

    /**
     * Radius in pixels shared by the scheme circle and the selected circle; 0 until onPreviewHook
     * runs.
     */
    private int radius;

    public ColorfulMonthView(Context context) {
        super(context);
    }

    @Override
    protected void onDrawScheme(Canvas canvas, Calendar calendar, int x, int y) {
        // Centres the circle in the cell whose top-left corner is (x, y); with mItemWidth 100 and
        // mItemHeight 80 at (0, 0), the centre is (50, 40).
        canvas.drawCircle(x + mItemWidth / 2, y + mItemHeight / 2, radius, mSchemePaint);
    }

    @Override
    protected boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme) {

        canvas.drawCircle(x + mItemWidth / 2, y + mItemHeight / 2, radius, mSelectedPaint);
        return true;
    }

    @Override
    protected void onDrawText(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected) {
        int cx = x + mItemWidth / 2;
        // With mItemHeight = 80, the first line is drawn at y + mTextBaseLine - 10 and the second at y + mTextBaseLine + 8.
        int top = y - mItemHeight / 8;

        // Selection is checked before scheme, so a selected day that also has a scheme uses the
        // selected paints.
        if (isSelected) {
            canvas.drawText(String.valueOf(calendar.getDay()), cx, mTextBaseLine + top,
                    mSelectTextPaint);
            canvas.drawText(calendar.getLunar(), cx, mTextBaseLine + y + mItemHeight / 10, mSelectedLunarTextPaint);
        } else if (hasScheme) {
            // Today keeps mCurDayTextPaint even when it has a scheme; other scheme days use
            // mSchemeTextPaint inside the shown month and mOtherMonthTextPaint outside it.
            canvas.drawText(String.valueOf(calendar.getDay()), cx, mTextBaseLine + top,
                    calendar.isCurrentDay() ? mCurDayTextPaint : calendar.isCurrentMonth() ? mSchemeTextPaint : mOtherMonthTextPaint);
            canvas.drawText(calendar.getLunar(), cx, mTextBaseLine + y + mItemHeight / 10, mSchemeLunarTextPaint);
        } else {
            canvas.drawText(String.valueOf(calendar.getDay()), cx, mTextBaseLine + top,
                    calendar.isCurrentDay() ? mCurDayTextPaint : calendar.isCurrentMonth() ? mCurMonthTextPaint :
                            mOtherMonthTextPaint);
            canvas.drawText(calendar.getLunar(), cx, mTextBaseLine + y + mItemHeight / 10, mCurMonthLunarTextPaint);
        }
    }

    @Override
    protected void onPreviewHook() {
        // Integer division runs first: with mItemWidth = 100 and mItemHeight = 80, 80 / 5 = 16, and 16 * 2 gives a
        // radius of 32.
        radius = Math.min(mItemWidth, mItemHeight) / 5 * 2;
    }
}
