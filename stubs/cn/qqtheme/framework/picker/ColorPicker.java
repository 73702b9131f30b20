package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Stand-in for AndroidPicker's ColorPicker (the library is not served here): a dialog with a
 * colour swatch and red, green and blue sliders (0-255). OK hands the opaque colour to the
 * OnColorPickListener; the next show() starts from the last picked colour.
 */
public class ColorPicker extends ConfirmPicker {

    public interface OnColorPickListener {
        void onColorPicked(int pickedColor);
    }

    private int color = Color.WHITE;
    private OnColorPickListener listener;
    private final SeekBar[] bars = new SeekBar[3];

    public ColorPicker(Activity activity) {
        super(activity);
    }

    public void setOnColorPickListener(OnColorPickListener listener) {
        this.listener = listener;
    }

    private int barColor() {
        return Color.rgb(bars[0].getProgress(), bars[1].getProgress(), bars[2].getProgress());
    }

    @Override
    protected View makeCenterView() {
        LinearLayout box = new LinearLayout(activity);
        box.setOrientation(LinearLayout.VERTICAL);
        int pad = dp(16);
        box.setPadding(pad, 0, pad, 0);
        final View swatch = new View(activity);
        swatch.setBackgroundColor(color);
        box.addView(swatch, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(48)));
        String[] names = {"R", "G", "B"};
        int[] values = {Color.red(color), Color.green(color), Color.blue(color)};
        SeekBar.OnSeekBarChangeListener update = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (bars[2] != null) {
                    swatch.setBackgroundColor(barColor());
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
        for (int i = 0; i < 3; i++) {
            LinearLayout row = new LinearLayout(activity);
            row.setOrientation(LinearLayout.HORIZONTAL);
            TextView name = new TextView(activity);
            name.setText(names[i]);
            row.addView(name);
            SeekBar bar = new SeekBar(activity);
            bar.setMax(255);
            bar.setProgress(values[i]);
            bar.setOnSeekBarChangeListener(update);
            bars[i] = bar;
            row.addView(bar, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            box.addView(row);
        }
        return box;
    }

    @Override
    protected void onSubmit() {
        if (bars[0] == null) {
            return;
        }
        color = barColor();
        if (listener != null) {
            listener.onColorPicked(color);
        }
    }
}
