/*
 * Draws a single calendar week row whose scheme days carry a badge in the upper-right corner of
 * the cell. The badge is a filled circle in the skin's purple_font colour, with the scheme string
 * drawn over it in the icon typeface and the scheme colour. The selected day gets a centred circle
 * sized in onPreviewHook, and every day shows its number above its lunar text. The row starts at
 * the top of the view, so every vertical position is measured from 0 rather than from a cell y.
 * Badge inset, size and text baseline are fixed in the constructor.
 */
package mobi.ixvaren.app.pedometer.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.haibin.calendarview.WeekView;
import com.haibin.calendarview.Calendar;

import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.utils.AppUtils;
import mobi.ixvaren.app.pedometer.utils.PedoUtils;

public class CustomWeekView extends WeekView {

    /**
     * Used only for its font metrics, which set textBaseline in the constructor.
     */
    private Paint textPaint = new Paint();
    private Paint circlePaint = new Paint();
    /**
     * Badge text paint; its colour and typeface are replaced on every scheme draw.
     */
    private Paint infoPaint = new Paint();
    private int radius;
    /**
     * Field initialisers run after super(context) returns, so getContext() works here. The value
     * is a 3 dp inset, or 9 px at density 3.
     */
    private int spacing = AppUtils.dpToPx(getContext(), 3.0F);
    /**
     * Badge radius: 7 dp, or 21 px at density 3.
     */
    private int circleRadius;
    private float textBaseline;

    public CustomWeekView(Context context) {
        super(context);
        textPaint.setAntiAlias(true);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setFakeBoldText(true);
        textPaint.setColor(solid.ren.skinlibrary.loader.SkinManager.getInstance().getColor(R.color.colorPrimary));

        infoPaint.setTextSize(AppUtils.dpToPx(context, 8.0F));
        infoPaint.setColor(solid.ren.skinlibrary.loader.SkinManager.getInstance().getColor(R.color.white));
        infoPaint.setAntiAlias(true);
        infoPaint.setFakeBoldText(true);

        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        circleRadius = AppUtils.dpToPx(getContext(), 7.0F);
        // The baseline is the badge centre (circleRadius), plus half the line height (bottom -
        // top), minus descent, plus 1 dp. With circleRadius 21, descent 4, bottom 5, top -16 and 1
        // dp = 3 px, it lands 30.5 px below the inset.
        textBaseline = circleRadius - fontMetrics.descent + (fontMetrics.bottom - fontMetrics.top) / 2 + AppUtils.dpToPx(getContext(), 1.0F);
    }

    /**
     * Empty because scheme days are shown by the badge drawn in onDrawText.
     */
    @Override
    protected void onDrawScheme(Canvas canvas, Calendar calendar, int x) {

    }

    @Override
    protected boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, boolean hasScheme) {

        // Centred half the item height from the top of the row; radius is 0 until onPreviewHook
        // runs.
        canvas.drawCircle(x + mItemWidth / 2, mItemHeight / 2, radius, mSelectedPaint);
        return true;
    }

    @Override
    protected void onDrawText(Canvas canvas, Calendar calendar, int x, boolean hasScheme, boolean isSelected) {
        int cx = x + mItemWidth / 2;
        int top = -mItemHeight / 8;
        // Set on every draw, before the scheme branch can use mSchemeTextPaint.
        mSchemeTextPaint.setColor(solid.ren.skinlibrary.loader.SkinManager.getInstance().getColor(R.color.white));
        if (hasScheme) {
            circlePaint.setColor(solid.ren.skinlibrary.loader.SkinManager.getInstance().getColor(R.color.purple_font));
            // There is no y in the week variant: with mItemWidth = 100, spacing 9 and circleRadius 21, the
            // centre is at (x + 81, 30).
            canvas.drawCircle(x + mItemWidth - spacing - circleRadius / 2, spacing + circleRadius, circleRadius, circlePaint);

            // The shared infoPaint takes each day's own scheme colour just before that day's badge
            // text is drawn.
            infoPaint.setColor(calendar.getSchemeColor());
            infoPaint.setTypeface(PedoUtils.getIconTypeface());
            // With mItemWidth 100, spacing 9 and circleRadius 21, the text starts at x + 75
            // (spacing / 2 truncates to 4) on a baseline 9 + textBaseline from the top.
            canvas.drawText(calendar.getScheme(), x + mItemWidth - spacing / 2 - circleRadius, spacing + textBaseline, infoPaint);
        }

        // Selection is checked before scheme, so selected days always use the selected paints.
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
        // With mItemWidth = 100 and mItemHeight = 80, the radius is 80 / 5 * 2 = 32.
        radius = Math.min(mItemWidth, mItemHeight) / 5 * 2;
    }
}
