/*
 * Draws a step ring: a 300-degree arc that leaves a 60-degree gap at the bottom. Each draw paints,
 * in order, an optional circular photo, tick marks for the unfinished part, the step arc, the run
 * arc, and the text. Setters store a value, recompute the arc sweeps that depend on it, and
 * invalidate. onMeasure picks the view size and calls initLayout, which derives the ring bounds,
 * stroke width and text sizes that drawing needs. The reversed flag swaps the step and background
 * colors and shows the remaining steps instead of the count.
 */
package mobi.ixvaren.app.pedometer.controls.ring;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.utils.AppUtils;
import mobi.ixvaren.app.pedometer.utils.ColorUtils;

/**
 * 运动环
 */
public class RingView extends View implements RingControl {
    /**
     * Canvas angles run clockwise from 3 o'clock, so 120 is lower left and the arc ends at 120 +
     * 300 = 420, which is 60 degrees, lower right.
     */
    private static float arcStartAngle = 120;
    private static float totalSweepAngle = 300.0f;
    private int viewWidth;
    private int viewHeight;
    private float aspectRatio; // 高宽比，宽度固定时用于计算高度
    private float ringInset; // 环动画区域左上给图片留的内边距
    private float strokeWidth; // 环线宽度基数
    private int maxSize; // 控件最大尺寸

    private int backgroundColor;
    private int stepColor;
    private int runColor;

    private String label;

    private float targetStep;
    private float currentStep;
    private float runStep;
    private float stepSweep;
    private float runSweep;

    private Paint ringPaint = new Paint();
    private Paint textPaint = new Paint();
    private Paint photoPaint = new Paint();
    private RectF ringBounds;
    private float stepTextSize; // 字号大小
    private float labelTextSize;

    private float zoomFactor;
    private Bitmap photo;

    private boolean reversed;

    public RingView(Context context, AttributeSet attrs) {
        super(context, attrs);

        stepSweep = 0.0f;
        runSweep = 0.0f;
        reversed = false;
        zoomFactor = 1.0f;

        // Attributes are read by position in R.styleable.RingView, so reordering the declared
        // attributes changes what each read gets.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RingView);

        aspectRatio = a.getFloat(4, 0.5f);
        backgroundColor = a.getColor(2, ContextCompat.getColor(getContext(), R.color.ring_bg));
        stepColor = a.getColor(6, ContextCompat.getColor(getContext(), R.color.ring_bg_step));
        runColor = a.getColor(5, ContextCompat.getColor(getContext(), R.color.ring_bg_running));
        targetStep = a.getFloat(9, 8000);
        currentStep = a.getFloat(0, 0);
        runStep = a.getFloat(8, 0);

        // The three ring color setters apply the same ColorUtils.toArgb conversion, so constructor
        // and setter colors match.
        backgroundColor = ColorUtils.toArgb(backgroundColor);
        stepColor = ColorUtils.toArgb(stepColor);
        runColor = ColorUtils.toArgb(runColor);

        // Both sweeps need targetStep, currentStep and runStep, so they are computed only after
        // all three are read.
        updateStepSweep();
        updateRunSweep();

        a.recycle();
    }

    private void updateStepSweep() {
        // For example, 2000 of 8000 gives 300 * 0.25 = 75 degrees. Reaching or passing the target
        // caps the arc at 300. A target of 0 with 0 steps also takes the capped branch.
        if (currentStep < targetStep) {
            // 圆环从120起始，开口向下，直到60度止，总共占300度，剩下60度开口
            // 如果步数小于目标步数，则按目标步数的百分比（比例）换算成角度（最大不超过300度）
            stepSweep = totalSweepAngle * (currentStep / targetStep);
        } else {
            stepSweep = totalSweepAngle;
        }
    }

