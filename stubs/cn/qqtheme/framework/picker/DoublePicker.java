package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.view.View;

import java.util.List;

/**
 * Stand-in for AndroidPicker's DoublePicker (the library is not served here): a dialog with two
 * wheels side by side (e.g. whole kilograms and tenths), each with optional labels on its left
 * and right. OK hands the two picked indexes to the OnPickListener.
 */
public class DoublePicker extends ConfirmPicker {

    public interface OnPickListener {
        void onPicked(int selectedFirstIndex, int selectedSecondIndex);
    }

    private final List<String> firstData;
    private final List<String> secondData;
    private String firstPrefix, firstSuffix, secondPrefix, secondSuffix;
    private int firstIndex;
    private int secondIndex;
    private OnPickListener listener;
    private android.widget.NumberPicker firstWheel;
    private android.widget.NumberPicker secondWheel;

    public DoublePicker(Activity activity, List<String> firstData, List<String> secondData) {
        super(activity);
        this.firstData = firstData;
        this.secondData = secondData;
    }

    /** Labels before and after the first wheel (null for none). */
    public void setFirstLabel(String prefix, String suffix) {
        firstPrefix = prefix;
        firstSuffix = suffix;
    }

    /** Labels before and after the second wheel (null for none). */
    public void setSecondLabel(String prefix, String suffix) {
        secondPrefix = prefix;
        secondSuffix = suffix;
    }

    public void setSelectedIndex(int firstIndex, int secondIndex) {
        this.firstIndex = firstIndex;
        this.secondIndex = secondIndex;
    }

    public void setOnPickListener(OnPickListener listener) {
        this.listener = listener;
    }

    @Override
    protected View makeCenterView() {
        firstWheel = makeWheel(firstData.toArray(new String[0]), firstIndex);
        secondWheel = makeWheel(secondData.toArray(new String[0]), secondIndex);
        return centeredRow(labelled(firstPrefix, firstWheel, firstSuffix),
                labelled(secondPrefix, secondWheel, secondSuffix));
    }

    @Override
    protected void onSubmit() {
        if (firstWheel == null || firstData.isEmpty() || secondData.isEmpty()) {
            return;
        }
        firstIndex = firstWheel.getValue();
        secondIndex = secondWheel.getValue();
        if (listener != null) {
            listener.onPicked(firstIndex, secondIndex);
        }
    }
}
