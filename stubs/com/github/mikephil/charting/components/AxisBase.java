package com.github.mikephil.charting.components;

import android.graphics.Color;
import android.graphics.DashPathEffect;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for MPAndroidChart's AxisBase (the library is not served here): the range of an axis
 * (from the data, or fixed by the caller), where its labels go, how they are formatted, its grid
 * and axis line and its limit lines.
 */
public abstract class AxisBase extends ComponentBase {
    /** Span between the axis minimum and maximum, as last computed by the chart. */
    public float mAxisRange = 0f;
    protected float mAxisMinimum = 0f;
    protected float mAxisMaximum = 0f;

    private boolean customMin = false;
    private boolean customMax = false;
    private int labelCount = 6;
    private boolean forceLabels = false;
    private float granularity = 1f;
    private boolean granularityEnabled = false;
    private boolean centerAxisLabels = false;
    private boolean drawGridLines = true;
    private boolean drawAxisLine = true;
    private int gridColor = Color.GRAY;
    private int axisLineColor = Color.GRAY;
    private DashPathEffect gridDashPathEffect;
    private IAxisValueFormatter valueFormatter;
    private final List<LimitLine> limitLines = new ArrayList<>();
    private int decimals = 0;

    public void addLimitLine(LimitLine l) {
        limitLines.add(l);
    }

    public void removeAllLimitLines() {
        limitLines.clear();
    }

    public List<LimitLine> getLimitLines() {
        return limitLines;
    }

    public void setAxisLineColor(int color) {
        this.axisLineColor = color;
    }

    public int getAxisLineColor() {
        return axisLineColor;
    }

    public void setDrawAxisLine(boolean enabled) {
        this.drawAxisLine = enabled;
    }

    public boolean isDrawAxisLineEnabled() {
        return drawAxisLine;
    }

    public void setDrawGridLines(boolean enabled) {
        this.drawGridLines = enabled;
    }

    public boolean isDrawGridLinesEnabled() {
        return drawGridLines;
    }

    public void setGridColor(int color) {
        this.gridColor = color;
    }

    public int getGridColor() {
        return gridColor;
    }

    public void setGridDashedLine(DashPathEffect effect) {
        this.gridDashPathEffect = effect;
    }

    public DashPathEffect getGridDashPathEffect() {
        return gridDashPathEffect;
    }

    public void setAxisMinimum(float min) {
        customMin = true;
        mAxisMinimum = min;
        mAxisRange = Math.abs(mAxisMaximum - mAxisMinimum);
    }

    public void setAxisMaximum(float max) {
        customMax = true;
        mAxisMaximum = max;
        mAxisRange = Math.abs(mAxisMaximum - mAxisMinimum);
    }

    protected void resetAxisMinimum() {
        customMin = false;
    }

    public float getAxisMinimum() {
        return mAxisMinimum;
    }

    public float getAxisMaximum() {
        return mAxisMaximum;
    }

    public void setCenterAxisLabels(boolean enabled) {
        this.centerAxisLabels = enabled;
    }

    /** Smallest step between two labels; also turns the limit on. */
    public void setGranularity(float granularity) {
        this.granularity = granularity;
        this.granularityEnabled = true;
    }

    public void setLabelCount(int count) {
        setLabelCount(count, false);
    }

    /** About count labels; with force exactly count, evenly spread from minimum to maximum. */
    public void setLabelCount(int count, boolean force) {
        this.labelCount = Math.max(2, Math.min(25, count));
        this.forceLabels = force;
    }

    public void setValueFormatter(IAxisValueFormatter f) {
        this.valueFormatter = f;
    }

    public IAxisValueFormatter getValueFormatter() {
        return valueFormatter;
    }

    /**
     * Sets minimum, maximum and range from the data (unless fixed by the caller), widened by
     * spaceBelow / spaceAbove (fractions of the range).
     */
    public void calculate(float dataMin, float dataMax, float spaceBelow, float spaceAbove) {
        if (dataMin > dataMax) { // no data
            dataMin = 0f;
            dataMax = 0f;
        }
        float min = customMin ? mAxisMinimum : dataMin;
        float max = customMax ? mAxisMaximum : dataMax;
        float range = Math.abs(max - min);
        if (range == 0f) {
            if (!customMax) max += 1f;
            if (!customMin) min -= 1f;
            range = Math.abs(max - min);
        }
        if (!customMin) min -= range * spaceBelow;
        if (!customMax) max += range * spaceAbove;
        mAxisMinimum = min;
        mAxisMaximum = max;
        mAxisRange = Math.abs(max - min);
    }

    /** Values at which labels (and grid lines) go, between from and to. */
    public float[] computeLabelValues(float from, float to) {
        double range = Math.abs(to - from);
        if (range <= 0 || Double.isInfinite(range) || Double.isNaN(range)) {
            decimals = 0;
            return new float[0];
        }
        float[] values;
        double interval;
        if (forceLabels) {
            interval = range / (labelCount - 1);
            values = new float[labelCount];
            for (int i = 0; i < labelCount; i++) values[i] = (float) (from + i * interval);
        } else {
            double raw = range / labelCount;
            double mag = Math.pow(10, Math.floor(Math.log10(raw)));
            int sig = (int) (raw / mag);
            interval = sig > 5 ? 10 * mag : Math.max(1, sig) * mag;
            if (granularityEnabled && interval < granularity) interval = granularity;
            double first = Math.ceil(from / interval) * interval;
            if (centerAxisLabels) first -= interval;
            double last = Math.floor(to / interval) * interval;
            List<Float> list = new ArrayList<>();
            for (double v = first; v <= last + interval * 1e-6 && list.size() < 100; v += interval) {
                list.add((float) (centerAxisLabels ? v + interval / 2 : v));
            }
            values = new float[list.size()];
            for (int i = 0; i < values.length; i++) values[i] = list.get(i);
        }
        decimals = interval < 1 ? (int) Math.ceil(-Math.log10(interval)) : 0;
        return values;
    }

    /** The label for an axis value: from the formatter, or the number itself. */
    public String getFormattedLabel(float value) {
        if (valueFormatter != null) return valueFormatter.getFormattedValue(value, this);
        StringBuilder pattern = new StringBuilder("###,###,##0");
        if (decimals > 0) {
            pattern.append('.');
            for (int i = 0; i < decimals; i++) pattern.append('0');
        }
        return new DecimalFormat(pattern.toString()).format(value);
    }
}
