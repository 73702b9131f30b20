package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.view.View;

import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for AndroidPicker's SinglePicker (the library is not served here): a dialog with one
 * wheel of the given items (shown by toString()). OK hands the picked index and item to the
 * OnItemPickListener.
 */
public class SinglePicker<T> extends ConfirmPicker {

    public interface OnItemPickListener<T> {
        void onItemPicked(int index, T item);
    }

    private final List<T> items;
    private int selectedIndex;
    private OnItemPickListener<T> listener;
    private android.widget.NumberPicker wheel;

    public SinglePicker(Activity activity, T[] items) {
        super(activity);
        this.items = Arrays.asList(items);
    }

    public void setSelectedIndex(int index) {
        this.selectedIndex = index;
    }

    public void setOnItemPickListener(OnItemPickListener<T> listener) {
        this.listener = listener;
    }

    @Override
    protected View makeCenterView() {
        String[] labels = new String[items.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = String.valueOf(items.get(i));
        }
        wheel = makeWheel(labels, selectedIndex);
        return centeredRow(wheel);
    }

    @Override
    protected void onSubmit() {
        if (wheel == null || items.isEmpty()) {
            return;
        }
        selectedIndex = wheel.getValue();
        if (listener != null) {
            listener.onItemPicked(selectedIndex, items.get(selectedIndex));
        }
    }
}
