package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Stand-in for the Baidu Map SDK's MapView (the SDK is not served here). It is not a map
 * renderer: a plain view that owns a {@link BaiduMap} and draws its overlays (polylines, texts,
 * markers, in zIndex order) and the my-location dot over a flat background, projected with the
 * standard 256-pixel Web-Mercator scale around the map status target at its zoom level. There are
 * no tiles, logo, zoom or scale controls, and custom styles are only remembered. The info window
 * is shown as a child view above its position. A tap goes to the map's marker or map click
 * listener; the view does not pan or zoom by gestures.
 */
public class MapView extends FrameLayout {
    private static boolean customMapEnabled;
    private static String customMapStylePath;

    private final BaiduMap map;
    private boolean customStyleEnabled;
    private String customStylePath;
    private LogoPosition logoPosition = LogoPosition.logoPostionleftTop;
    private boolean zoomControlsShown = true;
    private boolean scaleControlShown = true;

    private InfoWindow infoWindow;
    private float downX, downY;
    private boolean tapCandidate;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        map = new BaiduMap(this);
    }

    public BaiduMap getMap() {
        return map;
    }

    /** Nothing to resume: the stand-in has no rendering thread. */
    public void onResume() {
    }

    /** Nothing to pause: the stand-in has no rendering thread. */
    public void onPause() {
    }

    public void onDestroy() {
        map.destroy();
    }

    /** Kept only; the stand-in draws no custom styles. */
    public static void setMapCustomEnable(boolean enable) {
        customMapEnabled = enable;
    }

    /** Kept only; the stand-in draws no custom styles. */
    public static void setCustomMapStylePath(String path) {
        customMapStylePath = path;
    }

    /** Kept only; the stand-in draws no custom styles. */
    public void setMapCustomStyleEnable(boolean enable) {
        customStyleEnabled = enable;
    }

    /** Kept only; the stand-in draws no custom styles. */
    public void setMapCustomStylePath(String path) {
        customStylePath = path;
    }

    /** Kept only; the stand-in draws no logo. */
    public void setLogoPosition(LogoPosition position) {
        logoPosition = position;
    }

    /** Kept only; the stand-in draws no zoom controls. */
    public void showZoomControls(boolean show) {
        zoomControlsShown = show;
    }

    /** Kept only; the stand-in draws no scale bar. */
    public void showScaleControl(boolean show) {
        scaleControlShown = show;
    }

    // ---- projection ----

    float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    private double worldSize() {
        return 256.0 * Math.pow(2.0, map.status.zoom);
    }

    private static double mercatorX(double longitude) {
        return (longitude + 180.0) / 360.0;
    }

    private static double mercatorY(double latitude) {
        double lat = Math.max(-85.05112878, Math.min(85.05112878, latitude));
        double phi = Math.toRadians(lat);
        return (1.0 - Math.log(Math.tan(phi) + 1.0 / Math.cos(phi)) / Math.PI) / 2.0;
    }

    /** View coordinates of a map point. */
    PointF toScreen(LatLng point) {
        double size = worldSize();
        LatLng target = map.status.target;
        double x = getWidth() / 2.0 + (mercatorX(point.longitude) - mercatorX(target.longitude)) * size;
        double y = getHeight() / 2.0 + (mercatorY(point.latitude) - mercatorY(target.latitude)) * size;
        return new PointF((float) x, (float) y);
    }

    /** Map point under view coordinates. */
    LatLng fromScreen(float x, float y) {
        double size = worldSize();
        LatLng target = map.status.target;
        double mx = mercatorX(target.longitude) + (x - getWidth() / 2.0) / size;
        double my = mercatorY(target.latitude) + (y - getHeight() / 2.0) / size;
        double longitude = mx * 360.0 - 180.0;
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1.0 - 2.0 * my))));
        return new LatLng(latitude, longitude);
    }

    List<Overlay> inDrawingOrder(List<Overlay> overlays) {
        List<Overlay> sorted = new ArrayList<>(overlays);
        Collections.sort(sorted, new Comparator<Overlay>() {
            @Override
            public int compare(Overlay a, Overlay b) {
                return Integer.compare(a.options.zIndex, b.options.zIndex);
            }
        });
        return sorted;
    }

    void onStatusChanged() {
        invalidate();
        if (infoWindow != null) {
            requestLayout();
        }
    }

    // ---- drawing ----

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getBackground() == null) {
            if (map.mapType == 2) {
                canvas.drawColor(0xFF3B4A3A);
            } else if (map.mapType == 1) {
                canvas.drawColor(0xFFF2EFE9);
            }
        }
        for (Overlay overlay : inDrawingOrder(map.overlays)) {
            overlay.options.draw(canvas, this);
        }
        drawMyLocation(canvas);
    }

    private void drawMyLocation(Canvas canvas) {
        if (!map.myLocationEnabled || map.myLocationData == null) {
            return;
        }
        PointF p = toScreen(new LatLng(map.myLocationData.latitude, map.myLocationData.longitude));
        MyLocationConfiguration config = map.myLocationConfiguration;
        Bitmap icon = config != null && config.customMarker != null
                ? config.customMarker.getBitmap(getContext()) : null;
        if (icon != null) {
            canvas.save();
            if (config.enableDirection) {
                canvas.rotate(map.myLocationData.direction, p.x, p.y);
            }
            canvas.drawBitmap(icon, p.x - icon.getWidth() / 2f, p.y - icon.getHeight() / 2f, null);
            canvas.restore();
        } else {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.WHITE);
            canvas.drawCircle(p.x, p.y, dp(8), paint);
            paint.setColor(0xFF2F7CF6);
            canvas.drawCircle(p.x, p.y, dp(6), paint);
        }
    }

    /** The view as drawn now, or null while it has no size. */
    Bitmap drawToBitmap() {
        int w = getWidth();
        int h = getHeight();
        if (w <= 0 || h <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        draw(new Canvas(bitmap));
        return bitmap;
    }

    // ---- info window ----

    void showInfoWindowView(InfoWindow window) {
        hideInfoWindowView();
        if (window == null || window.view == null || window.position == null) {
            return;
        }
        infoWindow = window;
        View v = window.view;
        if (v.getParent() instanceof ViewGroup) {
            ((ViewGroup) v.getParent()).removeView(v);
        }
        addView(v, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    void hideInfoWindowView() {
        if (infoWindow != null) {
            View v = infoWindow.view;
            infoWindow = null;
            if (v.getParent() == this) {
                removeView(v);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (infoWindow != null && infoWindow.view.getParent() == this) {
            View v = infoWindow.view;
            PointF p = toScreen(infoWindow.position);
            int w = v.getMeasuredWidth();
            int h = v.getMeasuredHeight();
            int l = Math.round(p.x - w / 2f);
            int b = Math.round(p.y) - infoWindow.yOffset;
            v.layout(l, b - h, l + w, b);
        }
    }

    // ---- taps ----

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                tapCandidate = true;
                return true;
            case MotionEvent.ACTION_MOVE:
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (Math.abs(event.getX() - downX) > slop || Math.abs(event.getY() - downY) > slop) {
                    tapCandidate = false;
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (tapCandidate) {
                    tapCandidate = false;
                    performClick();
                    map.onTap(event.getX(), event.getY());
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                tapCandidate = false;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
