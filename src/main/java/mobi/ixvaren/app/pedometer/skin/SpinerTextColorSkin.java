/*
 * Skin attribute that sets a WbSpiner's text color from the referenced color resource.
 */
package mobi.ixvaren.app.pedometer.skin;

import android.view.View;

import mobi.ixvaren.app.pedometer.controls.WbSpiner;

public class SpinerTextColorSkin extends solid.ren.skinlibrary.attr.base.SkinAttr {

    @Override
    public void apply(View view) {
        // Other view types and non-color values leave the view unchanged.
        if (view instanceof WbSpiner){
            WbSpiner swipeHomeView = (WbSpiner) view;
            if(isColor()){
                int color = solid.ren.skinlibrary.utils.SkinResourcesUtils.getColor(attrValueRefId);
                swipeHomeView.setTextColor(color);
            }
        }
    }
}
