package mobi.ixvaren.app.pedometer.skin;

import android.view.View;

import mobi.ixvaren.app.pedometer.controls.WbRunMessageBox;
import solid.ren.skinlibrary.f.d.b_2;
import solid.ren.skinlibrary.h.f_2;

public class RunMessageBoxContentTextSkin extends b_2 {
    @Override
    public void a(View view) {
        // Only WbRunMessageBox views take this attribute; other views are ignored, and nothing
        // happens when c() is false.
        if (view instanceof WbRunMessageBox) {
            if (c()) {
                int color = f_2.a(b);
                ((WbRunMessageBox) view).setContentTextColor(color);
            }
        }
    }
}
