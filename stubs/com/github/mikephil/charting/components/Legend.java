package com.github.mikephil.charting.components;

/** Stand-in for MPAndroidChart's Legend (the library is not served here): a colour box and label per data set, below the chart on the left or above it centred. */
public class Legend extends ComponentBase {

    public enum LegendPosition {
        BELOW_CHART_LEFT,
        ABOVE_CHART_CENTER
    }

    private LegendPosition position = LegendPosition.BELOW_CHART_LEFT;
    private boolean wordWrapEnabled = false;

    public void setPosition(LegendPosition position) {
        this.position = position;
    }

    public LegendPosition getPosition() {
        return position;
    }

    /** Lets entries continue on a new line when they do not fit in one. */
    public void setWordWrapEnabled(boolean enabled) {
        this.wordWrapEnabled = enabled;
    }

    public boolean isWordWrapEnabled() {
        return wordWrapEnabled;
    }
}
