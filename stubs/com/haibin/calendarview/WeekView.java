package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;

import java.util.List;

/**
 * Stand-in for CalendarView's WeekView (the library is not served here): draws the one week row
 * (7 days) of its CalendarView that holds the selected day, shown while the CalendarLayout is
 * shrunk. Calls the drawing hooks for every cell (cells start at y = 0); the defaults draw a plain
 * circle, dot and day number. A tap on a cell selects that day.
 */
public class WeekView extends BaseView {

    public WeekView(Context context) {
        super(context);
    }

    /**
     * Draws the selected day's background. Returning true means the background also stands for
     * the scheme mark, so onDrawScheme is skipped for that cell.
     */
    protected boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, boolean hasScheme) {
        canvas.drawCircle(x + mItemWidth / 2f, mItemHeight / 2f,
                Math.min(mItemWidth, mItemHeight) * 0.4f, mSelectedPaint);
        return false;
    }

    /** Draws the mark of a day that has a scheme. */
    protected void onDrawScheme(Canvas canvas, Calendar calendar, int x) {
        canvas.drawCircle(x + mItemWidth / 2f, mItemHeight - mItemHeight / 8f,
                mItemHeight / 16f, mSchemePaint);
    }

    /** Draws the day number and its lunar text. */
    protected void onDrawText(Canvas canvas, Calendar calendar, int x, boolean hasScheme, boolean isSelected) {
        float cx = x + mItemWidth / 2f;
        float dayY = mTextBaseLine - mItemHeight / 8f;
        float lunarY = mTextBaseLine + mItemHeight / 5f;
        if (isSelected) {
            canvas.drawText(String.valueOf(calendar.getDay()), cx, dayY, mSelectTextPaint);
            canvas.drawText(calendar.getLunar(), cx, lunarY, mSelectedLunarTextPaint);
        } else {
            canvas.drawText(String.valueOf(calendar.getDay()), cx, dayY, calendar.isCurrentDay()
                    ? mCurDayTextPaint : hasScheme ? mSchemeTextPaint : mCurMonthTextPaint);
            canvas.drawText(calendar.getLunar(), cx, lunarY,
                    hasScheme ? mSchemeLunarTextPaint : mCurMonthLunarTextPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, owner == null ? 0 : owner.itemHeight);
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
        List<Calendar> cells = owner.weekCells();
        Calendar selected = owner.getSelectedCalendar();
        for (int i = 0; i < cells.size(); i++) {
            Calendar cell = cells.get(i);
            int x = i * mItemWidth;
            boolean hasScheme = cell.hasScheme();
            boolean isSelected = cell.equals(selected);
            if (hasScheme) {
                mSchemePaint.setColor(cell.getSchemeColor() != 0 ? cell.getSchemeColor() : defaultSchemeColor);
            }
            boolean selectedDrawn = isSelected && onDrawSelected(canvas, cell, x, hasScheme);
            if (hasScheme && !selectedDrawn) {
                onDrawScheme(canvas, cell, x);
            }
            onDrawText(canvas, cell, x, hasScheme, isSelected);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (owner == null || mItemWidth <= 0) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            int col = Math.min(6, Math.max(0, (int) (event.getX() / mItemWidth)));
            owner.onCellClick(owner.weekCells().get(col));
            performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
