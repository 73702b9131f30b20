package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.view.View;

/**
 * Stand-in for AndroidPicker's NumberPicker (the library is not served here): a dialog with one
 * wheel of the whole numbers start, start + step, ... up to end, with an optional unit label.
 * OK hands the picked index and number to the OnNumberPickListener.
 */
public class NumberPicker extends ConfirmPicker {

    /** Called with the index of the picked number in the range and the number itself. */
    public abstract static class OnNumberPickListener {
        public abstract void onNumberPicked(int index, Number item);
    }

    private int start;
    private int end;
    private int step = 1;
    private int selectedValue;
    private String label = "";
    private OnNumberPickListener listener;
    private android.widget.NumberPicker wheel;

    public NumberPicker(Activity activity) {
        super(activity);
    }

    public void setRange(int start, int end) {
        setRange(start, end, 1);
    }

    public void setRange(int start, int end, int step) {
        this.start = start;
        this.end = end;
        this.step = step > 0 ? step : 1;
    }

    /** Unit shown after the wheel. */
    public void setLabel(String label) {
        this.label = label;
    }

    /** Selects the number of the range nearest to value. */
    public void setSelectedItem(int value) {
        this.selectedValue = value;
    }

    public void setOnNumberPickListener(OnNumberPickListener listener) {
        this.listener = listener;
    }

    private int count() {
        return end < start ? 0 : (end - start) / step + 1;
    }

    @Override
    protected View makeCenterView() {
        int count = count();
        String[] items = new String[count];
        for (int i = 0; i < count; i++) {
            items[i] = String.valueOf(start + i * step);
        }
        int index = Math.round((selectedValue - start) / (float) step);
        wheel = makeWheel(items, index);
        return centeredRow(labelled(null, wheel, label));
    }

    @Override
    protected void onSubmit() {
        if (wheel == null || count() == 0) {
            return;
        }
        int index = wheel.getValue();
        int value = start + index * step;
        selectedValue = value;
        if (listener != null) {
            listener.onNumberPicked(index, value);
        }
    }
}
