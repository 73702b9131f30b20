/*
 * Draws each data set by mapping entries to pixels: a path, an optional fill, circles, value texts
 * above the entries and crosshair highlight lines.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

/** Stand-in for MPAndroidChart's LineChart (the library is not served here): draws each data set as a straight or smoothed line, optionally filled below and with circles at the entries. */
public class LineChart extends BarLineChartBase<LineData> {

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void drawData(Canvas canvas) {
        RectF c = mViewPortHandler.getContentRect();
        for (ILineDataSet set : mData.getDataSets()) {
            int n = set.getEntryCount();
            if (n == 0) continue;
            float[] xs = new float[n];
            float[] ys = new float[n];
            for (int j = 0; j < n; j++) {
                Entry e = set.getEntryForIndex(j);
                xs[j] = xToPx(e.getX());
                ys[j] = yToPx(e.getY(), set.getAxisDependency());
            }
            Path path = new Path();
            path.moveTo(xs[0], ys[0]);
            boolean cubic = set.getMode() == LineDataSet.Mode.CUBIC_BEZIER;
            float k = set.getCubicIntensity();
            for (int j = 1; j < n; j++) {
                if (cubic) {
                    int pp = Math.max(j - 2, 0);
                    int nx = Math.min(j + 1, n - 1);
                    float prevDx = (xs[j] - xs[pp]) * k, prevDy = (ys[j] - ys[pp]) * k;
                    float curDx = (xs[nx] - xs[j - 1]) * k, curDy = (ys[nx] - ys[j - 1]) * k;
                    path.cubicTo(xs[j - 1] + prevDx, ys[j - 1] + prevDy, xs[j] - curDx, ys[j] - curDy, xs[j], ys[j]);
                } else {
                    path.lineTo(xs[j], ys[j]);
                }
            }
            if (set.isDrawFilledEnabled() && n > 1) {
                Path fill = new Path(path);
                fill.lineTo(xs[n - 1], c.bottom);
                // In this stub the fill always closes at the content area's bottom, while the
                // library's default fill formatter closes at zero or the y axis minimum.
                fill.lineTo(xs[0], c.bottom);
                fill.close();
                mPaint.reset();
                mPaint.setAntiAlias(true);
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(set.getFillColor());
                mPaint.setAlpha(set.getFillAlpha());
                canvas.drawPath(fill, mPaint);
            }
            mPaint.reset();
            mPaint.setAntiAlias(true);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(set.getColor());
            mPaint.setStrokeWidth(dp(set.getLineWidth()));
            canvas.drawPath(path, mPaint);
            if (set.isDrawCirclesEnabled()) {
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(set.getCircleColor());
                float r = dp(set.getCircleRadius());
                // These are plain solid circles, while the library by default draws each circle
                // with a white hole.
                for (int j = 0; j < n; j++) canvas.drawCircle(xs[j], ys[j], r, mPaint);
            }
        }
    }

    @Override
    protected void drawValues(Canvas canvas) {
        List<ILineDataSet> sets = mData.getDataSets();
        for (int i = 0; i < sets.size(); i++) {
            ILineDataSet set = sets.get(i);
            if (!set.isDrawValuesEnabled()) continue;
            mTextPaint.setTextAlign(Paint.Align.CENTER);
            mTextPaint.setTypeface(null);
            mTextPaint.setTextSize(dp(set.getValueTextSize()));
            mTextPaint.setColor(set.getValueTextColor());
            float lift = (set.isDrawCirclesEnabled() ? dp(set.getCircleRadius()) : 0f) + dp(4f);
            for (int j = 0; j < set.getEntryCount(); j++) {
                Entry e = set.getEntryForIndex(j);
                if (!isVisibleX(e.getX())) continue;
                String text = set.getValueFormatter().getFormattedValue(e.getY(), e, i, mViewPortHandler);
                if (text == null || text.isEmpty()) continue;
                canvas.drawText(text, xToPx(e.getX()), yToPx(e.getY(), set.getAxisDependency()) - lift, mTextPaint);
            }
        }
    }

    @Override
    protected void drawHighlight(Canvas canvas, IDataSet<? extends Entry> set, Entry e) {
        RectF c = mViewPortHandler.getContentRect();
        float px = xToPx(e.getX());
        float py = yToPx(e.getY(), set.getAxisDependency());
        mPaint.reset();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(dp(1f));
        mPaint.setColor(set.getHighLightColor());
        // Both lines are always drawn at 1dp here, while the library defaults to 0.5dp and lets
        // each line be turned off.
        canvas.drawLine(px, c.top, px, c.bottom, mPaint);
        canvas.drawLine(c.left, py, c.right, py, mPaint);
    }
}
