/*
 * Skin attribute that gives a WbMedal a circular background drawable filled with the skin's medal
 * color.
 */
package mobi.ixvaren.app.pedometer.skin;

import android.view.View;

import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.controls.WbMedal;
import mobi.ixvaren.app.pedometer.utils.PedometerUtils;
import solid.ren.skinlibrary.attr.base.SkinAttr;

public class MedalBackgroundSkin extends SkinAttr {
    @Override
    public void apply(View view) {
        if (view instanceof WbMedal) {
            // The attribute must be a drawable value, yet the circle color is taken from
            // R.color.medal through SkinManager rather than from attrValueRefId.
            if (isDrawable()) {
                WbMedal medal = (WbMedal) view;
                medal.setBackground(PedometerUtils.createCircleDrawable(solid.ren.skinlibrary.loader.SkinManager.getInstance().getColor(R.color.medal)));
            }
        }
    }
}
