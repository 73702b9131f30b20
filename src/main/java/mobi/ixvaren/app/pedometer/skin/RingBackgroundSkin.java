/*
 * Skin attribute that sets a RingControl's ring background color from the referenced color
 * resource.
 */
package mobi.ixvaren.app.pedometer.skin;

import android.view.View;

import mobi.ixvaren.app.pedometer.controls.ring.RingControl;

public class RingBackgroundSkin extends solid.ren.skinlibrary.attr.base.SkinAttr {

    @Override
    public void apply(View view) {
        // Non-RingControl views and non-color values are ignored, so the prior color stays.
        if (view instanceof RingControl){
            RingControl ringView = (RingControl) view;
            if(isColor()){
                int color = solid.ren.skinlibrary.utils.SkinResourcesUtils.getColor(attrValueRefId);
                ringView.setRingBackgroundColor(color);
            }
        }
    }
}
