package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;

import java.util.List;

/**
 * Stand-in for CalendarView's MonthView (the library is not served here): draws the month grid of
 * its CalendarView, 6 rows of 7 days, calling the drawing hooks for every cell. Subclasses
 * override the hooks; the defaults draw a plain circle, dot and day number. A tap on a cell
 * selects that day.
 */
public class MonthView extends BaseView {

    public MonthView(Context context) {
        super(context);
    }

    /**
     * Draws the selected day's background. Returning true means the background also stands for
     * the scheme mark, so onDrawScheme is skipped for that cell.
     */
    protected boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme) {
        canvas.drawCircle(x + mItemWidth / 2f, y + mItemHeight / 2f,
                Math.min(mItemWidth, mItemHeight) * 0.4f, mSelectedPaint);
        return false;
    }

    /** Draws the mark of a day that has a scheme. */
    protected void onDrawScheme(Canvas canvas, Calendar calendar, int x, int y) {
        canvas.drawCircle(x + mItemWidth / 2f, y + mItemHeight - mItemHeight / 8f,
                mItemHeight / 16f, mSchemePaint);
    }

    /** Draws the day number and its lunar text. */
    protected void onDrawText(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected) {
        float cx = x + mItemWidth / 2f;
        float dayY = y + mTextBaseLine - mItemHeight / 8f;
        float lunarY = y + mTextBaseLine + mItemHeight / 5f;
        if (isSelected) {
            canvas.drawText(String.valueOf(calendar.getDay()), cx, dayY, mSelectTextPaint);
            canvas.drawText(calendar.getLunar(), cx, lunarY, mSelectedLunarTextPaint);
        } else {
            canvas.drawText(String.valueOf(calendar.getDay()), cx, dayY, calendar.isCurrentDay()
                    ? mCurDayTextPaint : !calendar.isCurrentMonth() ? mOtherMonthTextPaint
                    : hasScheme ? mSchemeTextPaint : mCurMonthTextPaint);
            canvas.drawText(calendar.getLunar(), cx, lunarY, !calendar.isCurrentMonth()
                    ? mOtherMonthLunarTextPaint : hasScheme ? mSchemeLunarTextPaint : mCurMonthLunarTextPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = owner == null ? 0 : owner.itemHeight * CalendarView.ROWS;
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (owner != null) {
            setItemSize(w / 7, owner.itemHeight);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (owner == null || mItemWidth <= 0) {
            return;
        }
        onPreviewHook();
        List<Calendar> cells = owner.monthCells();
        Calendar selected = owner.getSelectedCalendar();
        for (int i = 0; i < cells.size(); i++) {
            Calendar cell = cells.get(i);
            int x = (i % 7) * mItemWidth;
            int y = (i / 7) * mItemHeight;
            boolean hasScheme = cell.hasScheme();
            boolean isSelected = cell.equals(selected);
            if (hasScheme) {
                mSchemePaint.setColor(cell.getSchemeColor() != 0 ? cell.getSchemeColor() : defaultSchemeColor);
            }
            boolean selectedDrawn = isSelected && onDrawSelected(canvas, cell, x, y, hasScheme);
            if (hasScheme && !selectedDrawn) {
                onDrawScheme(canvas, cell, x, y);
            }
            onDrawText(canvas, cell, x, y, hasScheme, isSelected);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (owner == null || mItemWidth <= 0 || mItemHeight <= 0) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            int col = Math.min(6, Math.max(0, (int) (event.getX() / mItemWidth)));
            int row = Math.min(CalendarView.ROWS - 1, Math.max(0, (int) (event.getY() / mItemHeight)));
            owner.onCellClick(owner.monthCells().get(row * 7 + col));
            performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
