package mobi.ixvaren.app.pedometer.skin;

import android.view.View;

import mobi.ixvaren.app.pedometer.controls.WbMessageBox;
import solid.ren.skinlibrary.attr.base.SkinAttr;
import solid.ren.skinlibrary.utils.SkinResourcesUtils;

public class MessageBoxTitleBgSkin extends SkinAttr {
    @Override
    public void apply(View view) {
        // Only WbMessageBox views are recolored; other views are ignored, and nothing happens when
        // isColor() is false.
        if (view instanceof WbMessageBox) {
            if (isColor()) {
                int color = SkinResourcesUtils.getColor(attrValueRefId);
                ((WbMessageBox) view).setTitleBackgroundColor(color);
            }
        }
    }
}
