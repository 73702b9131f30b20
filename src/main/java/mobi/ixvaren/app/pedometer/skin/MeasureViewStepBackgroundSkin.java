package mobi.ixvaren.app.pedometer.skin;

import android.view.View;

import mobi.ixvaren.app.pedometer.controls.MeasureView;
import solid.ren.skinlibrary.a.a.b_2;
import solid.ren.skinlibrary.c.f_2;

public class MeasureViewStepBackgroundSkin extends b_2 {
    @Override
    public void a(View view) {
        // Only MeasureView instances are touched, and only when b() returns true.
        if(view instanceof MeasureView) {
            MeasureView measureView = (MeasureView)view;
            if(b()) {
                measureView.setRingStepColor(f_2.a(b));
            }
        }
    }
}
