package com.github.mikephil.charting.jobs;

import android.graphics.Matrix;
import android.view.View;

import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Stand-in for MPAndroidChart's MoveViewJob (the library is not served here): scrolls a chart so
 * that an x value is at its left edge. Jobs are not pooled here, so getInstance(null, ...) (which
 * callers use to drop pooled references) just makes a job that does nothing. The transformer
 * argument is not used (this stand-in has no Transformer class).
 */
public class MoveViewJob implements Runnable {
    private final ViewPortHandler viewPortHandler;
    private final float xValue;
    private final View view;

    private MoveViewJob(ViewPortHandler viewPortHandler, float xValue, View view) {
        this.viewPortHandler = viewPortHandler;
        this.xValue = xValue;
        this.view = view;
    }

    public static MoveViewJob getInstance(ViewPortHandler viewPortHandler, float xValue, float yValue,
                                          Object trans, View v) {
        return new MoveViewJob(viewPortHandler, xValue, v);
    }

    @Override
    public void run() {
        if (viewPortHandler == null || !(view instanceof BarLineChartBase) || !viewPortHandler.hasChartDimens()) return;
        XAxis axis = ((BarLineChartBase<?>) view).getXAxis();
        if (axis.mAxisRange <= 0f) return;
        float fraction = (xValue - axis.getAxisMinimum()) / axis.mAxisRange;
        float scale = viewPortHandler.getScaleX();
        Matrix m = new Matrix();
        m.setScale(scale, 1f);
        m.postTranslate(-fraction * viewPortHandler.contentWidth() * scale, 0f);
        viewPortHandler.refresh(m, view, true);
    }
}
