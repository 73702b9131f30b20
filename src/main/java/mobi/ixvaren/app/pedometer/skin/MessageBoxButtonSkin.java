package mobi.ixvaren.app.pedometer.skin;

import android.graphics.drawable.Drawable;
import android.view.View;

import mobi.ixvaren.app.pedometer.controls.WbMessageBox;
import solid.ren.skinlibrary.f.d.b_2;
import solid.ren.skinlibrary.h.f_2;

public class MessageBoxButtonSkin extends b_2 {

    @Override
    public void a(View view) {
        if (view instanceof WbMessageBox) {
            // This attribute is a drawable, not a color, so it is gated on d() instead of c().
            if (d()) {
                Drawable drawable = f_2.c(b);
                ((WbMessageBox) view).setActButtonBackground(drawable);
            }
        }
    }
}