    private void updateRunSweep() {
        // Below the target, running is measured against the target: 2000 run of 8000 gives 75
        // degrees. At or past the target it is measured against currentStep: 5000 of 10000 gives
        // 150 degrees. The run arc stays within the full ring while runStep is at most
        // currentStep.
        if (currentStep < targetStep) {
            runSweep = totalSweepAngle * (runStep / targetStep);
        } else {
            runSweep = totalSweepAngle * (runStep / currentStep);
        }
    }

    private void drawStepRing(Canvas c) {
        // The width and STROKE style are left on ringPaint by drawTicks, so this must run after
        // it. When reversed, progress is painted in the background color and the ticks in the step
        // color.
        ringPaint.setColor(reversed ? backgroundColor : stepColor);
        c.drawArc(ringBounds, arcStartAngle, stepSweep, false, ringPaint);
        drawStepMarker(c, stepSweep);
    }

    private void drawPhoto(Canvas c) {
        try {
            if (photo != null) {
                // A new circular bitmap is built on every draw, with a diameter of the ring width
                // minus the inset on both sides. It is recycled right after drawing. Any exception
                // skips the photo for that frame.
                Bitmap pi = AppUtils.toCircleAvatar(photo, ringBounds.width() - ringInset * 2, 0, 0);
                c.drawBitmap(pi, ringBounds.left + ringInset, ringBounds.top + ringInset, photoPaint);
                pi.recycle();
            }
        } catch (Exception ex) {
        }
    }

    private void drawStepMarker(Canvas c, float sweepAngle) {
        // 由点X计算任意圆点位置：x1=x0 + r*Math.cos(a); y1=y0 + r*Math.sin(a)
        //                     x2=x0 + r*Math.cos(a); y2=y0 - r*Math.sin(a)
        // 以2PI-a做角度，sin(2PI-a) = -sin(a)

        float cx = ringBounds.centerX();
        float cy = ringBounds.centerY();
        float x, y;
        float w = strokeWidth;

        // The radius is half the shorter side of ringBounds, the same circle drawArc follows when
        // the bounds are square.
        float r = ringBounds.width() < ringBounds.height() ? ringBounds.width() / 2 : ringBounds.height() / 2;
        // Mirroring the angle gives x = cx + r cos(θ) and y = cy + r sin(θ), matching Canvas's
        // y-down clockwise angles. With a sweep of 0, θ = 120 degrees puts the dot at (cx - 0.5r,
        // cy + 0.866r), lower left.
        double a = 2 * Math.PI - (arcStartAngle + sweepAngle) * Math.PI / 180;
        x = (float) (cx + r * Math.cos(a));
        y = (float) (cy - r * Math.sin(a));

        // A circle of radius w stroked 2w wide covers from 0 to 2w, a solid dot 4w across that
        // matches the arc thickness. The next arc must set its width back, as drawRunRing does.
        ringPaint.setStrokeWidth(w * 2);
        c.drawCircle(x, y, w, ringPaint);
    }

    private void drawRunRing(Canvas c) {
        ringPaint.setStrokeWidth(strokeWidth * 4);
        ringPaint.setColor(runColor);

        c.drawArc(ringBounds, arcStartAngle, runSweep, false, ringPaint);
        drawStepMarker(c, runSweep);
    }

    private void drawTicks(Canvas c) {
        ringPaint.setStrokeWidth(strokeWidth * 4);
        ringPaint.setStyle(Paint.Style.STROKE);

        // 剩余部分用刻度绘制
        float spacingAngle = (float) (totalSweepAngle / 600d);    // 刻度间隔0.5度
        // The unfinished part is split into 0.5-degree steps, and every fifth one is drawn, giving
        // a 0.5-degree dash every 2.5 degrees. With stepSweep 75, ceil(225 / 0.5) = 450 steps draw
        // dashes at i = 0, 5, ..., 445, so 90 dashes start where the step arc ends.
        int ticks = (int) Math.ceil((totalSweepAngle - stepSweep) / spacingAngle);

        ringPaint.setColor(reversed ? stepColor : backgroundColor);

        for (int i = 0; i < ticks; i++) {
            if (i % 5 != 0) continue;

            float angle = arcStartAngle + stepSweep + i * spacingAngle;
            c.drawArc(ringBounds, angle, spacingAngle, false, ringPaint);
        }
    }

