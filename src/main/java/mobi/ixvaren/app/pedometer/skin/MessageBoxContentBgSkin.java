package mobi.ixvaren.app.pedometer.skin;

import android.view.View;

import mobi.ixvaren.app.pedometer.controls.WbMessageBox;
import solid.ren.skinlibrary.attr.base.SkinAttr;
import solid.ren.skinlibrary.utils.SkinResourcesUtils;

public class MessageBoxContentBgSkin extends SkinAttr {
    @Override
    public void apply(View view) {
        // Only WbMessageBox views take this attribute; other views are left unchanged, and so is
        // the box when isColor() is false.
        if (view instanceof WbMessageBox) {
            if (isColor()) {
                int color = SkinResourcesUtils.getColor(attrValueRefId);
                ((WbMessageBox) view).setContentBackgoundColor(color);
            }
        }
    }
}
