package mobi.ixvaren.app.pedometer.skin;

import android.view.View;

import mobi.ixvaren.app.pedometer.controls.WbYesterdayMessageBox;
import solid.ren.skinlibrary.a.a.b_2;
import solid.ren.skinlibrary.c.f_2;

public class YesterdayContentTextColorSkin extends b_2 {
    @Override
    public void a(View view) {
        // Only WbYesterdayMessageBox views are touched, and only when b() returns true.
        if(view instanceof WbYesterdayMessageBox) {
            if(b()) {
                int color = f_2.a(b);
                ((WbYesterdayMessageBox)view).setContentTextColor(color);
            }
        }
    }
}
