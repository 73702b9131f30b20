/*
 * Draws a 300-degree step progress ring on a transparent SurfaceView: ticks over the unwalked
 * part, a walk arc, a run arc, end markers, an optional image layer inside the ring, and text
 * labels. Step counts become sweep angles in updateStepSweep and updateRunSweep, recomputed
 * whenever a count or the target changes and followed by invalidate(). onMeasure sizes the view
 * and calls layoutRing, which sets ringRect, stroke and text sizes that every drawing method
 * reads. With motion capture on, rotation-vector events go through OrientationTracker and become
 * pixel offsets handed to the image layer. Surface callbacks set surfaceReady and start or stop
 * the layer's animation.
 */
package mobi.ixvaren.app.pedometer.controls.ring;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.controls.ring.draw.BaseDrawable;
import mobi.ixvaren.app.pedometer.controls.ring.draw.BitmapLayer;
import mobi.ixvaren.app.pedometer.controls.ring.draw.DecodeException;
import mobi.ixvaren.app.pedometer.controls.ring.draw.MovieDrawable;
import mobi.ixvaren.app.pedometer.utils.ColorUtils;

public class SurfaceRingView extends SurfaceView implements RingControl, SurfaceHolder.Callback, SensorEventListener {
    private SensorManager sensorManager;
    private Paint ringPaint = new Paint();
    private Paint textPaint = new Paint();
    /**
     * Canvas angles run clockwise from 3 o'clock; starting at 120 and sweeping 300 ends at 60,
     * leaving a 60-degree gap centred at the bottom.
     */
    private static float startAngle = 120.0f;
    private static float sweepAngle = 300.0f;
    /**
     * Capped at sweepAngle by updateStepSweep.
     */
    private float stepSweep = 0.0f; // 用于存储已行进角度
    private float runSweep = 0.0f; // 用于存储已行进角度
    private RectF ringRect; // 用于圆环的边界及矩形
    private float ringWidth;
    /**
     * A quarter of ringWidth times the zoom; arcs are stroked at four times this and markers use
     * it as their radius.
     */
    private float strokeWidth;
    /**
     * Also swaps the walked and tick colours and makes the big label show remaining steps.
     */
    private boolean reversed = false; // 是否反向绘制
    private float labelSize;
    private float unitSize;
    private float fontZoomFactor = 1.0f; // Zoom the text font size.
    private String unitText;
    /**
     * Image drawn inside the ring; loadPhoto and setPhoto stop the previous layer before replacing
     * it.
     */
    private BaseDrawable ringLayer;
    /**
     * Set in surfaceCreated and cleared in surfaceDestroyed; gates sensor handling and whether a
     * newly loaded layer starts animating.
     */
    private boolean surfaceReady = false;
    private SurfaceHolder surfaceHolder;
    /**
     * Last tilt offsets in pixels, kept so small sensor changes can be ignored.
     */
    private float tiltX;
    private float tiltY;
    private int viewWidth;  // 视图宽度
    private int viewHeight;   // 视图高度
    private int maxSize; // 最大尺寸
    private OrientationTracker orientationTracker;

    //******************************************************//
    //region Attrs.
    private float widthRatio; // 宽度固定时，高度 = 宽度 * widthRatio.
    private int ringBackgroundColor;
    private int stepColor;
    private int runColor;
    private int canvasColor;
    private float targetStep;
    private float currentStep;
    private float runStep;
    private boolean motionCaptureEnabled;
    //endregion

