/*
 * Skin attribute handler, registered in SkinInitializer under
 * wbYesterdayMessageBoxContentTextColor, that sets a WbYesterdayMessageBox's content text color to
 * the skin color looked up for attrValueRefId.
 */
package mobi.ixvaren.app.pedometer.skin;

import android.view.View;

import mobi.ixvaren.app.pedometer.controls.WbYesterdayMessageBox;
import solid.ren.skinlibrary.attr.base.SkinAttr;
import solid.ren.skinlibrary.utils.SkinResourcesUtils;

public class YesterdayContentTextColorSkin extends SkinAttr {
    @Override
    public void apply(View view) {
        // Only WbYesterdayMessageBox views are touched, and only when isColor() returns true.
        if(view instanceof WbYesterdayMessageBox) {
            if(isColor()) {
                int color = SkinResourcesUtils.getColor(attrValueRefId);
                ((WbYesterdayMessageBox)view).setContentTextColor(color);
            }
        }
    }
}
