/*
 * A numeric spinner whose up and down icon buttons step an integer or a one-decimal value through
 * min..max, wrapping at either end. valueType, read once from attributes, picks the layout and the
 * state used: value for "integer" and floatValue otherwise. In float mode the whole and tenths
 * digits are separate views, and the selected one decides whether a step is the attribute step or
 * 0.1. Holding a button runs increment or decrement on a Timer thread every 120 ms, and the
 * setValue overloads range-check, notify the listener and post a redraw to the UI thread. The
 * timer is cancelled on detach and recreated on attach.
 */
package mobi.ixvaren.app.pedometer.controls;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Vibrator;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.utils.PedoUtils;

import solid.ren.skinlibrary.base.SkinBaseFragment;

public class WbSpiner extends LinearLayout {
    private TextView valueView;
    private TextView fractionView;
    private TextView selectedView;
    private TextView decreaseButton;
    private TextView increaseButton;
    private Typeface iconTypeface;
    private String valueType;
    private Timer timer;
    private Vibrator vibrator;
    private TimerTask repeatTask;
    private OnValueChangeListener valueListener;
    /**
     * -1 means no value; the display is empty for any value not above 0.
     */
    private int value = -1;
    /**
     * Same empty sentinel for float mode; kept to tenths through roundToTenth.
     */
    private float floatValue = -1;
    private int max;
    private int min;
    private int step = 1;
    private int textSize;
    private int textColor;
    private int buttonTextSize;
    private int buttonColor;
    /**
     * From the empty state, the first press starts here before stepping: with default 10 and step
     * 1, up shows 11 and down shows 9.
     */
    private int defaultValue = -1;//如果当前没有值，则可用默认值 合法范围之内
    private Drawable selectedBackground;
    private Drawable unselectedBackground;