    public SurfaceRingView(Context context, AttributeSet attr) {
        // Attributes are read by index from the SurfaceRingView styleable with resource fallbacks;
        // the three ring colours then pass through ColorUtils.toArgb, the same step their setters
        // apply.
        super(context, attr);
        TypedArray array = context.obtainStyledAttributes(attr, R.styleable.SurfaceRingView);
        {
            widthRatio = array.getFloat(5, 0.5f);
            ringBackgroundColor = array.getColor(3,
                    ContextCompat.getColor(getContext(), R.color.ring_bgcolor));
            stepColor = array.getColor(7,
                    ContextCompat.getColor(getContext(), R.color.ring_step_color));
            runColor = array.getColor(6,
                    ContextCompat.getColor(getContext(), R.color.ring_run_color));
            canvasColor = array.getColor(4,
                    ContextCompat.getColor(getContext(), R.color.main_bg_color));
            targetStep = array.getFloat(10, 8000);
            currentStep = array.getFloat(0, 0);
            runStep = array.getFloat(9, 0);
            motionCaptureEnabled = array.getBoolean(2, false);
            ringBackgroundColor = ColorUtils.toArgb(ringBackgroundColor);
            stepColor = ColorUtils.toArgb(stepColor);
            runColor = ColorUtils.toArgb(runColor);
        }
        // Sweeps must be derived from the attribute values before the first draw, since drawing
        // only reads stepSweep and runSweep.
        updateStepSweep();
        updateRunSweep();
        array.recycle();
        // If the attribute enables motion capture, the sensor listener is registered during
        // construction.
        setMotionCaptureEnabled(motionCaptureEnabled);
        setupHolder();
    }


    //***************************************************//
    // NOTE: 计算步行及跑步的圆弧角度,圆弧角度大小代表步数多少： 300度为目标；未达到目标则为比例大小;
    private void updateStepSweep() {
        // 动态调整stepsweep大小
        if (currentStep < targetStep) {
            // Example: 2000 of 8000 steps gives 300 * 0.25 = 75 degrees; at or above the target
            // the arc is the full 300.
            stepSweep = sweepAngle * ((float) currentStep / (float) targetStep);
        } else {
            stepSweep = sweepAngle;
        }
    }

    // 计算跑步的角度
    private void updateRunSweep() {
        // 动态调整runSweep大小
        if (currentStep < targetStep) {
            // Below the target the run arc shares the step scale (1000 of 8000 gives 37.5
            // degrees); once the step arc is full it is scaled against the current steps instead
            // (5000 of 10000 gives 150).
            runSweep = sweepAngle * (runStep / (float) targetStep);
        } else {
            runSweep = sweepAngle * (runStep / (float) currentStep);
        }
    }

    //***************************************************//
    // 绘制步行的已走角度圆弧
    private void drawStepArc(Canvas canvas) {
        // Uses the stroke style and width left by drawTicks, so drawTicks must run first after
        // resetPaint.
        ringPaint.setColor(reversed ? ringBackgroundColor : stepColor);
        canvas.drawArc(ringRect, startAngle, stepSweep, false, ringPaint);
        drawMarker(canvas, stepSweep);
    }

    // 在圆弧末端绘制圆点
    private void drawMarker(Canvas canvas, float stepSweep) {
        float centerX = ringRect.centerX();
        float centerY = ringRect.centerY();
        float pointRadius = strokeWidth;
        // Uses half the shorter side of ringRect as the radius.
        float radius = ((ringRect.width() < ringRect.height() ? ringRect.width() : ringRect.height()) / 2);
        // Converts the clockwise canvas angle to a counter-clockwise math angle, which is why y is
        // subtracted below. Example: 120 + 75 = 195 degrees gives 165 in math terms, placing the
        // marker left of centre and slightly above it.
        double rad = 2 * Math.PI - (startAngle + stepSweep) * Math.PI / 180;
        float x = (float) (centerX + radius * Math.cos(rad));
        float y = (float) (centerY - (radius * Math.sin(rad)));
        // This changes the shared paint's stroke width, so later arcs must set their width again.
        ringPaint.setStrokeWidth(pointRadius * 2.0f);
        canvas.drawCircle(x, y, pointRadius, ringPaint);
    }

    // 绘制跑步已行进角度圆弧
    private void drawRunArc(Canvas canvas) {
        // Restores the arc width that drawMarker changed while drawing the walk marker.
        ringPaint.setStrokeWidth(strokeWidth * 4f);
        ringPaint.setColor(runColor);
        // Drawn after the walk arc from the same start angle, so it overlays the start of the walk
        // arc.
        canvas.drawArc(ringRect, startAngle, runSweep, false, ringPaint);
        drawMarker(canvas, runSweep);
    }


