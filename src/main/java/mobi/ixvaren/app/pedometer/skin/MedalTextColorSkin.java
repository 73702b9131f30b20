package mobi.ixvaren.app.pedometer.skin;

import android.view.View;

import mobi.ixvaren.app.pedometer.controls.WbMedal;
import solid.ren.skinlibrary.f.d.b_2;
import solid.ren.skinlibrary.h.f_2;

public class MedalTextColorSkin extends b_2 {

    @Override
    public void a(View view) {
        // Only WbMedal views take this skin attribute; other views are ignored, and nothing
        // changes unless c() is true.
        if (view instanceof WbMedal) {
            if (c()) {
                int color = f_2.a(b);
                ((WbMedal) view).setTextColor(color);
            }
        }
    }
}
