package mobi.ixvaren.app.pedometer.skin;

import android.view.View;

import mobi.ixvaren.app.pedometer.controls.WbMessageBox;
import solid.ren.skinlibrary.f.d.b_2;
import solid.ren.skinlibrary.h.f_2;

public class MessageBoxTitleTextSkin extends b_2 {
    @Override
    public void a(View view) {
        // Only WbMessageBox views are recolored; other views are ignored, and nothing happens when
        // c() is false.
        if (view instanceof WbMessageBox) {
            if (c()) {
                int color = f_2.a(b);
                ((WbMessageBox) view).setTitleTextColor(color);
            }
        }
    }
}
