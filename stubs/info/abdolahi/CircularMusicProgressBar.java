/**
 * Stand-in for CircularMusicProgressBar (info.abdolahi; the library is not served here): an
 * ImageView that shows its image clipped to a circle and draws a progress ring around it. The
 * value runs from 0 to 100 and is set at once by setValueWithNoAnimation.
 */
package info.abdolahi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CircularMusicProgressBar extends ImageView {

    private static final int TRACK_COLOR = 0x33FFFFFF;
    private static final int PROGRESS_COLOR = Color.WHITE;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path clipPath = new Path();
    private final RectF ringRect = new RectF();
    private final float ringWidth;
    private float value;

    public CircularMusicProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringWidth = 4 * context.getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(ringWidth);
        trackPaint.setColor(TRACK_COLOR);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(ringWidth);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(PROGRESS_COLOR);
    }

    /** Sets the progress (0..100, clamped) and redraws without animating. */
    public void setValueWithNoAnimation(float newValue) {
        value = Math.max(0f, Math.min(100f, newValue));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        float cx = getPaddingLeft() + w / 2f;
        float cy = getPaddingTop() + h / 2f;
        float radius = Math.min(w, h) / 2f - ringWidth / 2f;
        if (radius <= 0) {
            super.onDraw(canvas);
            return;
        }
        // The image sits inside the ring, cut to a circle.
        int save = canvas.save();
        clipPath.reset();
        clipPath.addCircle(cx, cy, Math.max(0f, radius - ringWidth), Path.Direction.CW);
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(save);

        ringRect.set(cx - radius, cy - radius, cx + radius, cy + radius);
        canvas.drawOval(ringRect, trackPaint);
        // Starts at 12 o'clock and runs clockwise.
        canvas.drawArc(ringRect, -90f, 360f * value / 100f, false, progressPaint);
    }
}
