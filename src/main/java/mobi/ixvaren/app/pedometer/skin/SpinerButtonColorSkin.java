package mobi.ixvaren.app.pedometer.skin;

import android.view.View;

import mobi.ixvaren.app.pedometer.controls.WbSpiner;

public class SpinerButtonColorSkin extends solid.ren.skinlibrary.f.d.b_2 {

    @Override
    public void a(View view) {
        // Views other than WbSpiner are ignored, so their button color is left unchanged.
        if (view instanceof WbSpiner){
            WbSpiner swipeHomeView = (WbSpiner) view;
            if(c()){
                int color = solid.ren.skinlibrary.h.f_2.a(b);
                swipeHomeView.setButtonColor(color);
            }
        }
    }
}
