package com.github.mikephil.charting.utils;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.View;

/**
 * Stand-in for MPAndroidChart's ViewPortHandler (the library is not served here): holds the
 * chart's content area and its horizontal zoom/scroll (scale and translation of a touch matrix).
 * Charts map x values through it; only horizontal zoom is kept.
 */
public class ViewPortHandler {
    private final RectF contentRect = new RectF();
    private final Matrix matrixTouch = new Matrix();
    private float chartWidth;
    private float chartHeight;
    private float scaleX = 1f;
    private float transX = 0f;
    private float minScaleX = 1f;

    /** Takes over scale and translation of the given matrix (limited to the allowed range). */
    public Matrix refresh(Matrix newMatrix, View chart, boolean invalidate) {
        float[] v = new float[9];
        newMatrix.getValues(v);
        apply(v[Matrix.MSCALE_X], v[Matrix.MTRANS_X]);
        if (invalidate && chart != null) chart.invalidate();
        return matrixTouch;
    }

    private void apply(float newScaleX, float newTransX) {
        if (Float.isNaN(newScaleX) || newScaleX < minScaleX) newScaleX = minScaleX;
        float maxTrans = contentRect.width() * (newScaleX - 1f);
        if (Float.isNaN(newTransX) || newTransX > 0f) newTransX = 0f;
        if (newTransX < -maxTrans) newTransX = -maxTrans;
        scaleX = newScaleX;
        transX = newTransX;
        matrixTouch.reset();
        matrixTouch.setScale(scaleX, 1f);
        matrixTouch.postTranslate(transX, 0f);
    }

    // ---- used by the charts of this stand-in ----

    public void setChartDimens(float width, float height) {
        chartWidth = width;
        chartHeight = height;
    }

    public boolean hasChartDimens() {
        return chartWidth > 0 && chartHeight > 0;
    }

    /** Sets the content area from the offsets on each side and keeps the scroll inside it. */
    public void restrainViewPort(float offsetLeft, float offsetTop, float offsetRight, float offsetBottom) {
        contentRect.set(offsetLeft, offsetTop,
                Math.max(offsetLeft + 1f, chartWidth - offsetRight),
                Math.max(offsetTop + 1f, chartHeight - offsetBottom));
        apply(scaleX, transX);
    }

    public RectF getContentRect() {
        return contentRect;
    }

    public float contentWidth() {
        return contentRect.width();
    }

    public float getScaleX() {
        return scaleX;
    }

    public float getTransX() {
        return transX;
    }

    public void setMinimumScaleX(float xScale) {
        minScaleX = Math.max(1f, xScale);
        apply(scaleX, transX);
    }

    /** Scrolls by dx pixels (kept inside the data). */
    public void translateX(float dx) {
        apply(scaleX, transX + dx);
    }
}
