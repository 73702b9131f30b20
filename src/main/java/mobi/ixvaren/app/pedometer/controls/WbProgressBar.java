/*
 * Draws a step-progress bar as one thick horizontal line. The line has a filled segment from the
 * left edge to the share currentStep/targetStep of the width, then the unfilled rest, with an
 * optional whole-number percent label at the boundary. onMeasure and the step setters compute the
 * filled width, and onDraw only reads that cached value. The step setters also pass the new count,
 * truncated to int, to an optional listener.
 */
package mobi.ixvaren.app.pedometer.controls;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import mobi.ixvaren.app.pedometer.R;

public class WbProgressBar extends View {

    private Paint barPaint = new Paint();
    private RectF bounds;
    /**
     * Steps are floats so the fill ratio is a float division; the constructor defaults them to 0
     * current and 8000 target.
     */
    private float currentStep;
    private int barColor;
    private int activedColor;
    private int barHeight;
    private float targetStep;
    private int viewWidth;
    private int viewHeight;
    /**
     * Pixel length of the filled segment, cached by onMeasure and updateActivedBarWidth and read
     * by onDraw; the clamp keeps it at or below viewWidth.
     */
    private float activedBarWidth;
    private Paint textPaint = new Paint();
    private boolean showText = false;

    public float getCurrentStep() {
        return currentStep;
    }

    public float getTargetStep() {
        return targetStep;
    }

    private OnStepChangedListener onStepChangedListener;

    public float getActivedBarWidth() {
        return activedBarWidth;
    }

    public WbProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        Resources res = getResources();
        // Custom attributes are read by styleable index; any that is absent falls back to the
        // given default.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.WbProgressBar);

        targetStep = a.getFloat(5, 8000);
        currentStep = a.getFloat(3, 0);
        barHeight = a.getDimensionPixelSize(2, res.getDimensionPixelSize(R.dimen.pedo_progress_bar_height));
        activedColor = a.getColor(0, ContextCompat.getColor(getContext(), R.color.icon_actived));
        barColor = a.getColor(1, ContextCompat.getColor(getContext(), R.color.icon_normal));
        int textColor = a.getColor(6, ContextCompat.getColor(getContext(), R.color.colorWhite));
        showText = a.getBoolean(4, false);

        a.recycle();
    }

    /**
     * The fill is the step ratio scaled to the last measured width, clamped to the full width once
     * the goal is passed. For example, 2000 of 8000 steps on a 400 px bar gives 100 px, and 9000
     * of 8000 gives 400 px.
     */
    private void updateActivedBarWidth(){
        if (currentStep <= targetStep) {
            activedBarWidth = currentStep / targetStep * viewWidth;
        } else {
            activedBarWidth = viewWidth;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        bounds = new RectF(0, 0, viewWidth, viewHeight);

        // The stroke width is the bar height, so each line is a band barHeight thick centred
        // vertically; the two bands meet at activedBarWidth.
        barPaint.setStrokeWidth(barHeight);

        // Draw actived bar
        barPaint.setColor(activedColor);
        canvas.drawLine(0, bounds.centerY(), activedBarWidth, bounds.centerY(), barPaint);

        // Draw inactived bar
        barPaint.setColor(barColor);
        canvas.drawLine(activedBarWidth, bounds.centerY(), viewWidth, bounds.centerY(), barPaint);

        // Draw text percent
        if (showText) {
            Resources res = getResources();
            // Text is 80% of the bar height. If the fill is shorter than three text heights, the
            // label is left-aligned from the fill's end in the fill colour. Otherwise it is
            // right-aligned to end there in the empty-bar colour. With a 20 px bar, text is 16 px
            // and the threshold is 48 px.
            float textSize = barHeight * 0.8f;

            textPaint.setAntiAlias(true);

            if (activedBarWidth < textSize * 3) {
                textPaint.setTextAlign(Paint.Align.LEFT);
                textPaint.setColor(activedColor);
            } else {
                textPaint.setTextAlign(Paint.Align.RIGHT);
                textPaint.setColor(barColor);
            }

            textPaint.setTextSize(textSize);

            // The percent is not clamped, so 12000 of 8000 reads 150% while the bar stays full;
            // the baseline drops a third of the text size below centre.
            float percent = currentStep / targetStep * 100;
            canvas.drawText(String.format("%d", (int)percent) + "%", activedBarWidth, bounds.centerY() + textSize / 3, textPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width takes the spec size whatever its mode; height takes the exact size when imposed,
        // otherwise the bar height.
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int desiredHeight = barHeight;

        if (heightMode == MeasureSpec.EXACTLY) {
            viewHeight = heightSize;
        } else {
            viewHeight = desiredHeight;
        }

        if (currentStep <= targetStep) {
            activedBarWidth = currentStep / targetStep * viewWidth;
        } else {
            activedBarWidth = viewWidth;
        }

        setMeasuredDimension(viewWidth, viewHeight);
    }

    public void setActivedColor(int activedColor) {
        this.activedColor = activedColor;
        invalidate();
    }

    public void setBarColor(int barColor) {
        this.barColor = barColor;
        invalidate();
    }

    public void setBarHeight(int barHeight) {
        this.barHeight = barHeight;
        invalidate();
    }

    /**
     * postInvalidate queues the redraw on the UI thread, so this can be called from another
     * thread; the listener runs on the caller's thread.
     */
    public void setCurrentStep(int step) {
        currentStep = step;
        updateActivedBarWidth();
        postInvalidate();
        if (onStepChangedListener != null) {
            onStepChangedListener.onStepChanged((int)currentStep);
        }
    }


    public void setOnStepChangedListener(OnStepChangedListener onStepChangedListener) {
        this.onStepChangedListener = onStepChangedListener;
    }

    /**
     * A new goal moves the fill boundary, so the width is recomputed before the redraw; no
     * listener call is made here.
     */
    public void setTargetStep(float targetStep) {
        this.targetStep = targetStep;
        updateActivedBarWidth();
        postInvalidate();
    }

    public void setTextColor(int textColor) {
        invalidate();
    }

    /**
     * Float form of setCurrentStep, in the same order: store, recompute the fill, schedule a
     * redraw, notify. The listener gets the count truncated toward zero, so 1234.9 reports 1234.
     */
    public void setCurrentStep(float step){
        currentStep = step;
        updateActivedBarWidth();
        postInvalidate();
        if (onStepChangedListener != null){
            onStepChangedListener.onStepChanged((int)step);
        }
    }

    public interface OnStepChangedListener {
        void onStepChanged(int steps);
    }

}
