package mobi.ixvaren.app.pedometer.skin;

import android.view.View;

import mobi.ixvaren.app.pedometer.controls.WbMedal;
import solid.ren.skinlibrary.a.a.b_2;
import solid.ren.skinlibrary.c.f_2;

public class MedalTextSkin extends b_2 {
    @Override
    public void a(View view) {
        if (view instanceof WbMedal) {
            // Text color uses the b() guard; MedalBackgroundSkin gates its drawable with a()
            // instead.
            if (b()) {
                int color = f_2.a(b);
                WbMedal wbMedal = (WbMedal) view;
                wbMedal.setTextColor(color);
            }
        }
    }
}
