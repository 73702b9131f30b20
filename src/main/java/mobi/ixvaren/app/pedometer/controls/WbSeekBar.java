/*
 * A labelled slider built from an inflated layout: a WbProgressBar track, a draggable icon-font
 * thumb, a value label that follows the thumb, and min and max labels. The integer value maps onto
 * the bar's 0–100 step scale through computeStep, and back through computeValue. Dragging turns
 * the thumb's left margin in pixels into a step through toStepFromPixels, measured against
 * maxWidth, which onMeasure sets. setValue moves the thumb to the bar's active width. A drag
 * updates value on each move but reports it to the value listener only on release, and a set step
 * listener leaves the label text to the caller.
 */
package mobi.ixvaren.app.pedometer.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.utils.ColorUtils;
import mobi.ixvaren.app.pedometer.utils.PedoUtils;

import solid.ren.skinlibrary.base.SkinBaseActivity;
import solid.ren.skinlibrary.loader.SkinManager;

public class WbSeekBar extends LinearLayout {

    private Typeface iconTypeface;
    private WbProgressBar progressBar;
    private TextView thumbLabel;
    private TextView valueLabel;
    private TextView minLabel;
    private TextView maxLabel;
    private int max;
    private int min;
    private int value;
    /**
     * Caps the drag range when the width spec is not EXACTLY; read from a dimension resource.
     */
    private int defaultWidth;
    /**
     * Largest left margin the thumb may take, in pixels; it stays 0 until onMeasure runs.
     */
    private int maxWidth;
    /**
     * Only its presence is checked here: when non-null, dragging and setValue stop writing the
     * value into valueLabel.
     */
    private WbProgressBar.OnStepChangedListener stepListener;

