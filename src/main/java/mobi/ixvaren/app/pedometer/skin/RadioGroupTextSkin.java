package mobi.ixvaren.app.pedometer.skin;

import android.view.View;

import mobi.ixvaren.app.pedometer.controls.WbRadioGroup;
import solid.ren.skinlibrary.attr.base.SkinAttr;
import solid.ren.skinlibrary.utils.SkinResourcesUtils;

public class RadioGroupTextSkin extends SkinAttr {

    @Override
    public void apply(View view) {
        // Only WbRadioGroup views are recolored; other views are ignored, and nothing happens when
        // isColor() is false.
        if (view instanceof WbRadioGroup) {
            if (isColor()) {
                int color = SkinResourcesUtils.getColor(attrValueRefId);
                ((WbRadioGroup) view).setTextColor(color);
            }
        }
    }
}
