/*
 * Draws a scrolling line trace of a fixed number of float samples, each drawn as a dot joined to
 * its neighbours. Resizing works out the vertical scale and fills the sample list with the
 * midpoint of the min–max range. addValue then drops the oldest sample and appends the new one, so
 * the count stays the same and the trace shifts left one step per call. onDraw and addValue rely
 * on onSizeChanged having run first, because the list is only created there.
 */
package mobi.ixvaren.app.pedometer.ui.fragments.tool;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.util.AttributeSet;
import android.view.View;

import java.util.LinkedList;
import java.util.List;

import mobi.ixvaren.app.pedometer.R;

public class CardiogView extends View {

    private Paint linePaint;

    private Paint pointPaint;

    private int lineColor;

    //横向坐标的间距
    private float stepWidth;

    //最小值
    private float minValue;

    //最大值
    private float maxValue;

    /**
     * Pixels per value unit, set on resize as height divided by the min–max span; with the default
     * range of -100 to 100 and a 400px view it is 2.
     */
    private float scale;

    private List<Float> values;

    private int viewWidth;

    private int viewHeight;

    public CardiogView(Context context) {
        this(context, null);
    }

    public CardiogView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Styled attributes fall back to a 10px step, a range of -100 to 100 and the
        // ring_run_color line colour.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CardiogView);
        lineColor = typedArray.getColor(2, getResources().getColor(R.color.ring_run_color));
        stepWidth = typedArray.getDimension(0, 10f);
        minValue = typedArray.getFloat(3, -100f);
        maxValue = typedArray.getFloat(1, 100f);
        typedArray.recycle();

        initPaints();

    }

    public CardiogView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs);
    }

    public CardiogView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        this(context, attrs);
    }

    private void initPaints() {
        linePaint = new Paint();
        PathEffect pathEffect = new CornerPathEffect(2);
        linePaint.setColor(lineColor);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(2f);

        pointPaint = new Paint();
        pointPaint.setColor(getResources().getColor(R.color.bar_color3));
        pointPaint.setStyle(Paint.Style.STROKE);
        pointPaint.setStrokeWidth(5f);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewHeight = getMeasuredHeight();
        viewWidth = getMeasuredWidth();

        scale = computeScale(viewHeight);

        values = createInitialValues(w);
    }


    private float computeScale(float viewHeight) {
        return viewHeight / Math.abs(maxValue - minValue);
    }

    private List<Float> createInitialValues(float viewWidth) {
        // Sample count is width divided by step, truncated: a 305px view with a 10px step holds 30
        // samples.
        int mWidth = (int) (viewWidth / stepWidth);
        float midle_value = (minValue + maxValue) / 2;
        List<Float> values = new LinkedList<>();
        for (int i = 0; i < mWidth; i++) {
            values.add(midle_value);
        }
        return values;
    }

    //x轴向右为正方向，y轴向下为正。放到幕布之后，看效果是x轴向右为正，上下翻转，为了保持一致，y需要乘以-1

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float y0 = viewHeight;
        // Moving the origin to the bottom edge and flipping y makes larger values draw higher up.
        canvas.translate(0, y0);
        canvas.scale(1, -1);
        float x = 0;
        Path path = new Path();
        // Each y is the sample's offset above minValue times scale, so minValue sits on the bottom
        // edge and maxValue on the top; the loop starts at 1, so the first sample gets no dot.
        path.moveTo(0, (values.get(0) - minValue) * scale);
        for (int i = 1; i < values.size(); i++) {
            x += stepWidth;
            float y = (values.get(i) - minValue) * scale;
            path.lineTo(x, y);
            canvas.drawCircle(x, y, 6, pointPaint);
        }

        canvas.drawPath(path, linePaint);
    }

    public void addValue(float value) {
        // Removing the head before appending keeps the list at the length fixed on resize, and
        // each call redraws.
        this.values.remove(0);
        this.values.add(value);
        invalidate();
    }
}
