package mobi.ixvaren.app.pedometer.skin;

import android.view.View;

import mobi.ixvaren.app.pedometer.controls.ring.RingView2;
import solid.ren.skinlibrary.a.a.b_2;
import solid.ren.skinlibrary.c.f_2;

public class RingStepColorSkin extends b_2 {
    @Override
    public void a(View view) {
        // Only RingView2 instances are changed, and only when b() returns true.
        if(view instanceof RingView2) {
            RingView2 ringView = (RingView2)view;
            if(b()) {
                ringView.setRingStepColor(f_2.a(b));
            }
        }
    }
}