    // 绘制刻度
    // 在未走过的圆弧上绘制刻度（每格为总角度的1/600，每5格绘制一格），根据已走的角度stepsweep计算绘制位置
    private void drawTicks(Canvas canvas) {
        ringPaint.setStrokeWidth(strokeWidth * 4f);
        // resetPaint restores the default fill style, so this stroke setting is what the following
        // arcs also rely on.
        ringPaint.setStyle(Paint.Style.STROKE);
        // Example: a 0.5-degree slot; with stepSweep 75 the remaining 225 degrees give 450 slots,
        // of which every fifth is drawn, so 90 ticks spaced 2.5 degrees apart.
        float tickSweep = (float) (sweepAngle / 600.0);
        float remainingSweep = sweepAngle - stepSweep;
        // Rounding up counts a partial last slot, e.g. 0.7 degrees left gives two slots.
        int tickCount = (int) Math.ceil(remainingSweep / tickSweep);
        ringPaint.setColor(reversed ? stepColor : ringBackgroundColor);
        for (int i = 0; i < tickCount; i++) {
            if (i % 5 == 0) {
                float tickStartAngle = startAngle + stepSweep + (i * tickSweep);
                canvas.drawArc(ringRect, tickStartAngle, tickSweep, false, ringPaint);
            }
        }
    }

    // 绘制文字标签
    private void drawLabels(Canvas canvas) {
        // 绘制大字号数字
        textPaint.setTextSize(labelSize);
        textPaint.setColor(stepColor);
        Typeface boldTypeface = Typeface.create("", Typeface.BOLD);
        textPaint.setTypeface(boldTypeface);
        String bigText = String.valueOf((int) currentStep);
        if (reversed) { // 计算并更新剩余步数
            // Remaining steps are floored at zero, so 9000 walked of 8000 shows 0.
            bigText = String.valueOf((int) ((targetStep - currentStep) > 0.0f ? targetStep - currentStep : 0));
        }
        Rect bigTextBounds = new Rect();
        textPaint.getTextBounds(bigText, 0, bigText.length(), bigTextBounds);
        // Text is horizontally centred on the ring because layoutRing sets centre alignment;
        // vertical positions are offsets from the ring centre in units of labelSize and unitSize.
        canvas.drawText(bigText, ringRect.centerX(), ringRect.centerY() + labelSize / 2, textPaint);
        // 绘制小字号文字
        textPaint.setTextSize(unitSize);
        textPaint.setColor(ringBackgroundColor);
        canvas.drawText(unitText + " " + (int) targetStep, ringRect.centerX(), ringRect.centerY() + labelSize * 1.2f, textPaint);
        // 绘制日期
        String dateString = new SimpleDateFormat("yyyy.M.d").format(new Date(System.currentTimeMillis()));
        canvas.drawText(dateString, ringRect.centerX(), ringRect.centerY() - labelSize + 1.0f * unitSize, textPaint);
        if (reversed) { // 剩余步数
            textPaint.setTextSize(unitSize - 5.0f);
            textPaint.setColor(stepColor);
            canvas.drawText("剩余步数", ringRect.centerX(), ringRect.centerY() + labelSize / 2f + 1.4f * unitSize, textPaint);
        }
    }

