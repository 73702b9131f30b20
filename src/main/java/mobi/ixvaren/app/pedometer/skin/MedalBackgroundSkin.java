package mobi.ixvaren.app.pedometer.skin;

import android.view.View;

import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.controls.WbMedal;
import mobi.ixvaren.app.pedometer.utils.PedometerUtils;
import solid.ren.skinlibrary.a.a.b_2;

public class MedalBackgroundSkin extends b_2 {
    @Override
    public void a(View view) {
        if (view instanceof WbMedal) {
            if (a()) {
                WbMedal medal = (WbMedal) view;
                // The color always comes from R.color.medal, never from b, unlike the sibling text
                // skins.
                medal.setBackground(PedometerUtils.createColorDrawable(solid.ren.skinlibrary.b.b_2.f().a(R.color.medal)));
            }
        }
    }
}
