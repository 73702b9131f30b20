package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

/**
 * Stand-in for the Baidu Map SDK's MarkerOptions (the SDK is not served here): an icon at a
 * position. The anchor is the point of the icon (fractions of its width and height) that sits on
 * the position; by default the middle of its bottom edge. A marker without a usable icon is drawn
 * as a plain red dot.
 */
public final class MarkerOptions extends OverlayOptions {
    LatLng position;
    BitmapDescriptor icon;
    String title;
    float anchorX = 0.5f;
    float anchorY = 1.0f;
    Bundle extraInfo;

    public MarkerOptions() {
    }

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions anchor(float anchorX, float anchorY) {
        this.anchorX = anchorX;
        this.anchorY = anchorY;
        return this;
    }

    public MarkerOptions zIndex(int zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    public MarkerOptions extraInfo(Bundle extraInfo) {
        this.extraInfo = extraInfo;
        return this;
    }

    @Override
    Overlay newOverlay() {
        return new Marker(this);
    }

    /** Screen rectangle the marker covers, or null without a position. */
    RectF bounds(MapView view) {
        if (position == null) {
            return null;
        }
        PointF p = view.toScreen(position);
        Bitmap bmp = icon != null ? icon.getBitmap(view.getContext()) : null;
        if (bmp == null) {
            float r = view.dp(6);
            return new RectF(p.x - r, p.y - r, p.x + r, p.y + r);
        }
        float left = p.x - anchorX * bmp.getWidth();
        float top = p.y - anchorY * bmp.getHeight();
        return new RectF(left, top, left + bmp.getWidth(), top + bmp.getHeight());
    }

    @Override
    void draw(Canvas canvas, MapView view) {
        RectF r = bounds(view);
        if (r == null) {
            return;
        }
        Bitmap bmp = icon != null ? icon.getBitmap(view.getContext()) : null;
        if (bmp != null) {
            canvas.drawBitmap(bmp, r.left, r.top, null);
        } else {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.RED);
            canvas.drawCircle(r.centerX(), r.centerY(), r.width() / 2, paint);
        }
    }
}
