package colorpicker.library.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the colour-picker dialog the app calls (origin unknown, not served here): a title,
 * the selected colour as "#RRGGBB" and a grid of colour swatches (12 hues in a strong, a light
 * and a dark shade, then six greys from white to black). The selected colour's swatch is framed.
 * Tapping a swatch selects it and hands it to the OnColorPickedListener; the caller dismisses.
 */
public class ColorPickerDialog extends Dialog {

    public interface OnColorPickedListener {
        void onColorPicked(int color);
    }

    private static final int COLUMNS = 6;

    private final TextView titleView;
    private final TextView colorView;
    private final List<View> swatches = new ArrayList<>();
    private final List<Integer> palette = new ArrayList<>();
    private int selectedColor = Color.WHITE;
    private OnColorPickedListener listener;

    public ColorPickerDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int pad = dp(16);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);

        titleView = new TextView(context);
        titleView.setTextColor(Color.BLACK);
        root.addView(titleView);

        colorView = new TextView(context);
        colorView.setPadding(0, dp(8), 0, dp(8));
        root.addView(colorView);

        buildPalette();
        GridLayout grid = new GridLayout(context);
        grid.setColumnCount(COLUMNS);
        for (final int color : palette) {
            View swatch = new View(context);
            swatch.setContentDescription(toHex(color));
            swatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelectedColor(color);
                    if (listener != null) {
                        listener.onColorPicked(color);
                    }
                }
            });
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.width = dp(36);
            params.height = dp(36);
            params.setMargins(dp(3), dp(3), dp(3), dp(3));
            grid.addView(swatch, params);
            swatches.add(swatch);
        }
        root.addView(grid);
        setContentView(root);
        setSelectedColor(selectedColor);
    }

    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setTitleTextSize(float sp) {
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
    }

    public void setContentTextSize(float sp) {
        colorView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
    }

    public void setSelectedColor(int color) {
        selectedColor = color;
        colorView.setText(toHex(color));
        colorView.setTextColor(Color.BLACK);
        for (int i = 0; i < swatches.size(); i++) {
            int swatchColor = palette.get(i);
            GradientDrawable drawable = new GradientDrawable();
            drawable.setColor(swatchColor);
            boolean selected = (swatchColor & 0xFFFFFF) == (color & 0xFFFFFF);
            drawable.setStroke(selected ? dp(3) : dp(1), selected ? Color.BLACK : Color.LTGRAY);
            swatches.get(i).setBackgroundDrawable(drawable);
        }
    }

    public void setOnColorPickedListener(OnColorPickedListener listener) {
        this.listener = listener;
    }

    private void buildPalette() {
        float[][] shades = {{1f, 1f}, {0.45f, 1f}, {1f, 0.6f}};
        for (float[] shade : shades) {
            for (int hue = 0; hue < 360; hue += 30) {
                palette.add(Color.HSVToColor(new float[]{hue, shade[0], shade[1]}));
            }
        }
        for (int i = 0; i < COLUMNS; i++) {
            int v = 255 - i * 255 / (COLUMNS - 1);
            palette.add(Color.rgb(v, v, v));
        }
    }

    private static String toHex(int color) {
        return String.format("#%06X", color & 0xFFFFFF);
    }

    private int dp(int value) {
        return Math.round(value * getContext().getResources().getDisplayMetrics().density);
    }
}
