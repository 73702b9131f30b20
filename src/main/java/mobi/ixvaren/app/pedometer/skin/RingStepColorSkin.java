/*
 * Skin attribute handler, registered in SkinInitializer under ringStepBackgroundColor, that passes
 * the skin color looked up for attrValueRefId to a RingView2 as its ring step color.
 */
package mobi.ixvaren.app.pedometer.skin;

import android.view.View;

import mobi.ixvaren.app.pedometer.controls.ring.RingView2;
import solid.ren.skinlibrary.attr.base.SkinAttr;
import solid.ren.skinlibrary.utils.SkinResourcesUtils;

public class RingStepColorSkin extends SkinAttr {
    @Override
    public void apply(View view) {
        // Only RingView2 instances are changed, and only when isColor() returns true.
        if(view instanceof RingView2) {
            RingView2 ringView = (RingView2)view;
            if(isColor()) {
                ringView.setRingStepColor(SkinResourcesUtils.getColor(attrValueRefId));
            }
        }
    }
}
