package mobi.ixvaren.app.pedometer.skin;

import android.view.View;

import mobi.ixvaren.app.pedometer.controls.ring.RingControl;

public class RingBackgroundSkin extends solid.ren.skinlibrary.f.d.b_2 {

    @Override
    public void a(View view) {
        // Views other than RingControl are ignored and keep their ring background color.
        if (view instanceof RingControl){
            RingControl ringView = (RingControl) view;
            if(c()){
                int color = solid.ren.skinlibrary.h.f_2.a(b);
                ringView.setRingBackgroundColor(color);
            }
        }
    }
}
