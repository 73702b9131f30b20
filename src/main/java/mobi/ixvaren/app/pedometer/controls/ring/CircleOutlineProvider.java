package mobi.ixvaren.app.pedometer.controls.ring;

import android.annotation.TargetApi;
import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

/**
 * Clips a view to a circle of the given radius around its centre.
 */
@TargetApi(21)
public class CircleOutlineProvider extends ViewOutlineProvider {
    private final float radius;

    public CircleOutlineProvider(float radius) {
        this.radius = radius;
    }

    @Override
    public void getOutline(View view, Outline outline) {
        int cx = view.getWidth() / 2;
        int cy = view.getHeight() / 2;
        int r = (int) radius;
        outline.setOval(cx - r, cy - r, cx + r, cy + r);
    }
}
