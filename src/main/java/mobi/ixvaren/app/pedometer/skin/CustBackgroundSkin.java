package mobi.ixvaren.app.pedometer.skin;

import android.view.View;

import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.utils.PedoUtils;

/**
 * There is no type check, so any view with this attribute gets a background built from the theme
 * background and foreground colors.
 */
public class CustBackgroundSkin extends solid.ren.skinlibrary.f.d.b_2 {
    @Override
    public void a(View view) {
        int bc = solid.ren.skinlibrary.g.b_2.n().i(R.color.themeBackgroudColor);
        int fc = solid.ren.skinlibrary.g.b_2.n().i(R.color.themeForegroundColor);
        view.setBackground(PedoUtils.roundedDrawable(10,bc,fc,2));
    }
}
