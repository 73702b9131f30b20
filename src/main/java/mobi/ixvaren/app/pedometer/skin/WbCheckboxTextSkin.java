/*
 * Skin attribute that sets a WbCheckbox's text color from the referenced color resource.
 */
package mobi.ixvaren.app.pedometer.skin;

import android.view.View;

import mobi.ixvaren.app.pedometer.controls.WbCheckbox;

public class WbCheckboxTextSkin extends solid.ren.skinlibrary.attr.base.SkinAttr {
    @Override
    public void apply(View view) {
        // Other view types and non-color values leave the view unchanged.
        if (view instanceof WbCheckbox) {
            WbCheckbox radio = (WbCheckbox) view;
            if(isColor()){
                int color = solid.ren.skinlibrary.utils.SkinResourcesUtils.getColor(attrValueRefId);
                radio.setTextColor(color);
            }
        }
    }
}
