package mobi.ixvaren.app.pedometer.skin;

import android.view.View;

import mobi.ixvaren.app.pedometer.controls.WbMedal;
import solid.ren.skinlibrary.attr.base.SkinAttr;
import solid.ren.skinlibrary.utils.SkinResourcesUtils;

public class MedalTextSkin extends SkinAttr {
    @Override
    public void apply(View view) {
        if (view instanceof WbMedal) {
            // Text color uses the isColor() guard; MedalBackgroundSkin gates its drawable with isDrawable()
            // instead.
            if (isColor()) {
                int color = SkinResourcesUtils.getColor(attrValueRefId);
                WbMedal wbMedal = (WbMedal) view;
                wbMedal.setTextColor(color);
            }
        }
    }
}
