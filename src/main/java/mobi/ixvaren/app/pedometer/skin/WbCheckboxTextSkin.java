package mobi.ixvaren.app.pedometer.skin;

import android.view.View;

import mobi.ixvaren.app.pedometer.controls.WbCheckbox;

public class WbCheckboxTextSkin extends solid.ren.skinlibrary.f.d.b_2 {
    @Override
    public void a(View view) {
        // Views other than WbCheckbox are ignored and keep their current text color.
        if (view instanceof WbCheckbox) {
            WbCheckbox radio = (WbCheckbox) view;
            if(c()){
                int color = solid.ren.skinlibrary.h.f_2.a(b);
                radio.setTextColor(color);
            }
        }
    }
}