    private void drawLabels(Canvas c) {
        textPaint.setTextSize(stepTextSize);
        textPaint.setColor(stepColor);
        Typeface tf = Typeface.create("", Typeface.BOLD);
        textPaint.setTypeface(tf);

        String stepText = String.valueOf((int) currentStep);
        // In reversed mode the big number is target minus current, clamped at 0 so a passed target
        // shows 0.
        if (reversed) {
            float nums = targetStep - currentStep;
            stepText = String.valueOf((int) (nums > 0 ? nums : 0));
        }
        Rect r = new Rect();
        textPaint.getTextBounds(stepText, 0, stepText.length(), r);
        // The text is centered horizontally by the CENTER align set in initLayout. The baseline
        // sits half a text size below the center.
        c.drawText(stepText, ringBounds.centerX(), ringBounds.centerY() + stepTextSize / 2, textPaint);

        textPaint.setTypeface(Typeface.DEFAULT);
        textPaint.setTextSize(labelTextSize);
        textPaint.setColor(backgroundColor);
        // The target line sits below the count and the current date above it. The date is
        // formatted on each draw in the default locale and time zone.
        c.drawText(label + " " + (int) targetStep, ringBounds.centerX(), ringBounds.centerY() + stepTextSize * 1.2f, textPaint);
        c.drawText(new SimpleDateFormat("yyyy.M.d").format(new Date(System.currentTimeMillis())), ringBounds.centerX(), ringBounds.centerY() - stepTextSize + labelTextSize * 1, textPaint);

        // 显示剩余步数
        if (reversed) {
            textPaint.setTextSize(labelTextSize - 5);
            textPaint.setColor(stepColor);
            c.drawText("剩余步数",
                    ringBounds.centerX(),
                    ringBounds.centerY() + stepTextSize / 2 + labelTextSize * 1.4f,
                    textPaint
            );
        }
    }

    /**
     * This runs only from onMeasure, so a new zoom factor changes stroke and text sizes at the
     * next measure, which setFontZoomFactor requests.
     */
    private void initLayout() {
        // get the smallest of the w and h
        final float MULTIPLIER = 0.25f;
        // Bounds are centered horizontally inside a square of the smaller side, inset 1.5 times
        // the padding on every edge. For example, 400x200 with a 16px inset gives m = 200 and
        // bounds from (124, 24) to (276, 176). The stroke base is 16 * 0.25 * zoom, so at zoom 1
        // the arcs are 16px thick.
        int m = Math.min(viewWidth, viewHeight);
        Resources res = getResources();

        ringInset = res.getDimension(R.dimen.picker_normal_padding);
        strokeWidth = ringInset * MULTIPLIER * zoomFactor;
        ringBounds = new RectF(
                (viewWidth - m) / 2f + ringInset * 1.5f,
                ringInset * 1.5f,
                (viewWidth + m) / 2f - ringInset * 1.5f,
                viewHeight - ringInset * 1.5f);
        maxSize = (int) res.getDimension(R.dimen.ring_max_size);

        stepTextSize = res.getDimensionPixelSize(R.dimen.text_size_biggish) * zoomFactor;
        labelTextSize = res.getDimensionPixelSize(R.dimen.text_size_normal) * zoomFactor;
        label = res.getString(R.string.label_target);

        ContextCompat.getColor(getContext(), R.color.black_60);

        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);

