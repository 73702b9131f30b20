/*
 * Skin attribute that sets a WbMessageBox's content background to a color from the current skin.
 */
package mobi.ixvaren.app.pedometer.skin;

import android.view.View;

import mobi.ixvaren.app.pedometer.controls.WbMessageBox;
import solid.ren.skinlibrary.attr.base.SkinAttr;
import solid.ren.skinlibrary.utils.SkinResourcesUtils;

public class MessageBoxContentBackgroundSkin extends SkinAttr {
    @Override
    public void apply(View view) {
        if (view instanceof WbMessageBox) {
            // Non-color values and views other than WbMessageBox are ignored; the color is looked
            // up from attrValueRefId via SkinResourcesUtils.
            if (isColor()) {
                int color = SkinResourcesUtils.getColor(attrValueRefId);
                WbMessageBox msgBox = (WbMessageBox) view;
                msgBox.setContentBackgoundColor(color);
            }
        }
    }
}
