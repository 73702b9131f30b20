/*
 * Skin attribute that sets a WbCheckbox's text color from the current skin whenever apply is
 * called.
 */
package mobi.ixvaren.app.pedometer.skin;

import android.view.View;

import mobi.ixvaren.app.pedometer.controls.WbCheckbox;
import solid.ren.skinlibrary.attr.base.SkinAttr;
import solid.ren.skinlibrary.utils.SkinResourcesUtils;

public class CheckboxTextSkin extends SkinAttr {
    @Override
    public void apply(View view) {
        // Views of any other type are left untouched.
        if (view instanceof WbCheckbox) {
            WbCheckbox checkbox = (WbCheckbox) view;
            // Only color values are applied, and the color is resolved from attrValueRefId through
            // SkinResourcesUtils.
            if (isColor()) {
                int color = SkinResourcesUtils.getColor(attrValueRefId);
                checkbox.setTextColor(color);
            }
        }
    }
}
