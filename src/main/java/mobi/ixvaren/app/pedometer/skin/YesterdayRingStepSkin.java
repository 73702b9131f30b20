/*
 * Skin attribute that sets the ring step color of a WbYesterdayMessageBox from the referenced
 * color resource.
 */
package mobi.ixvaren.app.pedometer.skin;

import android.view.View;

import mobi.ixvaren.app.pedometer.controls.WbYesterdayMessageBox;

public class YesterdayRingStepSkin extends solid.ren.skinlibrary.attr.base.SkinAttr {
    @Override
    public void apply(View view) {
        // Other view types and non-color values leave the view unchanged.
        if (view instanceof WbYesterdayMessageBox){
            if(isColor()){
                int color = solid.ren.skinlibrary.utils.SkinResourcesUtils.getColor(attrValueRefId);
                ((WbYesterdayMessageBox) view).setRingStepColor(color);
            }
        }
    }
}