    /**
     * called in onMeasure, update it according to the view size changes
     */
    private void layoutRing() {
        // Example: a 600x300 view gives shortSize 300, so the ring box spans x 150..450 and the
        // full height before the inset.
        int shortSize = Math.min(viewWidth, viewHeight); // 放置圆环
        float left = (viewWidth - shortSize) / 2.0f;
        float top = 0;
        float right = (viewWidth + shortSize) / 2.0f;
        float bottom = viewHeight;
        Resources resources = getResources();
        float thinRingWidth = resources.getDimension(R.dimen.ring_thin_width);
        ringWidth = thinRingWidth;
        // Arcs use strokeWidth * 4, so their thickness equals ringWidth * fontZoomFactor. Sizes
        // are read only here, so a new zoom shows after the next measure pass, which
        // setFontZoomFactor requests.
        strokeWidth = ringWidth * 0.25f * fontZoomFactor;
        // Insetting by 1.5 ringWidth on each side keeps the thick stroke and end markers inside
        // the view.
        ringRect = new RectF(left + ringWidth * 1.5f, top + ringWidth * 1.5f, right - ringWidth * 1.5f, bottom - ringWidth * 1.5f);
        maxSize = (int) resources.getDimension(R.dimen.ring_view_max_size);
        // Text sizes scale with fontZoomFactor, so zoom also changes label size after the next
        // measure.
        labelSize = resources.getDimensionPixelSize(R.dimen.ring_number_text_size) * fontZoomFactor;
        unitSize = resources.getDimensionPixelSize(R.dimen.label_size_small) * fontZoomFactor;
        unitText = resources.getString(R.string.txt_target);
        int textColor = ContextCompat.getColor(getContext(), R.color.content_color);
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    private void ensureOrientationTracker() {
        // Created lazily and set back to null when motion capture is turned off.
        if (orientationTracker == null) {
            orientationTracker = new OrientationTracker();
        }
    }

    private void resetPaint() {
        // Clears colour, width and style left over from the previous frame; each drawing sequence
        // begins here.
        ringPaint.reset();
        ringPaint.setAntiAlias(true);
    }

    private void setupHolder() {
        surfaceHolder = getHolder();
        surfaceHolder.addCallback(this);
        setFocusable(true);
        setFocusableInTouchMode(true);
        // Placing the surface above the window together with a transparent pixel format lets the
        // ring show over the content behind it.
        setZOrderOnTop(true); // <-- important line
        surfaceHolder.setFormat(PixelFormat.TRANSPARENT);
    }

    //*****************************************************//
    @Override
    public boolean loadPhoto(InputStream imgFile, int duration, int durationLoop) {
        try {
            // The old layer is stopped before construction, so if decoding fails the previous
            // layer stays assigned but stopped and false is returned.
            if (ringLayer != null) {
                ringLayer.stop();
            }
            MovieDrawable __ringLayer = new MovieDrawable(this, imgFile, duration, durationLoop);
            ringLayer = __ringLayer;
            // A new layer animates immediately only if the surface already exists.
            ringLayer.setAnimating(surfaceReady);
            invalidate();
            // Runs the surface-created path with a null holder, which sets surfaceReady, turns
            // animation on for the new layer and enables drawing.
            surfaceCreated((SurfaceHolder) null);
            return true;
        } catch (DecodeException e) {
            return false;
        }

    }

    @Override
    public boolean loadPhoto(String imgFilename, int duration, int durationLoop) {
        try {
            if (ringLayer != null) {
                ringLayer.stop();
            }
            MovieDrawable __ringLayer = new MovieDrawable(this, imgFilename, duration, durationLoop);
            ringLayer = __ringLayer;
            ringLayer.setAnimating(surfaceReady);
            invalidate();
            surfaceCreated((SurfaceHolder) null);
            return true;
        } catch (DecodeException e) {
            return false;
        }
    }

    public void animateToStep(final int step) {
        final float start = currentStep;
        // Example: from 1000 to 2200 the increment is 50 per unit, so an animated value of 12
        // shows 1600.
        final float increment = ((float) step - start) / 24.0f;

        ValueAnimator animator = ValueAnimator.ofInt(24);
        animator.setDuration(1000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int animatedValue = (int) animation.getAnimatedValue();
                int newStep = Math.round(start + (increment * animatedValue));
                // Each frame goes through setCurrentStep, so both sweeps are recomputed and the
                // view redrawn.
                setCurrentStep(newStep);
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Setting the exact target at the end removes any rounding left by the per-frame
                // values.
                setCurrentStep(step);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        animator.start();
    }

    //*****************************************************//
    public int getCurrentStep() {
        return (int) currentStep;
    }

    public float getFontZoomFactor() {
        return fontZoomFactor;
    }

    public RectF getViewRectF() {
        // Returns the live rectangle built by layoutRing, not a copy; it is null before the first
        // measure.
        return ringRect;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        try {
            resetPaint();
            // Order matters: ticks set the stroke style the arcs rely on, the image is drawn
            // inside the ring, and labels come last so text sits on top.
            drawTicks(canvas);
            drawStepArc(canvas);
            drawRunArc(canvas);
            if (ringLayer != null) {
                // The layer gets a square of ring width minus two ringWidth, positioned one
                // ringWidth inside the ring box.
                ringLayer.draw(canvas, ringRect.width() - 2 * ringWidth, ringRect.left + ringWidth, ringRect.top + ringWidth);
            }
            drawLabels(canvas);
        } catch (Exception e) {
            // ignore drawing errors
        }
        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // Example: an exact width of 600 with ratio 0.5 gives height 300, unless the height is
        // also exact.
        if (widthMode == MeasureSpec.EXACTLY) {
            viewWidth = widthSize;
            viewHeight = (int) (widthSize * widthRatio);
        } else {
            // Without an exact width the view is square, sized to the smaller of the maximum size
            // and the available width.
            maxSize = (int) getResources().getDimension(R.dimen.ring_view_max_size);
            int tmp = Math.min(maxSize, widthSize);
            viewWidth = tmp;
            viewHeight = tmp;
        }
        if (heightMode == MeasureSpec.EXACTLY) {
            viewHeight = heightSize;
        } else {
            // A non-exact height only shrinks the computed height to the space on offer.
            viewHeight = Math.min(viewHeight, heightSize);
        }


        int shortSize = Math.min(viewWidth, viewHeight); // 放置圆环
        // Ring geometry and text sizes are recomputed on every measure pass from the new view size
        // and current zoom.
        layoutRing();

        setMeasuredDimension(viewWidth, viewHeight);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (orientationTracker == null) {
            return;
        }
        // Ignores readings when motion capture is off or the surface is not ready; a null result
        // means the reading only set the base orientation.
        if (!surfaceReady) {
            return;
        }
        float[] angleChange = orientationTracker.computeAngleChange(getContext(), event);
        if (angleChange == null) {
            return;
        }

        // angleChange:[0]绕z轴角度; [1]绕x轴角度; [2]绕y轴角度;
        float __tiltX = angleChange[2] * strokeWidth * 6;
        float __tiltY = -angleChange[1] * strokeWidth * 6;
        // The layer is moved and the view redrawn only when either offset changes by at least half
        // a pixel; smaller changes are stored without redrawing.
        if ((Math.abs(tiltX - __tiltX) >= 0.5) || (Math.abs(tiltY - __tiltY) >= 0.5)) {
            tiltX = __tiltX;
            tiltY = __tiltY;
            if (ringLayer != null) {
                ringLayer.setScale(tiltX, tiltY);
            }
            invalidate();
        } else {
            tiltX = __tiltX;
            tiltY = __tiltY;
        }
    }

    @Override
    public void onPause() {
    }

    @Override
    public void release() {

    }

    public boolean isReversed() {
        return reversed;
    }

    public void registerSensor() {
        // Registers only once: a non-null sensorManager blocks re-registration until
        // unregisterSensor clears it.
        if (getContext() != null && sensorManager == null) {
            sensorManager = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
            if (sensorManager != null) {
                Sensor sensor = sensorManager
                        .getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
                sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
            }
        }
    }

    public Bitmap captureBitmap() {

        // Renders the same sequence as onDraw into an offscreen bitmap, first filled with
        // canvasColor because the surface itself is transparent; canvasColor is read only here.
        // The view must already have a non-zero size for createBitmap to succeed.
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(canvasColor);
        resetPaint();
        drawTicks(canvas);
        drawStepArc(canvas);
        drawRunArc(canvas);
        if (ringLayer != null) {
            ringLayer.draw(canvas, ringRect.width() - 2 * ringWidth, ringRect.left + ringWidth, ringRect.top + ringWidth);
        }
        drawLabels(canvas);
        return bitmap;
    }

    @Override
    public void setCanvasColor(int canvasColor) {
        this.canvasColor = canvasColor;
        invalidate();
    }

    @Override
    public void setCurrentStep(int currentStep) {
        this.currentStep = currentStep;
        updateStepSweep();
        // The run sweep is recomputed too, since once the target is reached it is scaled against
        // currentStep.
        updateRunSweep();
        invalidate();
    }

    @Override
    public void setFontZoomFactor(float zoom) {
        fontZoomFactor = zoom;
        // A layout request is needed because sizes are only recomputed in layoutRing during
        // measure.
        requestLayout();
        invalidate();
    }

    @Override
    public void setMotionCaptureEnabled(boolean motionCaptureEnabled) {
        this.motionCaptureEnabled = motionCaptureEnabled;
        if (this.motionCaptureEnabled) {
            ensureOrientationTracker();
            registerSensor();
        } else {
            // Unregistering must come before clearing the tracker, since unregisterSensor does
            // nothing while the tracker is null.
            unregisterSensor();
            orientationTracker = null;
        }
        invalidate();
    }

    @Override
    public void setPhoto(Bitmap frame) {
        if (ringLayer != null) {
            ringLayer.stop();
        }
        // A still-image layer; unlike loadPhoto this does not call setAnimating or the surface
        // callbacks.
        BitmapLayer __ringLayer = new BitmapLayer();
        __ringLayer.setFrame(frame);
        ringLayer = __ringLayer;
        invalidate();
    }

    @Override
    public boolean setPhotoPath(String filePath) {
        return false;
    }

    public void setReversed(boolean reversed) {
        // Swaps the walked-arc and tick colours and switches the big label to remaining steps on
        // the next draw.
        this.reversed = reversed;
        invalidate();
    }

    @Override
    public void setRingBackgroundColor(int ringBackgroundColor) {
        this.ringBackgroundColor = ColorUtils.toArgb(ringBackgroundColor);
        invalidate();
    }

    @Override
    public void setRingRunColor(int runColor) {
        this.runColor = ColorUtils.toArgb(runColor);
        invalidate();
    }

    @Override
    public void setRingStepColor(int stepColor) {
        this.stepColor = ColorUtils.toArgb(stepColor);
        invalidate();
    }

    @Override
    public void setRunStep(int runStep) {
        this.runStep = runStep;
        // Only the run sweep depends on runStep, so the walk arc is left as is.
        updateRunSweep();
        invalidate();
    }

    public void setTargetStep(int targetStep) {
        this.targetStep = targetStep;
        updateStepSweep();
        // Both sweeps divide by the target, so both are recomputed.
        updateRunSweep();
        invalidate();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (ringLayer != null) {
            ringLayer.surfaceChanged(holder, format, width, height);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        if (ringLayer != null) {
            ringLayer.setAnimating(true);
            ringLayer.surfaceCreated(holder);
        }
        // SurfaceView skips onDraw by default; clearing willNotDraw makes the ring drawing run.
        setWillNotDraw(false);
        invalidate();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Clearing this also stops sensor readings from moving the layer.
        surfaceReady = false;
        // The layer stays assigned after the surface goes away, so a later surfaceCreated turns
        // animation on for it again.
        BaseDrawable localRingLayer = ringLayer;
        if (localRingLayer != null) {
            localRingLayer.surfaceDestroyed(holder);
            localRingLayer.setAnimating(false);
            localRingLayer.stop();
        }
    }

    public void unregisterSensor() {
        // Requires both the manager and tracker; clearing sensorManager lets registerSensor
        // register again, and stopping the tracker makes the next reading capture a new base
        // orientation.
        if (sensorManager != null && orientationTracker != null) {
            sensorManager.unregisterListener(this);
            sensorManager = null;
            orientationTracker.stop();
        }
    }


    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }
}
