package mobi.ixvaren.app.pedometer.skin;

import android.view.View;

import mobi.ixvaren.app.pedometer.controls.WbMessageBox;
import solid.ren.skinlibrary.f.d.b_2;
import solid.ren.skinlibrary.h.f_2;

public class MessageBoxContentBgSkin extends b_2 {
    @Override
    public void a(View view) {
        // Only WbMessageBox views take this attribute; other views are left unchanged, and so is
        // the box when c() is false.
        if (view instanceof WbMessageBox) {
            if (c()) {
                int color = f_2.a(b);
                ((WbMessageBox) view).setContentBackgoundColor(color);
            }
        }
    }
}
