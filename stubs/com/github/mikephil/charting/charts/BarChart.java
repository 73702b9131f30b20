package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.List;

/**
 * Stand-in for MPAndroidChart's BarChart (the library is not served here): draws each entry as a
 * bar from 0 to its value (stacked bars part by part, one colour per part), optional grey shadow
 * bars, and the value texts above or inside the bars.
 */
public class BarChart extends BarLineChartBase<BarData> {
    private boolean drawBarShadow = false;
    private boolean drawValueAboveBar = true;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setDrawBarShadow(boolean enabled) {
        drawBarShadow = enabled;
    }

    public void setDrawValueAboveBar(boolean enabled) {
        drawValueAboveBar = enabled;
    }

    @Override
    protected float getXSpace() {
        // The x range always gets half a bar width of room on each side here, which the library
        // adds only after setFitBars(true); by default the library's x range spans just the
        // entries' x values.
        return mData != null ? mData.getBarWidth() / 2f : 0f;
    }

    @Override
    protected boolean yRangeIncludesZero() {
        return true;
    }

    private float barLeft(Entry e) {
        return xToPx(e.getX() - mData.getBarWidth() / 2f);
    }

    private float barRight(Entry e) {
        return xToPx(e.getX() + mData.getBarWidth() / 2f);
    }

    @Override
    protected void drawData(Canvas canvas) {
        RectF c = mViewPortHandler.getContentRect();
        mPaint.reset();
        mPaint.setStyle(Paint.Style.FILL);
        for (IBarDataSet set : mData.getDataSets()) {
            for (int j = 0; j < set.getEntryCount(); j++) {
                BarEntry e = set.getEntryForIndex(j);
                float left = barLeft(e), right = barRight(e);
                if (right < c.left || left > c.right) continue;
                if (drawBarShadow) {
                    mPaint.setColor(Color.rgb(215, 215, 215));
                    canvas.drawRect(left, c.top, right, c.bottom, mPaint);
                }
                float[] vals = e.getYVals();
                if (vals != null && vals.length > 1) {
                    float pos = 0f, neg = 0f;
                    for (int k = 0; k < vals.length; k++) {
                        float from, to;
                        if (vals[k] >= 0f) {
                            from = pos;
                            to = pos += vals[k];
                        } else {
                            from = neg;
                            to = neg += vals[k];
                        }
                        mPaint.setColor(set.getColor(k));
                        canvas.drawRect(left, yToPx(Math.max(from, to), set.getAxisDependency()),
                                right, yToPx(Math.min(from, to), set.getAxisDependency()), mPaint);
                    }
                } else {
                    mPaint.setColor(set.getColor(j));
                    canvas.drawRect(left, yToPx(Math.max(0f, e.getY()), set.getAxisDependency()),
                            right, yToPx(Math.min(0f, e.getY()), set.getAxisDependency()), mPaint);
                }
            }
        }
    }

    @Override
    protected void drawValues(Canvas canvas) {
        List<IBarDataSet> sets = mData.getDataSets();
        for (int i = 0; i < sets.size(); i++) {
            IBarDataSet set = sets.get(i);
            if (!set.isDrawValuesEnabled()) continue;
            mTextPaint.setTextAlign(Paint.Align.CENTER);
            mTextPaint.setTypeface(null);
            mTextPaint.setTextSize(dp(set.getValueTextSize()));
            mTextPaint.setColor(set.getValueTextColor());
            Paint.FontMetrics fm = mTextPaint.getFontMetrics();
            for (int j = 0; j < set.getEntryCount(); j++) {
                BarEntry e = set.getEntryForIndex(j);
                if (!isVisibleX(e.getX())) continue;
                float px = xToPx(e.getX());
                float[] vals = e.getYVals();
                if (vals != null && vals.length > 1) {
                    float pos = 0f, neg = 0f;
                    for (int k = 0; k < vals.length; k++) {
                        float end = vals[k] >= 0f ? (pos += vals[k]) : (neg += vals[k]);
                        boolean outside = drawValueAboveBar && k == vals.length - 1;
                        drawValue(canvas, set, i, e, vals[k], px, yToPx(end, set.getAxisDependency()), end >= 0f, outside, fm);
                    }
                } else {
                    drawValue(canvas, set, i, e, e.getY(), px, yToPx(e.getY(), set.getAxisDependency()),
                            e.getY() >= 0f, drawValueAboveBar, fm);
                }
            }
        }
    }

    /** Draws one value text at the end (top for positive values) of a bar or bar part. */
    private void drawValue(Canvas canvas, IBarDataSet set, int setIndex, Entry e, float value, float px, float endY,
                           boolean positive, boolean outside, Paint.FontMetrics fm) {
        String text = set.getValueFormatter().getFormattedValue(value, e, setIndex, mViewPortHandler);
        if (text == null || text.isEmpty()) return;
        float gap = dp(4.5f);
        float baseline;
        if (positive) baseline = outside ? endY - gap - fm.descent : endY + gap - fm.ascent;
        else baseline = outside ? endY + gap - fm.ascent : endY - gap - fm.descent;
        canvas.drawText(text, px, baseline, mTextPaint);
    }

    @Override
    protected void drawHighlight(Canvas canvas, IDataSet<? extends Entry> set, Entry e) {
        mPaint.reset();
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(set.getHighLightColor());
        mPaint.setAlpha(120);
        canvas.drawRect(barLeft(e), yToPx(Math.max(0f, e.getY()), set.getAxisDependency()),
                barRight(e), yToPx(Math.min(0f, e.getY()), set.getAxisDependency()), mPaint);
    }
}
