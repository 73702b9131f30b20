/*
 * Draws a step-progress ring. A solid arc runs clockwise from 12 o'clock in proportion to
 * currentStep over targetStep, and the rest of the circle is dashed with short tick arcs in the
 * background colour. onMeasure works out the size and then calls layoutRing to fit the ring into a
 * centred square, so ringBounds is null until the first measure. The setters refresh progressSweep
 * through updateSweep and call invalidate. onDraw resets the one shared paint, draws the ticks,
 * then the progress arc. Because of that order, the progress arc reuses the tick stroke width and
 * style.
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

/**
 * 圆环绘制
 */

public class MeasureView extends View {
    /**
     * Canvas angles start at 3 o'clock and run clockwise, so -90 degrees starts arcs at 12
     * o'clock.
     */
    private static float START_ANGLE = -90f;
    private static float FULL_ANGLE = 360f;

    private Paint paint = new Paint();
    private int measuredHeight;
    private int minSize;
    private int measuredWidth;
    private float sizeRatio;
    private RectF ringBounds;
    private int ringBackgroundColor;
    private int ringStepColor;
    private float currentStep;
    /**
     * Default goal, so the sweep is defined before setTargetStep is ever called.
     */
    private float targetStep = 100f;
    private float tickWidth;
    private float ringWidth;
    private float progressSweep = 0f;

    public MeasureView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.MeasureView);
        // TypedArray indexes follow the attribute order in R.styleable.MeasureView; sizeRatio
        // defaults to 0.5.
        sizeRatio = ta.getFloat(1, 0.5f);
        ringBackgroundColor = ta.getColor(0, ContextCompat.getColor(getContext(), R.color.checked_color));
        ringStepColor = ta.getColor(2, ContextCompat.getColor(getContext(), R.color.purple_font));
        minSize = (int) getResources().getDimension(R.dimen.min_ring_size);

        updateSweep();
        ta.recycle();
    }

    private void updateSweep() {
        // With a target of 0 and currentStep 0, the test is false and the ring shows full instead
        // of dividing by zero.
        if (currentStep < targetStep) {
            // Example: 2500 of 10000 steps gives 360 * 0.25 = 90 degrees, a quarter ring.
            progressSweep = (FULL_ANGLE * (currentStep / targetStep));
        } else {
            progressSweep = (FULL_ANGLE);
        }
    }

    private void drawProgress(Canvas canvas) {
        paint.setColor(ringStepColor);
        canvas.drawArc(ringBounds, START_ANGLE, progressSweep, false, paint);
    }

    // Draws every third one-degree tick on the part of the ring not covered by progress
    private void drawTicks(Canvas canvas) {
        paint.setStrokeWidth(tickWidth * 2);
        paint.setStyle(Paint.Style.STROKE);

        float step = (float) (FULL_ANGLE / 360.0);
        // With progressSweep 90, step is 1 degree and 270 ticks are counted. i = 0, 3, ..., 267
        // draws 90 dashes, starting exactly where the progress arc ends.
        int totalTicks = (int) Math.ceil((FULL_ANGLE - progressSweep) / step);

        paint.setColor(ringBackgroundColor);
        for (int i = 0; i < totalTicks; i++) {
            if (i % 3 == 0) {
                float angle = START_ANGLE + progressSweep + step * i;
                canvas.drawArc(ringBounds, angle, step, false, paint);
            }
        }
    }

    private void layoutRing() {
        int minDimension = Math.min(measuredWidth, measuredHeight);

        Resources res = getResources();
        ringWidth = res.getDimension(R.dimen.ring_width);
        tickWidth = ringWidth * 0.25f;

        // This is a square of side minDimension centred in the view, inset by 1.5 ring widths on
        // each side. For 400 x 300 with ringWidth 10, it runs from (65, 15) to (335, 285), a
        // 270-pixel square.
        ringBounds = new RectF((measuredWidth - minDimension) / 2f + ringWidth * 1.5f,
                (measuredHeight - minDimension) / 2f + ringWidth * 1.5f,
                (measuredWidth + minDimension) / 2f - ringWidth * 1.5f,
                (measuredHeight + minDimension) / 2f - ringWidth * 1.5f);

        minSize = (int) res.getDimension(R.dimen.min_ring_size);
    }

    private void resetPaint() {
        paint.reset();
        paint.setAntiAlias(true);
    }

    public float getCurrentStep() {
        return currentStep;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // drawTicks changes the stroke width and style on the shared paint, so the paint is reset
        // first to keep one frame's settings from leaking into the next.
        resetPaint();
        drawTicks(canvas);
        drawProgress(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSpec = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSpec = MeasureSpec.getSize(heightMeasureSpec);

        int computedWidth;
        // When the width is exact it is kept as given, and computedWidth = width * sizeRatio (for
        // example 600 * 0.5 = 300) becomes the height unless the height is also exact.
        if (widthMode == MeasureSpec.EXACTLY) {
            measuredWidth = widthSpec;
            computedWidth = (int) (widthSpec * sizeRatio);
        } else {
            // Otherwise the width is min_ring_size, capped by the available size.
            computedWidth = Math.min(minSize, widthSpec);
            measuredWidth = computedWidth;
        }
        if (heightMode == MeasureSpec.EXACTLY) {
            measuredHeight = heightSpec;
        } else {
            measuredHeight = Math.min(computedWidth, heightSpec);
        }

        // layoutRing reads measuredWidth and measuredHeight, so it must run after both are set.
        layoutRing();
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    public void setCurrentStep(int currentSteps) {
        // Stored as a float so that updateSweep divides in floating point rather than truncating.
        this.currentStep = currentSteps;
        updateSweep();
        invalidate();
    }

    public void setRingBackgroundColor(int ringBackgroundColor) {
        this.ringBackgroundColor = ringBackgroundColor;
        invalidate();
    }

    public void setRingStepColor(int ringStepColor) {
        this.ringStepColor = ringStepColor;
        invalidate();
    }

    public void setTargetStep(int targetStep) {
        this.targetStep = targetStep;
        updateSweep();
        invalidate();
    }
}
