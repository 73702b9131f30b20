package com.github.mikephil.charting.components;

import android.graphics.Color;
import android.graphics.Typeface;

/** Stand-in for MPAndroidChart's ComponentBase (the library is not served here): enabled flag, text style and offsets (sizes in dp) of a chart part. */
public abstract class ComponentBase {
    private boolean enabled = true;
    private float xOffset = 5f;
    private float yOffset = 5f;
    private float textSize = 10f;
    private int textColor = Color.BLACK;
    private Typeface typeface;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /** Horizontal gap in dp (for a y axis: between labels and the chart area). */
    public void setXOffset(float xOffset) {
        this.xOffset = xOffset;
    }

    public float getXOffset() {
        return xOffset;
    }

    public float getYOffset() {
        return yOffset;
    }

    /** Text size in dp. */
    public void setTextSize(float size) {
        this.textSize = size;
    }

    public float getTextSize() {
        return textSize;
    }

    public void setTextColor(int color) {
        this.textColor = color;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTypeface(Typeface tf) {
        this.typeface = tf;
    }

    public Typeface getTypeface() {
        return typeface;
    }
}
