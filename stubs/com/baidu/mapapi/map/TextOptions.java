package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Typeface;

import com.baidu.mapapi.model.LatLng;

/**
 * Stand-in for the Baidu Map SDK's TextOptions (the SDK is not served here): a text label
 * centred on a position, drawn with the given typeface, size (pixels) and colour.
 */
public final class TextOptions extends OverlayOptions {
    String text;
    LatLng position;
    Typeface typeface;
    int fontSize = 12;
    int fontColor = Color.BLACK;

    public TextOptions() {
    }

    public TextOptions text(String text) {
        this.text = text;
        return this;
    }

    public TextOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public TextOptions typeface(Typeface typeface) {
        this.typeface = typeface;
        return this;
    }

    public TextOptions fontSize(int fontSize) {
        this.fontSize = fontSize;
        return this;
    }

    public TextOptions fontColor(int fontColor) {
        this.fontColor = fontColor;
        return this;
    }

    public TextOptions zIndex(int zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    @Override
    void draw(Canvas canvas, MapView view) {
        if (text == null || position == null) {
            return;
        }
        PointF p = view.toScreen(position);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(fontSize);
        paint.setColor(fontColor);
        paint.setTextAlign(Paint.Align.CENTER);
        if (typeface != null) {
            paint.setTypeface(typeface);
        }
        Paint.FontMetrics fm = paint.getFontMetrics();
        canvas.drawText(text, p.x, p.y - (fm.ascent + fm.descent) / 2, paint);
    }
}