        photoPaint.setAntiAlias(true);
    }

    private void resetPaint() {
        ringPaint.reset();
        ringPaint.setAntiAlias(true);
    }

    @Override
    public boolean loadPhoto(InputStream bmp, int w, int h) {
        try {
            // BitmapFactory returns null for undecodable data, so a failed load clears the
            // previous photo and nothing is drawn. The w and h values are not used. The stream is
            // not closed here; the caller keeps it.
            photo = BitmapFactory.decodeStream(bmp);
        } catch (Exception ex) {
        }

        invalidate();
        return true;
    }

    @Override
    public boolean loadPhoto(String path, int w, int h) {
        try {
            photo = BitmapFactory.decodeFile(path);
        } catch (Exception ex) {

        }

        invalidate();
        return true;
    }

    @Override
    public void release() {

    }

    @Override
    public boolean setPhotoPath(String path) {
        return false;
    }

    public int getCurrentStep() {
        return (int) currentStep;
    }

    public float getFontZoomFactor() {
        return zoomFactor;
    }

    /**
     * This returns the live ringBounds object, which is null before the first measure. Each
     * measure replaces it, so a held reference does not follow later layouts.
     */
    public RectF getViewRectF() {
        return ringBounds;
    }

    @Override
    protected void onDraw(Canvas c) {
        // The layers are painted in order, each over the last. resetPaint restores the default
        // paint before every frame.
        resetPaint();
        drawPhoto(c);
        drawTicks(c);
        drawStepRing(c);
        drawRunRing(c);
        drawLabels(c);
    }

    @Override
    public void onPause() {
        // do nothing
    }

    @Override
    protected void onMeasure(int wms, int hms) {
        int wmod = MeasureSpec.getMode(wms);
        int wval = MeasureSpec.getSize(wms);
        int hmod = MeasureSpec.getMode(hms);
        int hval = MeasureSpec.getSize(hms);
        int desiredHeight;

        // An exact width sets the height from the aspect ratio: 600 * 0.5 = 300. Otherwise the
        // view becomes a square no larger than ring_max_size or the available width. An exact
        // height always overrides the computed one.
        if (wmod == MeasureSpec.EXACTLY) {
            // fill the fixed width
            viewWidth = wval;
            desiredHeight = (int) (wval * aspectRatio); // automatic adjust height to specific width
        } else {
            maxSize = (int) getResources().getDimension(R.dimen.ring_max_size);
            desiredHeight = Math.min(maxSize, wval);
            viewWidth = desiredHeight;
        }

        if (hmod == MeasureSpec.EXACTLY) {
            viewHeight = hval;
        } else {
            viewHeight = Math.min(desiredHeight, hval);
        }

        int m = Math.min(viewWidth, viewHeight);
        initLayout();

        setMeasuredDimension(viewWidth, viewHeight);
    }

    @Override
    public void setCanvasColor(int color) {
    }

    @Override
    public void setCurrentStep(int value) {
        // runSweep also depends on currentStep, so both sweeps are recomputed.
        currentStep = value;
        updateStepSweep();
        updateRunSweep();
        invalidate();
    }

    @Override
    public void setFontZoomFactor(float zoom) {
        zoomFactor = zoom;
        requestLayout();
        invalidate();
    }

    @Override
    public void setMotionCaptureEnabled(boolean value) {

    }

    @Override
    public void setPhoto(Bitmap bmp) {
        photo = bmp;
        invalidate();
    }

    public void setReversed(boolean value) {
        reversed = value;
        invalidate();
    }

    @Override
    public void setRingBackgroundColor(int color) {
        backgroundColor = ColorUtils.toArgb(color);
        invalidate();
    }

    @Override
    public void setRingRunColor(int color) {
        runColor = ColorUtils.toArgb(color);
        invalidate();
    }

    @Override
    public void setRingStepColor(int color) {
        stepColor = ColorUtils.toArgb(color);
        invalidate();
    }

    @Override
    public void setRunStep(int step) {
        runStep = step;
        updateRunSweep();
        invalidate();
    }

    public void setTargetStep(int value) {
        // Both sweeps divide by the target, so both are refreshed.
        targetStep = value;
        updateStepSweep();
        updateRunSweep();
        invalidate();
    }
}
