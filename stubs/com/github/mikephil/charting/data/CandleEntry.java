package com.github.mikephil.charting.data;

/** Stand-in for MPAndroidChart's CandleEntry (the library is not served here): a candle whose y is the middle of its high and low. */
public class CandleEntry extends Entry {
    private final float high;

    public CandleEntry(float x, float shadowH, float shadowL, float open, float close) {
        super(x, (shadowH + shadowL) / 2f);
        this.high = shadowH;
    }

    public float getHigh() {
        return high;
    }
}
