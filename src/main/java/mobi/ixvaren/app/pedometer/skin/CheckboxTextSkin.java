package mobi.ixvaren.app.pedometer.skin;

import android.view.View;

import mobi.ixvaren.app.pedometer.controls.WbCheckbox;
import solid.ren.skinlibrary.a.a.b_2;
import solid.ren.skinlibrary.c.f_2;

public class CheckboxTextSkin extends b_2 {
    @Override
    public void a(View view) {
        // Views other than WbCheckbox are ignored, so attaching this skin to another view type has
        // no effect.
        if (view instanceof WbCheckbox) {
            WbCheckbox checkbox = (WbCheckbox) view;
            if (b()) {
                int color = f_2.a(b);
                checkbox.setTextColor(color);
            }
        }
    }
}
