package mobi.ixvaren.app.pedometer.skin;

import android.view.View;

import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.controls.WbMedal;
import mobi.ixvaren.app.pedometer.utils.PedoUtils;

public class WbMedalBackgroundSkin extends solid.ren.skinlibrary.f.d.b_2 {
    @Override
    public void a(View view) {
        if (view instanceof WbMedal) {
            if (d()){
                // The attribute's own value is never used; the background always comes from
                // sportsLightOrange.
                int color = solid.ren.skinlibrary.g.b_2.n().i(R.color.sportsLightOrange);
                view.setBackground(PedoUtils.solidDrawable(color));
            }
        }
    }
}
