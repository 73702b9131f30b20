/*
 * Draws month cells where each scheme day shows a progress ring. The scheme string is read as a
 * percentage and turned into an arc from 12 o'clock in the day's scheme colour, and the rest of
 * the circle is drawn with backgroundPaint. Only the day number is drawn, at the library's text
 * base line, with no lunar line. Ring and selected-circle radius is 0 until onPreviewHook sets it
 * from the cell size.
 */
package mobi.ixvaren.app.pedometer.controls;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.DisplayMetrics;

import com.haibin.calendarview.MonthView;
import com.haibin.calendarview.Calendar;

import mobi.ixvaren.app.pedometer.R;

public class ProgressMonthView extends MonthView {
    /**
     * Shared by the progress ring and the selected circle; 0 until onPreviewHook runs.
     */
    private int radius;
    private Paint progressPaint = new Paint();
    private Paint backgroundPaint = new Paint();

    public ProgressMonthView(Context context) {
        super(context);
        progressPaint.setAntiAlias(true);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(dpToPx(context, 2.2f));
        // Starting colour only; onDrawScheme replaces it with each day's scheme colour.
        progressPaint.setColor(0xBBF54A00);

        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setStrokeWidth(dpToPx(context, 2.2f));
        backgroundPaint.setColor(0x90CFCFCF);
    }

    private static int dpToPx(Context context, float dp) {
        Resources res = context.getResources();
        DisplayMetrics metrics = res.getDisplayMetrics();
        float px = dp * metrics.density;
        // Adding 0.5 before the cast rounds to the nearest pixel: 2.2 dp at density 2.625 is
        // 5.775, which becomes 6.
        return (int) (px + 0.5f);
    }

    // Converts a percentage to a sweep angle in degrees
    private static int toSweepAngle(int totalSteps) {
        // Example: 25 gives 90 degrees and 100 gives 360. The cast truncates, so 33 gives 118.8,
        // which becomes 118.
        return (int) (((double) totalSteps) * 3.6);
    }

    @Override
    protected void onDrawScheme(Canvas canvas, Calendar calendar, int x, int y) {
        final int cx = x + mItemWidth / 2;
        final int cy = y + mItemHeight / 2;

        // getScheme() must parse as an integer, or parseInt throws NumberFormatException.
        int sweepAngle = toSweepAngle(Integer.parseInt(calendar.getScheme()));
        RectF rectF = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
        progressPaint.setColor(calendar.getSchemeColor());
        canvas.drawArc(rectF, -90f, sweepAngle, false, progressPaint);
        // The remainder starts where the progress arc ends (sweepAngle - 90) and covers 360 -
        // sweepAngle. For 25 percent, it runs from 0 degrees for 270 degrees.
        canvas.drawArc(new RectF(cx - radius, cy - radius, cx + radius, cy + radius), (sweepAngle - 90), 360 - sweepAngle, false, backgroundPaint);
    }

    @Override
    protected boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme) {
        canvas.drawCircle(x + mItemWidth / 2, y + mItemHeight / 2, radius, mSelectedPaint);
        return false;
    }

    @Override
    protected void onDrawText(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected) {

        // No upward shift as in the two-line cells, because only the day number is drawn.
        float baseLine = y + mTextBaseLine;
        int cx = x + mItemWidth / 2;

        // Reset to white on every draw, before the branches can use mSchemeTextPaint.
        mSchemeTextPaint.setColor(solid.ren.skinlibrary.loader.SkinManager.getInstance().getColor(R.color.white));
        if (isSelected) {
            canvas.drawText(String.valueOf(calendar.getDay()), cx, baseLine, mSelectTextPaint);
        } else if (hasScheme) {
            canvas.drawText(String.valueOf(calendar.getDay()), cx, baseLine, calendar.isCurrentDay() ? mCurDayTextPaint : calendar.isCurrentMonth() ? mSchemeTextPaint : mOtherMonthTextPaint);
        } else {
            canvas.drawText(String.valueOf(calendar.getDay()), cx, baseLine, calendar.isCurrentDay() ? mCurDayTextPaint : calendar.isCurrentMonth() ? mCurMonthTextPaint : mOtherMonthTextPaint);
        }
    }

    @Override
    protected void onPreviewHook() {
        // Integer division runs first: with a smaller side of 80, 80 / 11 = 7, and 7 * 4 gives a
        // radius of 28.
        radius = Math.min(mItemWidth, mItemHeight) / 11 * 4;
    }
}
