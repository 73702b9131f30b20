/*
 * Draws month cells that mark scheme days with a small badge in the cell's upper-right corner. The
 * badge is a filled circle in the skin's purple_font colour, with the scheme string drawn over it
 * in the icon typeface and the day's scheme colour. The selected day gets a centred circle whose
 * radius onPreviewHook computes from the cell size. Every day gets its number with the lunar text
 * below. Badge inset, size and text baseline are fixed in the constructor from dp values and font
 * metrics. Skin colours are fetched at construction and again on each draw.
 */
package mobi.ixvaren.app.pedometer.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.haibin.calendarview.MonthView;
import com.haibin.calendarview.Calendar;

import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.utils.AppUtils;
import mobi.ixvaren.app.pedometer.utils.PedoUtils;

public class CustomMonthView extends MonthView {

    /**
     * Supplies the font metrics that the constructor uses to work out textBaseline.
     */
    private Paint textPaint = new Paint();
    /**
     * Paint for the badge text; its colour and typeface are set again on every scheme draw.
     */
    private Paint infoPaint = new Paint();
    private Paint circlePaint = new Paint();
    private int radius;
    /**
     * Field initialisers run after super(context) returns, so getContext() is already available
     * here. This is the badge inset from the cell's top and right edges: 3 dp, or 9 px at density
     * 3.
     */
    private int spacing = AppUtils.dpToPx(getContext(), 3.0F);
    /**
     * Badge circle radius: 7 dp, or 21 px at density 3.
     */
    private int circleRadius;
    /**
     * Distance from the badge's top inset down to the baseline of the badge text.
     */
    private float textBaseline;

    public CustomMonthView(Context context) {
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
        // circleRadius moves the baseline to the badge centre, half the line height (bottom - top)
        // moves it down, descent lifts it back, and 1 dp is added. With circleRadius 21, descent
        // 4, bottom 5, top -16 and 1 dp = 3 px: 21 - 4 + 10.5 + 3 = 30.5.
        textBaseline = circleRadius - fontMetrics.descent + (fontMetrics.bottom - fontMetrics.top) / 2 + AppUtils.dpToPx(getContext(), 1.0F);
    }

    /**
     * Left empty because scheme days are marked by the badge that onDrawText draws.
     */
    @Override
    protected void onDrawScheme(Canvas canvas, Calendar calendar, int x, int y) {
    }

    @Override
    protected boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme) {

        // Circle centred in the cell; radius is 0 until onPreviewHook has run.
        canvas.drawCircle(x + mItemWidth / 2, y + mItemHeight / 2, radius, mSelectedPaint);
        return true;
    }

    @Override
    protected void onDrawText(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected) {
        int cx = x + mItemWidth / 2;
        int top = y - mItemHeight / 8;
        // Reset on every draw, before any branch below can use mSchemeTextPaint.
        mSchemeTextPaint.setColor(solid.ren.skinlibrary.loader.SkinManager.getInstance().getColor(R.color.white));
        if (hasScheme) {
            circlePaint.setColor(solid.ren.skinlibrary.loader.SkinManager.getInstance().getColor(R.color.purple_font));
            // Integer division on circleRadius: with mItemWidth = 100, spacing 9 and circleRadius 21, the
            // centre is at (x + 81, y + 30).
            canvas.drawCircle(x + mItemWidth - spacing - circleRadius / 2, spacing + y + circleRadius, circleRadius, circlePaint);

            // infoPaint is shared by all cells, so each scheme day sets its own colour before
            // drawing.
            infoPaint.setColor(calendar.getSchemeColor());
            infoPaint.setTypeface(PedoUtils.getIconTypeface());
            // Text starts at x + mItemWidth - spacing / 2 - circleRadius, with integer division on
            // spacing. With mItemWidth 100, spacing 9 and circleRadius 21, that is x + 75. The
            // baseline is y + 9 + textBaseline.
            canvas.drawText(calendar.getScheme(), x + mItemWidth - spacing / 2 - circleRadius, spacing + y + textBaseline, infoPaint);
        }

        // Selection is checked before scheme, so a selected badge day still uses the selected text
        // paints.
        if (isSelected) {
            canvas.drawText(String.valueOf(calendar.getDay()), cx, mTextBaseLine + top,
                    mSelectTextPaint);
            canvas.drawText(calendar.getLunar(), cx, mTextBaseLine + y + mItemHeight / 10, mSelectedLunarTextPaint);
        } else if (hasScheme) {
            // Today keeps mCurDayTextPaint; other scheme days in the shown month use
            // mSchemeTextPaint, which was just reset to white.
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
        // With mItemWidth = 100 and mItemHeight = 80: 80 / 5 = 16, and 16 * 2 gives a radius of 32.
        radius = Math.min(mItemWidth, mItemHeight) / 5 * 2;
    }
}
