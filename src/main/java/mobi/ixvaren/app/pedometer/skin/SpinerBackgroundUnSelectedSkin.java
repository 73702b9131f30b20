package mobi.ixvaren.app.pedometer.skin;

import android.graphics.drawable.Drawable;
import android.view.View;

import mobi.ixvaren.app.pedometer.controls.WbSpiner;

public class SpinerBackgroundUnSelectedSkin extends solid.ren.skinlibrary.f.d.b_2 {

    @Override
    public void a(View view) {
        // Views other than WbSpiner are ignored and keep their unselected background unchanged.
        if (view instanceof WbSpiner){
            WbSpiner swipeHomeView = (WbSpiner) view;
            if(d()){
                Drawable color = solid.ren.skinlibrary.h.f_2.c(b);
                swipeHomeView.setBackgroudUnselected(color);
            }
        }
    }
}