    public WbSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.layout_wbseekbar, this, true);
        progressBar = (WbProgressBar) view.findViewById(R.id.progressBar);
        thumbLabel = (TextView) view.findViewById(R.id.wbseekbar_thumb);
        valueLabel = (TextView) view.findViewById(R.id.wbseekbar_value);
        minLabel = (TextView) view.findViewById(R.id.text_seekbar_min);
        maxLabel = (TextView) view.findViewById(R.id.text_seekbar_max);
        if (this.isInEditMode()) {
            iconTypeface = Typeface.createFromAsset(context.getAssets(), "iconfont.ttf");
        } else {
            iconTypeface = PedoUtils.getIconTypeface();
        }
        thumbLabel.setTypeface(iconTypeface);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.WbSeekBar);
        // Attributes are read by index, so the entry order of R.styleable.WbSeekBar decides which
        // index is max, min and value; the defaults give a 60..200 range starting at 120.
        this.max = typedArray.getInt(0, 200);
        this.min = typedArray.getInt(1, 60);
        this.value = typedArray.getInt(2, 120);
        maxLabel.setText(String.valueOf(this.max));
        minLabel.setText(String.valueOf(this.min));
        valueLabel.setText(String.valueOf(this.value));
        defaultWidth = (int) getResources().getDimension(R.dimen.progressbar_default_width);
        typedArray.recycle();
        // The bar gets half the margin on each side, and onMeasure subtracts the whole margin from
        // the width, so the thumb's travel matches the bar's inner length.
        margin = (int) getResources().getDimension(R.dimen.margin);
        RelativeLayout.LayoutParams layoutParams =
                (RelativeLayout.LayoutParams) progressBar.getLayoutParams();
        layoutParams.leftMargin = margin / 2;
        layoutParams.rightMargin = margin / 2;
        progressBar.setLayoutParams(layoutParams);
        // The bar works on a fixed 0–100 step scale; value 120 in 60..200 becomes 60/140*100 ≈
        // 42.9.
        progressBar.setTargetStep(100);
        progressBar.setCurrentStep(computeStep());
        progressBar.setBarColor(ColorUtils.toArgb(SkinManager.getInstance().getColor(R.color.wbProcessbarBarColor)));
        // the active color is used for the bar and the thumb
        int actived = ColorUtils.toArgb(SkinManager.getInstance().getColor(R.color.wbSeekbarActivedColor));
        progressBar.setActivedColor(actived);
        thumbLabel.setTextColor(actived);
        thumbLabel.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return onThumbTouch(v, event);
            }
        });
        // Placing the thumb is posted with a 100 ms delay instead of done inline, so it runs after
        // construction, once the view has had a chance to be laid out.
        thumbLabel.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateThumbPosition();
            }
        }, 100);
    }

    /**
     * Returns the value as a float percentage of the min..max span; max equal to min divides by
     * zero, giving NaN or infinity.
     */
    private float computeStep() {
        return (value - min) * 1.0f / (max - min) * 100;
    }

    /**
     * Inverse of computeStep, truncating toward zero: step 43 in 60..200 gives (int)(0.43*140) =
     * 60, plus 60 = 120.
     */
    private int computeValue() {
        return (int) (progressBar.getCurrentStep() * 1.0 / 100 * (max - min)) + min;
    }

    /**
     * Lines up the thumb and the value label with the end of the bar's active part; unlike
     * setValue, it does not pin the label near the right edge.
     */
    private void updateThumbPosition() {
        RelativeLayout.LayoutParams layoutParams =
                (RelativeLayout.LayoutParams) thumbLabel.getLayoutParams();
        layoutParams.leftMargin = (int) progressBar.getActivedBarWidth();
        thumbLabel.setLayoutParams(layoutParams);
        LinearLayout.LayoutParams layoutParams1 =
                (LinearLayout.LayoutParams) valueLabel.getLayoutParams();
        layoutParams1.leftMargin = layoutParams.leftMargin;
        valueLabel.setLayoutParams(layoutParams1);
    }

    /**
     * Raw screen x of the previous touch event, so each move applies only the change since the
     * last one.
     */
    int lastX;
    int margin;

    /**
     * Raw coordinates are used because the thumb itself moves, so view-relative x would shift
     * under the finger. Returning true consumes every event, so the thumb keeps getting the rest
     * of the gesture.
     */
    private boolean onThumbTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = (int) event.getRawX();
                break;
            case MotionEvent.ACTION_MOVE:
                int dx = (int) event.getRawX() - lastX;
                RelativeLayout.LayoutParams layoutParams =
                        (RelativeLayout.LayoutParams) v.getLayoutParams();
                int left = layoutParams.leftMargin;
                // A move that would leave 0..maxWidth is dropped whole rather than clamped, so a
                // fast drag near an edge can stop short of it.
                if (left + dx <= maxWidth && left + dx >= 0) {
                    layoutParams.leftMargin = left + dx;
                }
                v.setLayoutParams(layoutParams);
                progressBar.setCurrentStep(toStepFromPixels(layoutParams.leftMargin));
                LinearLayout.LayoutParams layoutParams1 =
                        (LinearLayout.LayoutParams) valueLabel.getLayoutParams();
                // Keeps the label within the bar: once its right edge would reach maxWidth, it is
                // pinned so that edge sits at maxWidth + margin.
                if (layoutParams.leftMargin + valueLabel.getWidth() < maxWidth) {
                    layoutParams1.leftMargin = layoutParams.leftMargin;
                } else {
                    layoutParams1.leftMargin = maxWidth + margin - valueLabel.getWidth();
                }
                valueLabel.setLayoutParams(layoutParams1);
                // Read back from the bar's stored step, so a drag goes pixels → step (rounded up)
                // → value (truncated).
                value = computeValue();
                if (stepListener == null) {
                    valueLabel.setText("" + value);
                }
                lastX = (int) event.getRawX();
                break;
            // Fires only on release, with the value from the last move; a tap without movement
            // reports the current value unchanged.
            case MotionEvent.ACTION_UP:
                if (valueListener != null)
                    valueListener.onValueChanged(value);
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Rounds up, so any nonzero offset gives at least step 1; 50 px of a 400 px range gives 12.5 →
     * 13.
     */
    private int toStepFromPixels(int pixels) {
        return (int) Math.ceil(pixels * 1.0 / maxWidth * 100);
    }

    public int getVal() {
        return value;
    }

    /**
     * With refresh false, only the field and the label change, and the thumb and bar stay put. The
     * value is not range-checked, and the listener is called even when the value is unchanged.
     */
    public void setValue(int value, boolean refresh) {
        this.value = value;
        if (refresh) {
            progressBar.setCurrentStep(computeStep());
            //更新滑块位置
            RelativeLayout.LayoutParams layoutParams =
                    (RelativeLayout.LayoutParams) thumbLabel.getLayoutParams();
            layoutParams.leftMargin = (int) progressBar.getActivedBarWidth();
            thumbLabel.setLayoutParams(layoutParams);
            //更新滑块值标签位置
            LinearLayout.LayoutParams layoutParams1 =
                    (LinearLayout.LayoutParams) valueLabel.getLayoutParams();
            if (layoutParams.leftMargin + valueLabel.getWidth() < maxWidth) {
                layoutParams1.leftMargin = layoutParams.leftMargin;
            } else {
                layoutParams1.leftMargin = maxWidth + margin - valueLabel.getWidth();
            }
            valueLabel.setLayoutParams(layoutParams1);
        }
        if (stepListener == null) {
            valueLabel.setText("" + value);
        }
        if (valueListener != null)
            valueListener.onValueChanged(value);
    }


    /**
     * Registers only the progress bar for its two skin colours; the thumb colour is set once in
     * the constructor.
     */
    public void applySkin(SkinBaseActivity skinBaseActivity) {
        skinBaseActivity.dynamicAddView(progressBar, "wbProcessbarBarColor", R.color.wbProcessbarBarColor);
        skinBaseActivity.dynamicAddView(progressBar, "wbProcessbarActivedColor", R.color.wbProcessbarActivedColor);
    }

    /**
     * maxWidth comes from the width spec, not the measured width; outside EXACTLY it is also
     * capped at defaultWidth.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int modeMeasure = MeasureSpec.getMode(widthMeasureSpec);
        int sizeMeasure = MeasureSpec.getSize(widthMeasureSpec);
        if (modeMeasure == MeasureSpec.EXACTLY) {
            maxWidth = sizeMeasure - margin;
        } else {
            maxWidth = Math.min(defaultWidth, sizeMeasure) - margin;
        }
    }

    /**
     * Only the field and label change; call setValue(v, true) afterwards to move the thumb and bar
     * to the new scale.
     */
    public void setMax(int max) {
        this.max = max;
        maxLabel.setText(String.valueOf(max));
    }

    public void setMaxLabel(String maxLabel) {
        this.maxLabel.setText(maxLabel);
    }

    public void setMin(int min) {
        this.min = min;
        minLabel.setText(String.valueOf(min));
    }

    public void setMinLabel(String minLabel) {
        this.minLabel.setText(minLabel);
    }

    /**
     * 滑块值标签范围的监听
     */
    public interface OnValueChangedListener {
        void onValueChanged(int value);
    }

    private OnValueChangedListener valueListener;

    public void setOnValueChangedListener(OnValueChangedListener valueListener) {
        this.valueListener = valueListener;
    }

    //实时刷新的值监视
    public void setOnStepChangedListener(final WbProgressBar.OnStepChangedListener listener) {
        this.stepListener = listener;
        // The wrapper turns the bar's step into a value in min..max, rounded to nearest: step 43
        // in 60..200 gives round(60.2 + 60) = 120. computeValue truncates instead, so the two can
        // differ by one.
        progressBar.setOnStepChangedListener(new WbProgressBar.OnStepChangedListener() {
            @Override
            public void onStepChanged(int step) {
                int curVal = (int) Math.round(0.01 * step * (max - min) + min);
                if (listener != null)
                    listener.onStepChanged(curVal);
            }
        });
    }

    public void setValueLabel(String valueLabel) {
        this.valueLabel.setText(valueLabel);
    }
}
