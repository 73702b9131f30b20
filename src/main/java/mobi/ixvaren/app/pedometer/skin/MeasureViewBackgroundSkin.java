package mobi.ixvaren.app.pedometer.skin;

import android.view.View;

import mobi.ixvaren.app.pedometer.controls.MeasureView;

public class MeasureViewBackgroundSkin extends solid.ren.skinlibrary.f.d.b_2 {

    @Override
    public void a(View view) {
        // Views other than MeasureView are ignored and keep their ring background color.
        if (view instanceof MeasureView){
            MeasureView swipeHomeView = (MeasureView) view;
            if(c()){
                int color = solid.ren.skinlibrary.h.f_2.a(b);
                swipeHomeView.setRingBackgroundColor(color);
            }
        }
    }
}
