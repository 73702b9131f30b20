package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.View;

/**
 * Stand-in part of CalendarView (the library is not served here): the common base of MonthView
 * and WeekView. Holds the paints and cell metrics that the drawing hooks of subclasses read;
 * CalendarView sets the colours and the sizes.
 */
abstract class BaseView extends View {
    /** Day text of the shown month. */
    protected Paint mCurMonthTextPaint = new Paint();
    /** Day text of leading/trailing days of the neighbour months. */
    protected Paint mOtherMonthTextPaint = new Paint();
    /** Lunar text of the shown month. */
    protected Paint mCurMonthLunarTextPaint = new Paint();
    /** Lunar text of the neighbour months. */
    protected Paint mOtherMonthLunarTextPaint = new Paint();
    /** Lunar text of the selected day. */
    protected Paint mSelectedLunarTextPaint = new Paint();
    /** Lunar text of a day carrying a scheme mark. */
    protected Paint mSchemeLunarTextPaint = new Paint();
    /** Mark of a day carrying a scheme; its colour is the day's scheme colour when it has one. */
    protected Paint mSchemePaint = new Paint();
    /** Background of the selected day. */
    protected Paint mSelectedPaint = new Paint();
    /** Day text of a day carrying a scheme mark. */
    protected Paint mSchemeTextPaint = new Paint();
    /** Day text of the selected day. */
    protected Paint mSelectTextPaint = new Paint();
    /** Day text of today. */
    protected Paint mCurDayTextPaint = new Paint();

    /** Cell height and width in pixels. */
    protected int mItemHeight;
    protected int mItemWidth;
    /** Baseline of a centred day text, measured from the top of a cell. */
    protected float mTextBaseLine;

    /** The calendar this view draws for; set by CalendarView. */
    CalendarView owner;
    /** Colour of mSchemePaint for a scheme day that brings no colour of its own. */
    int defaultSchemeColor = 0xFF50CFA4;

    BaseView(Context context) {
        super(context);
        float dayText = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
                context.getResources().getDisplayMetrics());
        float lunarText = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10,
                context.getResources().getDisplayMetrics());
        setupText(mCurMonthTextPaint, 0xFF333333, dayText);
        setupText(mOtherMonthTextPaint, 0xFFBBBBBB, dayText);
        setupText(mSchemeTextPaint, 0xFF333333, dayText);
        setupText(mSelectTextPaint, 0xFFFFFFFF, dayText);
        setupText(mCurDayTextPaint, 0xFFF44336, dayText);
        setupText(mCurMonthLunarTextPaint, 0xFF999999, lunarText);
        setupText(mOtherMonthLunarTextPaint, 0xFFDDDDDD, lunarText);
        setupText(mSelectedLunarTextPaint, 0xFFFFFFFF, lunarText);
        setupText(mSchemeLunarTextPaint, 0xFF999999, lunarText);
        mSchemePaint.setAntiAlias(true);
        mSchemePaint.setStyle(Paint.Style.FILL);
        mSchemePaint.setColor(defaultSchemeColor);
        mSelectedPaint.setAntiAlias(true);
        mSelectedPaint.setStyle(Paint.Style.FILL);
        mSelectedPaint.setColor(0xFF2196F3);
    }

    private static void setupText(Paint paint, int color, float size) {
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(color);
        paint.setTextSize(size);
    }

    /** Sets the cell size and the text baseline that centres a day text in a cell. */
    void setItemSize(int width, int height) {
        mItemWidth = width;
        mItemHeight = height;
        Paint.FontMetrics fm = mCurMonthTextPaint.getFontMetrics();
        mTextBaseLine = height / 2f - (fm.ascent + fm.descent) / 2f;
    }

    /** Called before each drawing pass, once the cell size is known. */
    protected void onPreviewHook() {
    }
}
