package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.jobs.MoveViewJob;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for MPAndroidChart's BarLineChartBase (the library is not served here): an x/y chart
 * with left/right y axes. It computes the axis ranges from the data, lays out the chart area
 * around the axis labels, legend and description, and draws grid, limit lines, data (by the
 * subclass), axis labels (through the axes' formatters), the selected entry and the marker.
 * Horizontal zoom comes only from setVisibleXRangeMaximum/setScaleMinima; a zoomed chart can be
 * dragged sideways. A tap selects the entry nearest in x and tells the selection listener.
 */
public abstract class BarLineChartBase<T extends ChartData<? extends IDataSet<? extends Entry>>> extends Chart<T> {
    protected final YAxis mAxisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    protected final YAxis mAxisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    protected final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean drawGridBackground = false;
    private int maxVisibleCount = 100;
    private final List<MoveViewJob> pendingJobs = new ArrayList<>();
    private float touchDownX, touchDownY, touchLastX;
    private boolean dragging;
    private boolean touchEnabled = true;
    private boolean dragEnabled = true;

    public BarLineChartBase(Context context) {
        super(context);
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarLineChartBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    @Override
    public void notifyDataSetChanged() {
        if (mData != null) mData.notifyDataChanged();
        calcAxes();
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    /** Entry values are drawn only while no more than this many entries are visible. */
    public void setMaxVisibleValueCount(int count) {
        maxVisibleCount = count;
    }

    /** Without touch the chart neither selects entries nor drags. */
    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    /** This stand-in has no zoom gestures, so there is nothing to switch. */
    public void setScaleEnabled(boolean enabled) {
    }

    /** This stand-in has no pinch zoom, so there is nothing to switch. */
    public void setPinchZoom(boolean enabled) {
    }

    /** This stand-in has no double-tap zoom, so there is nothing to switch. */
    public void setDoubleTapToZoomEnabled(boolean enabled) {
    }

    /** Minimum zoom; only the x factor is used (no vertical zoom here). */
    public void setScaleMinima(float scaleX, float scaleY) {
        mViewPortHandler.setMinimumScaleX(scaleX);
    }

    /** Zooms in so that at most maxXRange x units are visible at a time. */
    public void setVisibleXRangeMaximum(float maxXRange) {
        calcAxes();
        if (maxXRange > 0) mViewPortHandler.setMinimumScaleX(mXAxis.mAxisRange / maxXRange);
    }

    /** Scrolls so that xValue is at the left edge (applied on the next draw). */
    public void moveViewTo(float xValue, float yValue, YAxis.AxisDependency axis) {
        // The axis argument is not used here and no transformer is passed. The library uses the
        // axis to centre the view vertically on yValue, besides putting xValue at the left edge.
        pendingJobs.add(MoveViewJob.getInstance(mViewPortHandler, xValue, yValue, null, this));
        invalidate();
    }

    // ---------------------------------------------------------------- layout and mapping

    /** Extra x room on each side of the data (half a bar for bar charts). */
    protected float getXSpace() {
        return 0f;
    }

    /** Whether the y range must reach 0 (bars grow from 0). */
    protected boolean yRangeIncludesZero() {
        return false;
    }

    protected void calcAxes() {
        if (mData == null) return;
        float space = getXSpace();
        if (mData.getEntryCount() > 0) {
            mXAxis.calculate(mData.getXMin() - space, mData.getXMax() + space, 0f, 0f);
        } else {
            mXAxis.calculate(1f, 0f, 0f, 0f);
        }
        calcYAxis(mAxisLeft);
        calcYAxis(mAxisRight);
    }

    private void calcYAxis(YAxis axis) {
        if (mData.getEntryCount() == 0) {
            axis.calculate(1f, 0f, 0f, 0f);
            return;
        }
        float min = mData.getYMin(axis.getAxisDependency());
        float max = mData.getYMax(axis.getAxisDependency());
        float spaceBelow = 0.1f;
        if (yRangeIncludesZero()) {
            if (min >= 0f) spaceBelow = 0f;
            min = Math.min(min, 0f);
            max = Math.max(max, 0f);
        }
        axis.calculate(min, max, spaceBelow, 0.1f);
    }

    protected YAxis getAxis(YAxis.AxisDependency dependency) {
        return dependency == YAxis.AxisDependency.RIGHT ? mAxisRight : mAxisLeft;
    }

    protected float xToPx(float x) {
        RectF c = mViewPortHandler.getContentRect();
        float range = mXAxis.mAxisRange > 0 ? mXAxis.mAxisRange : 1f;
        return c.left + (x - mXAxis.getAxisMinimum()) / range * c.width() * mViewPortHandler.getScaleX()
                + mViewPortHandler.getTransX();
    }

    protected float yToPx(float y, YAxis.AxisDependency dependency) {
        YAxis axis = getAxis(dependency);
        RectF c = mViewPortHandler.getContentRect();
        float range = axis.mAxisRange > 0 ? axis.mAxisRange : 1f;
        return c.bottom - (y - axis.getAxisMinimum()) / range * c.height();
    }

    protected float visibleXMin() {
        RectF c = mViewPortHandler.getContentRect();
        return mXAxis.getAxisMinimum()
                - mViewPortHandler.getTransX() / (c.width() * mViewPortHandler.getScaleX()) * mXAxis.mAxisRange;
    }

    protected float visibleXMax() {
        return visibleXMin() + mXAxis.mAxisRange / mViewPortHandler.getScaleX();
    }

    protected boolean isVisibleX(float x) {
        return x >= visibleXMin() - 1e-4f && x <= visibleXMax() + 1e-4f;
    }

    /** Whether value texts may be drawn (few enough entries visible). */
    protected boolean valuesFit() {
        // This counts only the entries inside the visible x window and allows the limit itself.
        // The library compares the entry count of all the data with the limit times the x zoom,
        // and draws values only when the count is below that.
        int visible = 0;
        for (IDataSet<? extends Entry> set : mData.getDataSets()) {
            for (int j = 0; j < set.getEntryCount(); j++) {
                if (isVisibleX(set.getEntryForIndex(j).getX())) visible++;
            }
        }
        return visible <= maxVisibleCount;
    }

    private float maxYLabelWidth(YAxis axis) {
        applyTextStyle(axis);
        float w = 0f;
        for (float v : axis.computeLabelValues(axis.getAxisMinimum(), axis.getAxisMaximum())) {
            w = Math.max(w, mTextPaint.measureText(safeLabel(axis, v)));
        }
        return w;
    }

    private static String safeLabel(AxisBase axis, float value) {
        String s = axis.getFormattedLabel(value);
        return s != null ? s : "";
    }

    private void calcOffsets() {
        float pad = dp(10f);
        float left = pad, top = pad, right = pad, bottom = pad;
        if (mAxisLeft.isEnabled()) left += maxYLabelWidth(mAxisLeft) + dp(mAxisLeft.getXOffset());
        if (mAxisRight.isEnabled()) right += maxYLabelWidth(mAxisRight) + dp(mAxisRight.getXOffset());
        if (mXAxis.isEnabled()) {
            applyTextStyle(mXAxis);
            bottom += textHeight() + dp(mXAxis.getYOffset());
        }
        float legendHeight = legendHeight(getWidth() - 2 * pad);
        // Every legend position other than ABOVE_CHART_CENTER is placed below the chart here, with
        // its lines starting at the left of the chart area. The library places each position,
        // including the ones beside the chart, where its name says.
        if (mLegend.getPosition() == Legend.LegendPosition.ABOVE_CHART_CENTER) top += legendHeight;
        else bottom += legendHeight;
        mViewPortHandler.restrainViewPort(left, top, right, bottom);
    }

    // ---------------------------------------------------------------- drawing

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isEmpty()) {
            drawNoData(canvas);
            return;
        }
        mViewPortHandler.setChartDimens(getWidth(), getHeight());
        calcAxes();
        calcOffsets();
        if (!pendingJobs.isEmpty()) {
            List<MoveViewJob> jobs = new ArrayList<>(pendingJobs);
            pendingJobs.clear();
            for (MoveViewJob job : jobs) job.run();
        }
        RectF c = mViewPortHandler.getContentRect();

        if (drawGridBackground) {
            mPaint.reset();
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(c, mPaint);
        }
        float[] xLabels = mXAxis.isEnabled() ? mXAxis.computeLabelValues(visibleXMin(), visibleXMax()) : new float[0];
        drawXGrid(canvas, xLabels);
        drawYGrid(canvas, mAxisLeft);
        drawYGrid(canvas, mAxisRight);
        // Limit lines are always drawn before the data here, so bars and lines cover them. The
        // library draws them over the data unless limit lines behind data is switched on for the
        // axis.
        drawLimitLines(canvas);

        int save = canvas.save();
        canvas.clipRect(c);
        drawData(canvas);
        canvas.restoreToCount(save);

        drawAxisLines(canvas);
        drawXLabels(canvas, xLabels);
        drawYLabels(canvas, mAxisLeft);
        drawYLabels(canvas, mAxisRight);
        if (valuesFit()) drawValues(canvas);
        drawSelection(canvas);
        drawLegend(canvas);
        drawDescription(canvas);
    }

    /** Draws the bars or lines of all data sets (clipped to the chart area). */
    protected abstract void drawData(Canvas canvas);

    /** Draws the value texts of the data sets that have them on. */
    protected abstract void drawValues(Canvas canvas);

    /** Draws the mark of a selected entry. */
    protected abstract void drawHighlight(Canvas canvas, IDataSet<? extends Entry> set, Entry e);

    /** Pixel point where the marker of a selected entry goes. */
    protected float markerY(Entry e, IDataSet<? extends Entry> set) {
        return yToPx(e.getY(), set.getAxisDependency());
    }

    private void prepareGridPaint(AxisBase axis) {
        mPaint.reset();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(axis.getGridColor());
        mPaint.setStrokeWidth(dp(1f));
        mPaint.setPathEffect(axis.getGridDashPathEffect());
    }

    private void drawXGrid(Canvas canvas, float[] values) {
        if (!mXAxis.isEnabled() || !mXAxis.isDrawGridLinesEnabled()) return;
        RectF c = mViewPortHandler.getContentRect();
        prepareGridPaint(mXAxis);
        for (float v : values) {
            float px = xToPx(v);
            if (px < c.left - 1 || px > c.right + 1) continue;
            canvas.drawLine(px, c.top, px, c.bottom, mPaint);
        }
    }

    private void drawYGrid(Canvas canvas, YAxis axis) {
        if (!axis.isEnabled() || !axis.isDrawGridLinesEnabled()) return;
        RectF c = mViewPortHandler.getContentRect();
        prepareGridPaint(axis);
        for (float v : axis.computeLabelValues(axis.getAxisMinimum(), axis.getAxisMaximum())) {
            float py = yToPx(v, axis.getAxisDependency());
            if (py < c.top - 1 || py > c.bottom + 1) continue;
            canvas.drawLine(c.left, py, c.right, py, mPaint);
        }
    }

    private void drawAxisLines(Canvas canvas) {
        RectF c = mViewPortHandler.getContentRect();
        mPaint.reset();
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(dp(1f));
        if (mXAxis.isEnabled() && mXAxis.isDrawAxisLineEnabled()) {
            mPaint.setColor(mXAxis.getAxisLineColor());
            canvas.drawLine(c.left, c.bottom, c.right, c.bottom, mPaint);
        }
        if (mAxisLeft.isEnabled() && mAxisLeft.isDrawAxisLineEnabled()) {
            mPaint.setColor(mAxisLeft.getAxisLineColor());
            canvas.drawLine(c.left, c.top, c.left, c.bottom, mPaint);
        }
        if (mAxisRight.isEnabled() && mAxisRight.isDrawAxisLineEnabled()) {
            mPaint.setColor(mAxisRight.getAxisLineColor());
            canvas.drawLine(c.right, c.top, c.right, c.bottom, mPaint);
        }
    }

    private void drawXLabels(Canvas canvas, float[] values) {
        if (!mXAxis.isEnabled()) return;
        RectF c = mViewPortHandler.getContentRect();
        applyTextStyle(mXAxis);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        float baseline = c.bottom + dp(mXAxis.getYOffset()) - mTextPaint.getFontMetrics().ascent;
        for (int i = 0; i < values.length; i++) {
            float px = xToPx(values[i]);
            if (px < c.left - 1 || px > c.right + 1) continue;
            String label = safeLabel(mXAxis, values[i]);
            if (mXAxis.isAvoidFirstLastClippingEnabled() && (i == 0 || i == values.length - 1)) {
                float half = mTextPaint.measureText(label) / 2f;
                px = Math.max(half, Math.min(getWidth() - half, px));
            }
            canvas.drawText(label, px, baseline, mTextPaint);
        }
    }

    private void drawYLabels(Canvas canvas, YAxis axis) {
        if (!axis.isEnabled()) return;
        RectF c = mViewPortHandler.getContentRect();
        applyTextStyle(axis);
        boolean left = axis.getAxisDependency() == YAxis.AxisDependency.LEFT;
        mTextPaint.setTextAlign(left ? Paint.Align.RIGHT : Paint.Align.LEFT);
        float x = left ? c.left - dp(axis.getXOffset()) : c.right + dp(axis.getXOffset());
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        float centerShift = -(fm.ascent + fm.descent) / 2f;
        for (float v : axis.computeLabelValues(axis.getAxisMinimum(), axis.getAxisMaximum())) {
            float py = yToPx(v, axis.getAxisDependency());
            if (py < c.top - 1 || py > c.bottom + 1) continue;
            canvas.drawText(safeLabel(axis, v), x, py + centerShift, mTextPaint);
        }
    }

    private void drawLimitLines(Canvas canvas) {
        drawLimitLines(canvas, mAxisLeft, false);
        drawLimitLines(canvas, mAxisRight, false);
        drawLimitLines(canvas, mXAxis, true);
    }

    private void drawLimitLines(Canvas canvas, AxisBase axis, boolean vertical) {
        RectF c = mViewPortHandler.getContentRect();
        for (LimitLine l : axis.getLimitLines()) {
            if (!l.isEnabled()) continue;
            float pos = vertical ? xToPx(l.getLimit())
                    : yToPx(l.getLimit(), ((YAxis) axis).getAxisDependency());
            if (vertical ? (pos < c.left || pos > c.right) : (pos < c.top || pos > c.bottom)) continue;
            mPaint.reset();
            mPaint.setAntiAlias(true);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(l.getLineColor());
            mPaint.setStrokeWidth(dp(l.getLineWidth()));
            mPaint.setPathEffect(l.getDashPathEffect());
            if (vertical) canvas.drawLine(pos, c.top, pos, c.bottom, mPaint);
            else canvas.drawLine(c.left, pos, c.right, pos, mPaint);

            String label = l.getLabel();
            if (label == null || label.isEmpty()) continue;
            applyTextStyle(l);
            Paint.FontMetrics fm = mTextPaint.getFontMetrics();
            // Every position except LEFT_BOTTOM puts the label on the right, and only RIGHT_TOP
            // puts it on top. A LEFT_TOP label from the library therefore lands at the right
            // bottom here, while the library places each of its four positions as named.
            boolean rightSide = l.getLabelPosition() != LimitLine.LimitLabelPosition.LEFT_BOTTOM;
            boolean top = l.getLabelPosition() == LimitLine.LimitLabelPosition.RIGHT_TOP;
            float gapX = dp(l.getXOffset());
            float gapY = dp(l.getLineWidth()) + dp(2f);
            if (vertical) {
                mTextPaint.setTextAlign(rightSide ? Paint.Align.LEFT : Paint.Align.RIGHT);
                float x = rightSide ? pos + gapX : pos - gapX;
                float y = top ? c.top - fm.ascent + gapY : c.bottom - fm.descent - gapY;
                canvas.drawText(label, x, y, mTextPaint);
            } else {
                mTextPaint.setTextAlign(rightSide ? Paint.Align.RIGHT : Paint.Align.LEFT);
                float x = rightSide ? c.right - gapX : c.left + gapX;
                float y = top ? pos - gapY - fm.descent : pos + gapY - fm.ascent;
                canvas.drawText(label, x, y, mTextPaint);
            }
        }
    }

    /** The selected entry (if it is still in the data), or null. */
    private Entry selectedEntry() {
        if (mHighlight == null) return null;
        IDataSet<? extends Entry> set = mData.getDataSetByIndex(mHighlight.getDataSetIndex());
        if (set == null) return null;
        for (int j = 0; j < set.getEntryCount(); j++) {
            Entry e = set.getEntryForIndex(j);
            if (e.getX() == mHighlight.getX() && e.getY() == mHighlight.getY()) return e;
        }
        return null;
    }

    private void drawSelection(Canvas canvas) {
        Entry e = selectedEntry();
        if (e == null || !isVisibleX(e.getX())) return;
        IDataSet<? extends Entry> set = mData.getDataSetByIndex(mHighlight.getDataSetIndex());
        int save = canvas.save();
        canvas.clipRect(mViewPortHandler.getContentRect());
        drawHighlight(canvas, set, e);
        canvas.restoreToCount(save);
        if (mMarker != null) {
            mMarker.refreshContent(e, mHighlight);
            mMarker.draw(canvas, xToPx(e.getX()), markerY(e, set));
        }
    }

    // ---------------------------------------------------------------- legend and description

    private List<IDataSet<? extends Entry>> legendSets() {
        List<IDataSet<? extends Entry>> sets = new ArrayList<>();
        if (mData == null || !mLegend.isEnabled()) return sets;
        for (IDataSet<? extends Entry> set : mData.getDataSets()) {
            // Only sets with a non-empty label get an entry here, each with one box in the set's
            // first colour. The library also lists sets without a label, and it gives one box per
            // colour to a set with several colours and one per stack label to a stacked bar set.
            if (set.getLabel() != null && !set.getLabel().isEmpty()) sets.add(set);
        }
        return sets;
    }

    /** Splits the legend entries into lines (one line unless word wrap is on). */
    private List<List<IDataSet<? extends Entry>>> legendLines(float maxWidth) {
        List<List<IDataSet<? extends Entry>>> lines = new ArrayList<>();
        List<IDataSet<? extends Entry>> line = new ArrayList<>();
        float lineWidth = 0f;
        applyTextStyle(mLegend);
        for (IDataSet<? extends Entry> set : legendSets()) {
            float w = legendEntryWidth(set);
            if (!line.isEmpty() && mLegend.isWordWrapEnabled() && lineWidth + w > maxWidth) {
                lines.add(line);
                line = new ArrayList<>();
                lineWidth = 0f;
            }
            line.add(set);
            lineWidth += w;
        }
        if (!line.isEmpty()) lines.add(line);
        return lines;
    }

    private float legendEntryWidth(IDataSet<? extends Entry> set) {
        return dp(8f) + dp(4f) + mTextPaint.measureText(set.getLabel()) + dp(10f);
    }

    private float legendHeight(float maxWidth) {
        List<List<IDataSet<? extends Entry>>> lines = legendLines(maxWidth);
        if (lines.isEmpty()) return 0f;
        applyTextStyle(mLegend);
        return lines.size() * (textHeight() + dp(2f)) + dp(mLegend.getYOffset());
    }

    private void drawLegend(Canvas canvas) {
        float pad = dp(10f);
        List<List<IDataSet<? extends Entry>>> lines = legendLines(getWidth() - 2 * pad);
        if (lines.isEmpty()) return;
        RectF c = mViewPortHandler.getContentRect();
        applyTextStyle(mLegend);
        mTextPaint.setTextAlign(Paint.Align.LEFT);
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        float lineHeight = textHeight() + dp(2f);
        boolean above = mLegend.getPosition() == Legend.LegendPosition.ABOVE_CHART_CENTER;
        float y = above ? pad : getHeight() - pad - lines.size() * lineHeight;
        for (List<IDataSet<? extends Entry>> line : lines) {
            float width = 0f;
            for (IDataSet<? extends Entry> set : line) width += legendEntryWidth(set);
            float x = above ? (getWidth() - width) / 2f : c.left;
            float baseline = y - fm.ascent;
            for (IDataSet<? extends Entry> set : line) {
                float box = dp(8f);
                float boxTop = y + (lineHeight - box) / 2f;
                mPaint.reset();
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(set.getColor());
                canvas.drawRect(x, boxTop, x + box, boxTop + box, mPaint);
                canvas.drawText(set.getLabel(), x + box + dp(4f), baseline, mTextPaint);
                x += legendEntryWidth(set);
            }
            y += lineHeight;
        }
    }

    private void drawDescription(Canvas canvas) {
        if (mDescription == null || !mDescription.isEnabled()) return;
        String text = mDescription.getText();
        if (text == null || text.isEmpty()) return;
        RectF c = mViewPortHandler.getContentRect();
        applyTextStyle(mDescription);
        mTextPaint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(text, c.right - dp(mDescription.getXOffset()),
                c.bottom - dp(mDescription.getYOffset()), mTextPaint);
    }

    // ---------------------------------------------------------------- touch

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (isEmpty() || !touchEnabled) return super.onTouchEvent(ev);
        float slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = touchLastX = ev.getX();
                touchDownY = ev.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && (Math.abs(ev.getX() - touchDownX) > slop || Math.abs(ev.getY() - touchDownY) > slop)) {
                    dragging = true;
                    if (mViewPortHandler.getScaleX() > 1f && getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                // A drag never moves the selection here. The library, by default, highlights the
                // entry under the finger while dragging a chart that is not zoomed.
                if (dragging && dragEnabled && mViewPortHandler.getScaleX() > 1f) {
                    mViewPortHandler.translateX(ev.getX() - touchLastX);
                    invalidate();
                }
                touchLastX = ev.getX();
                return true;
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    selectNearest(ev.getX(), ev.getY());
                    performClick();
                }
                dragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                return true;
            default:
                return true;
        }
    }

    /** Selects the entry nearest in x to the tap (ties: nearest in y); a second tap on it clears. */
    private void selectNearest(float px, float py) {
        RectF c = mViewPortHandler.getContentRect();
        Entry best = null;
        int bestSet = -1;
        float bestDx = Float.MAX_VALUE, bestDy = Float.MAX_VALUE;
        if (px >= c.left - dp(12f) && px <= c.right + dp(12f)) {
            List<? extends IDataSet<? extends Entry>> sets = mData.getDataSets();
            for (int i = 0; i < sets.size(); i++) {
                IDataSet<? extends Entry> set = sets.get(i);
                for (int j = 0; j < set.getEntryCount(); j++) {
                    Entry e = set.getEntryForIndex(j);
                    if (!isVisibleX(e.getX())) continue;
                    float dx = Math.abs(xToPx(e.getX()) - px);
                    float dy = Math.abs(markerY(e, set) - py);
                    if (dx < bestDx || (dx == bestDx && dy < bestDy)) {
                        best = e;
                        bestSet = i;
                        bestDx = dx;
                        bestDy = dy;
                    }
                }
            }
        }
        boolean sameAsBefore = best != null && mHighlight != null && mHighlight.getDataSetIndex() == bestSet
                && mHighlight.getX() == best.getX() && mHighlight.getY() == best.getY();
        if (best == null || sameAsBefore) {
            mHighlight = null;
            if (mSelectionListener != null) mSelectionListener.onNothingSelected();
        } else {
            mHighlight = new Highlight(best.getX(), best.getY(), bestSet);
            if (mSelectionListener != null) mSelectionListener.onValueSelected(best, mHighlight);
        }
        invalidate();
    }
}
