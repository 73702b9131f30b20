package mobi.ixvaren.app.pedometer.skin;

import android.view.View;

import mobi.ixvaren.app.pedometer.controls.WbRunMessageBox;
import solid.ren.skinlibrary.attr.base.SkinAttr;
import solid.ren.skinlibrary.utils.SkinResourcesUtils;

public class RunMessageBoxLabelTextSkin extends SkinAttr {

    @Override
    public void apply(View view) {
        // Only WbRunMessageBox views take this attribute; other views are ignored, and nothing
        // happens when isColor() is false.
        if (view instanceof WbRunMessageBox) {
            if (isColor()) {
                int color = SkinResourcesUtils.getColor(attrValueRefId);
                ((WbRunMessageBox) view).setContentLabelTextColor(color);
            }
        }
    }
}
