/*
 * Draws a waveform of the most recent samples as a line with a circle at each point. onSizeChanged
 * must run before pushValue or onDraw, because it fills values with a flat baseline sized to the
 * view width and computes the vertical scale. pushValue drops the oldest sample, appends the new
 * one and requests a redraw, so the list length stays fixed. The value range, step width and line
 * color come from XML attributes, with defaults in the constructor.
 */
package mobi.ixvaren.app.pedometer.ui.fragments.tool.camera;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import java.util.LinkedList;
import java.util.List;

import mobi.ixvaren.app.pedometer.R;

public class CardiogView extends View {

    private Paint linePaint;
    private Paint circlePaint;
    private int lineColor;
    private float stepWidth;
    /**
     * A window of one sample per stepWidth of view width; it stays null until onSizeChanged.
     */
    private List<Float> values;
    private float maxValue;
    private float minValue;
    private float scale;
    private int viewHeight;

    /**
     * Divides by the configured span; with the default range of -100 to 100, the span is 200.
     */
    private float normalize(float value) {
        return value / Math.abs(maxValue - minValue);
    }

    private void initPaints() {
        linePaint = new Paint();
        CornerPathEffect effect = new CornerPathEffect(2);

        linePaint.setColor(lineColor);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(2);
        linePaint.setPathEffect(effect);

        circlePaint = new Paint();
        circlePaint.setColor(getResources().getColor(R.color.bar_color3));
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(5);

    }

    public CardiogView(Context context) {
        this(context, null);
    }

    public CardiogView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs);

    }

    public CardiogView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.CardiogView);
        lineColor = arr.getColor(R.styleable.CardiogView_line_color,
                getResources().getColor(R.color.md_brown_200));
        // getDimension returns pixels, so the fallback of 10 is used as 10 px.
        stepWidth = arr.getDimension(R.styleable.CardiogView_step_width, 10);
        minValue = arr.getFloat(R.styleable.CardiogView_min_value, -100f);
        maxValue = arr.getFloat(R.styleable.CardiogView_max_value, 100f);
        arr.recycle();
        initPaints();

    }


    private List<Float> createBaseline(float width) {
        // Example: a width of 1080 px with a step of 10 gives 108 points, each at the range
        // midpoint (0 for the defaults).
        int count = (int) (width / stepWidth);
        float base = (minValue + maxValue) / 2;

        List<Float> l = new LinkedList<>();
        for (int i = 0; i < count; i++) {
            l.add(base);
        }
        return l;
    }

    public void pushValue(float value) {
        // Removing the head and appending at the tail keeps the size constant; this needs at least
        // one element, which requires a width of at least one step.
        values.remove(0);
        values.add(value);
        invalidate();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Moving the origin to the bottom edge and flipping y makes larger values draw higher.
        canvas.translate(0, viewHeight);
        canvas.scale(1, -1);
        Path path = new Path();
        float x = 0;
        // The value is measured from minValue, turned into pixels by scale, then tripled. Only
        // values in the lowest third of the range fit. Example: height 600 and range -100 to 100
        // give scale 3, so -50 maps to 50*3*3 = 450 px, while 0 maps to 900 px, above the view.
        float y = ((values.get(0)) - minValue) * scale * 3;
        path.moveTo(x, y);

        for (int i = 1; i < values.size(); i++) {
            x += stepWidth;
            float uy = ((values.get(i)) - minValue) * scale * 3;
            path.lineTo(x, uy);
            canvas.drawCircle(x, uy, 4, circlePaint);
        }

        canvas.drawPath(path, linePaint);

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewHeight = getMeasuredHeight();
        getMeasuredWidth();
        // Gives pixels per value unit; for example, 600 px over a span of 200 gives 3.
        scale = normalize(viewHeight);
        this.values = createBaseline(w);

    }

}
