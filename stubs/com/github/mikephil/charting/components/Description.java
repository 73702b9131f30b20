package com.github.mikephil.charting.components;

/** Stand-in for MPAndroidChart's Description (the library is not served here): a text drawn in the chart's bottom-right corner. */
public class Description extends ComponentBase {
    private String text = "";

    public Description() {
        setTextSize(8f);
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
