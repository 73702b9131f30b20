/*
 * Draws each day cell of a calendar week row: a two-part ring whose filled share comes from the
 * day's scheme string, a filled circle for the selected day, and the day number. onPreviewHook
 * sets radius from the cell size, and onDrawScheme and onDrawSelected both read it, so until the
 * hook runs radius stays 0. Both paints are set up once in the constructor, and each scheme cell
 * then replaces the progress colour with its own scheme colour.
 */
package mobi.ixvaren.app.pedometer.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.haibin.calendarview.WeekView;
import com.haibin.calendarview.Calendar;

import mobi.ixvaren.app.pedometer.R;

/**
 * Week-row cell that draws a progress arc and a grey track arc. Both have the same radius and are
 * centred at (x + mItemWidth / 2, mItemHeight / 2), so together they form one circle.
 */
public class ProgressWeekView extends WeekView {
    /**
     * Set in onPreviewHook and shared by the progress arc, the track arc and the selected circle,
     * so all three sit on the same circle.
     */
    private int radius;
    private Paint progressPaint = new Paint();
    private Paint trackPaint = new Paint();

    public ProgressWeekView(Context context) {
        super(context);
        progressPaint.setAntiAlias(true);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(dpToPx(context, 2.2f));
        // Starting colour only; onDrawScheme overwrites it with the calendar's scheme colour
        // before each ring is drawn.
        progressPaint.setColor(0xbbf54a00);

        trackPaint.setAntiAlias(true);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(dpToPx(context, 2.2f));
        trackPaint.setColor(0x90cfcfcf);
    }

    private static int stepToAngle(int value) {
        // Treats value as a percentage of a full turn: 25 gives 90 degrees, and the cast
        // truncates, so 33 gives 118 (from 118.8).
        return (int) (value * 3.6);
    }

    private static int dpToPx(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds positive values to the nearest pixel: 2.2 dp at
        // density 3 is 6.6, plus 0.5 is 7.1, which becomes 7.
        return (int) (dpValue * scale + 0.5f);
    }

    @Override
    protected void onDrawScheme(Canvas canvas, Calendar calendar, int x) {

        int cx = x + mItemWidth / 2;
        int cy = mItemHeight / 2;
        // parseInt throws NumberFormatException unless getScheme() holds a plain decimal integer.
        int progress = Integer.parseInt(calendar.getScheme());
        int sweepAngle = stepToAngle(progress);
        progressPaint.setColor(calendar.getSchemeColor());

        RectF oval = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
        // A start angle of -90 puts the arc's start at 12 o'clock, and a positive sweep runs
        // clockwise.
        canvas.drawArc(oval, -90, sweepAngle, false, progressPaint);

        RectF oval2 = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
        // The track starts where the progress arc ends and covers the remaining degrees, so the
        // two together close the circle: progress 25 gives a 90 degree arc, then a track from 0
        // that sweeps 270.
        canvas.drawArc(oval2, sweepAngle - 90, 360 - sweepAngle, false, trackPaint);
    }


    @Override
    protected boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, boolean hasScheme) {
        int cx = x + mItemWidth / 2;
        int cy = mItemHeight / 2;

        // Uses the same radius and centre as the ring, so the selected fill covers the ring's
        // area.
        canvas.drawCircle(cx, cy, radius, this.mSelectedPaint);
        return false;
    }

    @Override
    protected void onDrawText(Canvas canvas, Calendar calendar, int x, boolean hasScheme, boolean isSelected) {
        // The scheme text colour is read from the current skin on every draw, so a skin change
        // shows on the next redraw.
        mSchemeTextPaint.setColor(solid.ren.skinlibrary.loader.SkinManager.getInstance().getColor(R.color.content_text_color));
        float top = mTextBaseLine;
        int cx = x + mItemWidth / 2;
        if (isSelected) {
            canvas.drawText(String.valueOf(calendar.getDay()), cx, top, mSelectTextPaint);
        } else if (hasScheme) {
            // Order of choice is selected first, then today, then days of the shown month, then
            // days of other months.
            canvas.drawText(String.valueOf(calendar.getDay()), cx, top, calendar.isCurrentDay()
                    ? mCurDayTextPaint : calendar.isCurrentMonth() ? mSchemeTextPaint : mOtherMonthTextPaint);
        } else {
            canvas.drawText(String.valueOf(calendar.getDay()), cx, top,
                    calendar.isCurrentDay() ? mCurDayTextPaint : calendar.isCurrentMonth() ? mCurMonthTextPaint : mOtherMonthTextPaint);
        }
    }

    @Override
    protected void onPreviewHook() {
        // Integer division runs before the multiply: a smaller side of 110 gives 110 / 11 = 10,
        // times 4 = 40, while 100 gives 9 * 4 = 36, not 36.36.
        radius = Math.min(mItemWidth, mItemHeight) / 11 * 4;
    }
}
