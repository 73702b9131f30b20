package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.view.View;

import java.util.Locale;

/**
 * Stand-in for AndroidPicker's TimePicker (the library is not served here): a dialog with an
 * hour wheel (24-hour clock; mode 3 is the only mode the app uses) and a minute wheel, limited to
 * the range start..end. OK hands the picked hour and minute, as two-digit strings ("07", "30"), to
 * the OnTimePickListener.
 */
public class TimePicker extends ConfirmPicker {

    public interface OnTimePickListener {
        void onTimePicked(String hour, String minute);
    }

    private int startHour = 0;
    private int startMinute = 0;
    private int endHour = 23;
    private int endMinute = 59;
    private int selectedHour;
    private int selectedMinute;
    private OnTimePickListener listener;
    private android.widget.NumberPicker hourWheel;
    private android.widget.NumberPicker minuteWheel;

    /** mode 3 is the 24-hour clock, the only mode the app uses; every mode shows 24 hours here. */
    public TimePicker(Activity activity, int mode) {
        super(activity);
    }

    public void setRangeStart(int hour, int minute) {
        startHour = hour;
        startMinute = minute;
    }

    public void setRangeEnd(int hour, int minute) {
        endHour = hour;
        endMinute = minute;
    }

    public void setSelectedItem(int hour, int minute) {
        selectedHour = hour;
        selectedMinute = minute;
    }

    public void setOnTimePickListener(OnTimePickListener listener) {
        this.listener = listener;
    }

    private static String twoDigits(int value) {
        return String.format(Locale.US, "%02d", value);
    }

    private int firstMinute(int hour) {
        return hour == startHour ? startMinute : 0;
    }

    private String[] minuteItems(int hour) {
        int from = firstMinute(hour);
        int to = hour == endHour ? endMinute : 59;
        String[] items = new String[Math.max(0, to - from + 1)];
        for (int i = 0; i < items.length; i++) {
            items[i] = twoDigits(from + i);
        }
        return items;
    }

    @Override
    protected View makeCenterView() {
        String[] hours = new String[Math.max(0, endHour - startHour + 1)];
        for (int i = 0; i < hours.length; i++) {
            hours[i] = twoDigits(startHour + i);
        }
        hourWheel = makeWheel(hours, selectedHour - startHour);
        int hour = startHour + hourWheel.getValue();
        minuteWheel = makeWheel(minuteItems(hour), selectedMinute - firstMinute(hour));
        hourWheel.setOnValueChangedListener(new android.widget.NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(android.widget.NumberPicker picker, int oldVal, int newVal) {
                int oldHour = startHour + oldVal;
                int newHour = startHour + newVal;
                int minute = firstMinute(oldHour) + minuteWheel.getValue();
                setWheelItems(minuteWheel, minuteItems(newHour), minute - firstMinute(newHour));
            }
        });
        return centeredRow(labelled(null, hourWheel, "时"), labelled(null, minuteWheel, "分"));
    }

    @Override
    protected void onSubmit() {
        if (hourWheel == null || endHour < startHour) {
            return;
        }
        selectedHour = startHour + hourWheel.getValue();
        selectedMinute = firstMinute(selectedHour) + minuteWheel.getValue();
        if (listener != null) {
            listener.onTimePicked(twoDigits(selectedHour), twoDigits(selectedMinute));
        }
    }
}
