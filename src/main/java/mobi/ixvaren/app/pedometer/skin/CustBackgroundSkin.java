/*
 * Skin attribute that ignores its own resource value and gives any view a rounded drawable built
 * from the current theme's background and foreground colors.
 */
package mobi.ixvaren.app.pedometer.skin;

import android.view.View;

import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.utils.PedoUtils;

public class CustBackgroundSkin extends solid.ren.skinlibrary.attr.base.SkinAttr {
    @Override
    public void apply(View view) {
        int bc = solid.ren.skinlibrary.loader.SkinManager.getInstance().getColor(R.color.themeBackgroudColor);
        int fc = solid.ren.skinlibrary.loader.SkinManager.getInstance().getColor(R.color.themeForegroundColor);
        view.setBackground(PedoUtils.roundedDrawable(10,bc,fc,2));
    }
}
