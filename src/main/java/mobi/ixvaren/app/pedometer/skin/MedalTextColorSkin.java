package mobi.ixvaren.app.pedometer.skin;

import android.view.View;

import mobi.ixvaren.app.pedometer.controls.WbMedal;
import solid.ren.skinlibrary.attr.base.SkinAttr;
import solid.ren.skinlibrary.utils.SkinResourcesUtils;

public class MedalTextColorSkin extends SkinAttr {

    @Override
    public void apply(View view) {
        // Only WbMedal views take this skin attribute; other views are ignored, and nothing
        // changes unless isColor() is true.
        if (view instanceof WbMedal) {
            if (isColor()) {
                int color = SkinResourcesUtils.getColor(attrValueRefId);
                ((WbMedal) view).setTextColor(color);
            }
        }
    }
}
