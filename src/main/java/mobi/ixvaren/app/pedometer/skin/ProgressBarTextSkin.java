package mobi.ixvaren.app.pedometer.skin;

import android.view.View;

import mobi.ixvaren.app.pedometer.controls.WbProgressBar;
import solid.ren.skinlibrary.attr.base.SkinAttr;
import solid.ren.skinlibrary.utils.SkinResourcesUtils;

public class ProgressBarTextSkin extends SkinAttr {
    @Override
    public void apply(View view) {
        // Only WbProgressBar views are recolored; other views are ignored, and nothing happens
        // when isColor() is false.
        if (view instanceof WbProgressBar) {
            if (isColor()) {
                int color = SkinResourcesUtils.getColor(attrValueRefId);
                ((WbProgressBar) view).setTextColor(color);
            }
        }
    }
}
