package mobi.ixvaren.app.pedometer.skin;

import android.view.View;

import mobi.ixvaren.app.pedometer.utils.PedoUtils;

/**
 * There is no type check, so any view with this attribute gets a solid background.
 */
public class OvalBackgroundSkin extends solid.ren.skinlibrary.f.d.b_2 {
    @Override
    public void a(View view) {
        if(c()){
            int color = solid.ren.skinlibrary.h.f_2.a(b);
            view.setBackground(PedoUtils.solidDrawable(color));
        }
    }
}