    public WbSpiner(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (this.isInEditMode()) {
            iconTypeface = Typeface.createFromAsset(context.getAssets(), "iconfont.ttf");
        } else {
            iconTypeface = PedoUtils.getIconTypeface();
        }
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        Resources resources = getResources();
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.WbSpiner);
        buttonTextSize = resources.getDimensionPixelSize(R.dimen.spiner_button_size);
        textSize = typedArray.getDimensionPixelSize(6, resources.getDimensionPixelSize(R.dimen
                .spiner_text_size));
        textColor = typedArray.getColor(5, ContextCompat.getColor(getContext(), R.color
                .wbProcessbarActivedColor));
        // Attributes are read by index, so the entry order of R.styleable.WbSpiner decides what
        // each index means; max and min both default to 0.
        max = typedArray.getInt(1, 0);
        step = typedArray.getInt(4, 1);
        buttonColor = getResources().getColor(R.color.wbProcessbarBarColor);
        min = typedArray.getInt(2, 0);
        value = typedArray.getInt(7, -1);
        // floatValue copies the initial value only when it is positive, so zero or a negative
        // value leaves float mode empty.
        if (value > 0) {
            floatValue = value;
        }
        defaultValue = typedArray.getInt(0, -1);
        valueType = typedArray.getString(3);
        // A missing type means integer mode; every other check compares case-insensitively against
        // "integer", and initView also compares against "float".
        if (valueType == null) {
            valueType = "integer";
        }
        selectedBackground = getResources().getDrawable(R.drawable.spiner_background_selected);
        unselectedBackground = getResources().getDrawable(R.drawable.spiner_background_unselected);
        timer = new Timer();
        // initView must come before refreshView, which reads the views that initView finds.
        initView();
        refreshView();
        typedArray.recycle();
    }

    private void refreshIntegerView() {
        // Posted to the view's queue because increment and decrement reach here from the Timer
        // thread, and views may only be changed on the UI thread.
        WbSpiner.this.post(new Runnable() {
            @Override
            public void run() {
                valueView.setTextColor(textColor);
                valueView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                if (value > 0) {
                    valueView.setText("" + value);
                } else {
                    valueView.setText("");
                }
            }
        });
    }

    /**
     * At or below min, it first jumps to max and then steps, so in 0..10 with step 1, pressing
     * down at 0 shows 9, not 10. The jump sets the field directly, so the listener's old value is
     * max. Float mode does the same on floatValue.
     */
    private void decrement() {
        if (valueType.equalsIgnoreCase("integer")) {
            if (value < 0) {
                value = defaultValue;
            } else if (value <= min) {
                value = max;
            }
            setValue(value - step);    // reached the bottom, wrap
        } else {
            float bstep = step;
            if (selectedView == fractionView) {
                bstep = 0.1f;
            }
            if (floatValue < 0) floatValue = defaultValue;
            else if (floatValue <= min) floatValue = max;
            // Rounded to tenths so that float error from repeated 0.1 steps cannot build up.
            setValue(roundToTenth(floatValue - bstep));
        }
    }

    /**
     * Math.round on a float returns an int: 2.345 → 23.45 → 23 → 2.3.
     */
    private float roundToTenth(float value) {
        return Math.round(value * 10) / 10.0f;
    }

    /**
     * Tenths digit of a tenths-rounded value: 2.3 → (2.3 − 2) * 10 ≈ 3.0 → 3; rounding absorbs the
     * float error.
     */
    private int fractionPart(float value) {
        return Math.round((value - integerPart(value)) * 10);
    }

    private int integerPart(float value) {
        return (int) Math.floor(value);
    }

    /**
     * At or above max, it first jumps to min and then steps, so in 0..10 with step 1, pressing up
     * at 10 shows 1.
     */
    private void increment() {
        if (valueType.equalsIgnoreCase("integer")) {
            if (value < 0) {
                value = defaultValue;
            } else if (value >= max) {
                value = min;
            }
            setValue(value + step);    // reached the top, wrap
        } else {
            float bstep = step;
            if (selectedView == fractionView) {
                bstep = 0.1f;
            }
            if (floatValue < 0) floatValue = defaultValue;
            else if (floatValue >= max) floatValue = min;
            setValue(roundToTenth(floatValue + bstep));
        }
    }

    private void initView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        int view = R.layout.layout_wbspiner;
        // Integer mode inflates a layout with only the value and button views; the float layout
        // also holds the fraction digit and the dot.
        if (valueType.equalsIgnoreCase("integer")) {
            view = R.layout.layout_wbspiner_integer;
        }
        View layout = inflater.inflate(view, this, true);

        decreaseButton = (TextView) layout.findViewById(R.id.text_increase);
        increaseButton = (TextView) layout.findViewById(R.id.text_decrease);
        valueView = (TextView) layout.findViewById(R.id.text_value);

        // Tapping either digit selects it, which sets whether the buttons step by step or by 0.1;
        // the backgrounds show the selection.
        if (valueType.equalsIgnoreCase("float")) {
            valueView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedView = valueView;
                    valueView.setBackground(selectedBackground);
                    fractionView.setBackground(unselectedBackground);
                }
            });
            fractionView = (TextView) layout.findViewById(R.id.text_fraction);
            fractionView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedView = fractionView;
                    fractionView.setBackground(selectedBackground);
                    valueView.setBackground(unselectedBackground);
                }
            });
            TextView dot = (TextView) layout.findViewById(R.id.text_dot);
            dot.setTypeface(iconTypeface);
            dot.setText(getContext().getString(R.string.fa_angle_down));
        }

        decreaseButton.setTypeface(iconTypeface);
        decreaseButton.setText(getContext().getString(R.string.fa_chevron_down));
        decreaseButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                buttonTextSize);

        increaseButton.setTypeface(iconTypeface);
        increaseButton.setText(getContext().getString(R.string.fa_chevron_up));
        increaseButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonTextSize);

        setButtonColor(buttonColor);

        // DOWN starts a repeating increment after 30 ms, then every 120 ms, plus a short
        // vibration. Any other action, including a move, cancels the task.
        increaseButton.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    repeatTask = new TimerTask() {
                        @Override
                        public void run() {
                            increment();
                        }
                    };
                    timer.scheduleAtFixedRate(repeatTask, 30,
                            120);
                    // Android reads the pattern as 50 ms off, then 50 ms on; -1 means no repeat.
                    long[] pattern = {50, 50};
                    vibrator.vibrate(pattern, -1);
                } else {
                    if (repeatTask != null) {
                        repeatTask.cancel();
                        repeatTask = null;
                    }
                }
                return true;
            }
        });

        // Mirrors the increase handler, repeating decrement.
        decreaseButton.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    repeatTask = new TimerTask() {
                        @Override
                        public void run() {
                            decrement();
                        }
                    };
                    timer.scheduleAtFixedRate(repeatTask, 30,
                            120);
                    long[] pattern = {50, 50};
                    vibrator.vibrate(pattern, -1);
                } else {
                    if (repeatTask != null) {
                        repeatTask.cancel();
                        repeatTask = null;
                    }
                }
                return true;
            }
        });

        // Starts with the whole-number part selected, so steps use step until the fraction digit
        // is tapped.
        selectedView = valueView;

    }

    /**
     * In float mode the backgrounds are reapplied here, which is how the background setters take
     * effect.
     */
    private void refreshView() {
        if (valueType.equalsIgnoreCase("integer")) {
            refreshIntegerView();
        } else {
            refreshFloatView();
            if (selectedView == valueView) {
                valueView.setBackground(selectedBackground);
                fractionView.setBackground(unselectedBackground);
            } else {
                fractionView.setBackground(selectedBackground);
                valueView.setBackground(unselectedBackground);
            }
        }
    }

    private void refreshFloatView() {
        // Splits the value over two views, 12.3 showing as "12" and "3"; both are empty when the
        // value is not positive.
        WbSpiner.this.post(new Runnable() {
            @Override
            public void run() {
                valueView.setTextColor(textColor);
                valueView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                fractionView.setTextColor(textColor);
                fractionView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                if (floatValue > 0) {
                    valueView.setText("" + integerPart(floatValue));
                    fractionView.setText("" + fractionPart(floatValue));
                } else {
                    valueView.setText("");
                    fractionView.setText("");
                }
            }
        });
    }

    public float getFloatValue() {
        return floatValue;
    }

    public int getMax() {
        return max;
    }

    public int getMin() {
        return min;
    }

    public int getTextColor() {
        return textColor;
    }

    public int getTextSize() {
        return textSize;
    }

    public int getValue() {
        return value;
    }


    public void setBackgroudSelected(Drawable drawable) {
        selectedBackground = drawable;
        refreshView();
    }

    public void setBackgroudUnselected(Drawable drawable) {
        unselectedBackground = drawable;
        refreshView();
    }

    public void setButtonColor(int buttonColor) {
        decreaseButton.setTextColor(buttonColor);
        increaseButton.setTextColor(buttonColor);
    }

    /**
     * A cancelled Timer cannot schedule again, so a view that is re-attached after a detach needs
     * a new one.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (timer == null) {
            timer = new Timer();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops any repeat in progress and the timer's thread, so no steps fire after detach.
        if (repeatTask != null) {
            repeatTask.cancel();
            repeatTask = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onDetachedFromWindow();
    }

    /**
     * A value above the new max is pulled down through setValue, which notifies the listener; the
     * cast picks the float overload in float mode.
     */
    public void setMax(int max) {
        this.max = max;
        if (valueType.equalsIgnoreCase("integer")) {
            if (value > max)
                setValue(max);
        } else {
            if (floatValue > max)
                setValue((float) max);
        }
        refreshView();
    }

    /**
     * A value below the new min is raised through setValue; this includes the empty -1, so an
     * empty spinner takes min when min is zero or more.
     */
    public void setMin(int min) {
        this.min = min;
        if (valueType.equalsIgnoreCase("integer")) {
            if (value < min)
                setValue(min);
        } else {
            if (floatValue < min)
                setValue((float) min);
        }
        refreshView();
    }

    public void setOnValueChangeListener(OnValueChangeListener onValueChangeListener) {
        valueListener = onValueChangeListener;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        valueView.setTextColor(textColor);
        if (fractionView != null)
            fractionView.setTextColor(textColor);
        refreshView();
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
        refreshView();
    }

    /**
     * A non-negative value outside min..max is ignored; any negative clears to -1 without
     * notifying. The listener runs before the field changes, so getValue inside the callback still
     * returns the old value.
     */
    public void setValue(int value) {
            /* value must be within bounds */
        if (value >= min && value <= max) {
            if (value == this.value) return;

            // notify the change listener
            if (valueListener != null) {
                valueListener.onIntValueChange(this, this.value, value);
            }
            this.value = value;
            refreshView();
        } else if (value < 0) {
            this.value = -1;
            refreshView();
        }
    }

    /**
     * Registers the spinner itself, not its child views, for four skin attributes.
     */
    public void applySkin(SkinBaseFragment skinBaseActivity) {
        skinBaseActivity.dynamicAddView(this, "wbSpinerBackgroundSelected", R.drawable.spiner_background_selected);
        skinBaseActivity.dynamicAddView(this, "wbSpinerBackgroundUnSelected", R.drawable.spiner_background_unselected);
        skinBaseActivity.dynamicAddView(this, "wbSpinerButtonColor", R.color.wbProcessbarBarColor);
        skinBaseActivity.dynamicAddView(this, "wbSpinerTextColor", R.color.wbProcessbarActivedColor);
    }

    /**
     * The range check uses the raw value and the equality check the rounded one: 9.96 with max 10
     * passes and stores 10.0.
     */
    public void setValue(float value) {
        if (value >= min && value <= max) {
            float tvalue = roundToTenth(value);
            if (tvalue == this.floatValue) return;

            // notify the change listener
            if (valueListener != null) {
                valueListener.onFloatValueChange(this, this.floatValue, tvalue);
            }
            floatValue = tvalue;
            refreshView();
        } else if (value < 0) {
            floatValue = -1;
            refreshView();
        }
    }

    /**
     * Each setValue overload calls only its own method, so a spinner notifies through one method,
     * depending on its mode.
     */
    public interface OnValueChangeListener {

        public void onIntValueChange(WbSpiner bs, int oldVal, int newVal);

        public void onFloatValueChange(WbSpiner bs, float oldVal, float newVal);

    }
}
