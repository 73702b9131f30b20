package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu Map SDK's PolylineOptions (the SDK is not served here): a line through
 * points, width in pixels. With colorsValues, segment i takes colour i (the last colour repeats
 * when there are fewer colours than segments); otherwise the whole line has one colour. The point
 * and colour lists are copied when given.
 */
public final class PolylineOptions extends OverlayOptions {
    List<LatLng> points = new ArrayList<>();
    List<Integer> colors;
    int color = Color.BLACK;
    int width = 5;

    public PolylineOptions() {
    }

    public PolylineOptions points(List<LatLng> points) {
        this.points = points != null ? new ArrayList<>(points) : new ArrayList<LatLng>();
        return this;
    }

    public PolylineOptions width(int width) {
        this.width = width;
        return this;
    }

    public PolylineOptions color(int color) {
        this.color = color;
        return this;
    }

    public PolylineOptions colorsValues(List<Integer> colors) {
        this.colors = colors != null ? new ArrayList<>(colors) : null;
        return this;
    }

    @Override
    void draw(Canvas canvas, MapView view) {
        if (points.size() < 2) {
            return;
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(width);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        PointF prev = view.toScreen(points.get(0));
        for (int i = 1; i < points.size(); i++) {
            PointF next = view.toScreen(points.get(i));
            if (colors != null && !colors.isEmpty()) {
                paint.setColor(colors.get(Math.min(i - 1, colors.size() - 1)));
            } else {
                paint.setColor(color);
            }
            canvas.drawLine(prev.x, prev.y, next.x, next.y, paint);
            prev = next;
        }
    }
}
