/*
 * Skin attribute that gives a WbMedal a solid background in the current skin's sportsLightOrange
 * color.
 */
package mobi.ixvaren.app.pedometer.skin;

import android.view.View;

import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.controls.WbMedal;
import mobi.ixvaren.app.pedometer.utils.PedoUtils;

public class WbMedalBackgroundSkin extends solid.ren.skinlibrary.attr.base.SkinAttr {
    @Override
    public void apply(View view) {
        if (view instanceof WbMedal) {
            // The attribute value only needs to be drawable-typed; the color always comes from
            // sportsLightOrange through the skin manager.
            if (isDrawable()){
                int color = solid.ren.skinlibrary.loader.SkinManager.getInstance().getColor(R.color.sportsLightOrange);
                view.setBackground(PedoUtils.solidDrawable(color));
            }
        }
    }
}
