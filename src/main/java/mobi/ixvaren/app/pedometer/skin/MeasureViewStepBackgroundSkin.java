/*
 * Skin attribute handler, registered in SkinInitializer under measureViewStepBackgroundColor, that
 * sets a MeasureView's ring step color to the skin color looked up for attrValueRefId.
 */
package mobi.ixvaren.app.pedometer.skin;

import android.view.View;

import mobi.ixvaren.app.pedometer.controls.MeasureView;
import solid.ren.skinlibrary.attr.base.SkinAttr;
import solid.ren.skinlibrary.utils.SkinResourcesUtils;

public class MeasureViewStepBackgroundSkin extends SkinAttr {
    @Override
    public void apply(View view) {
        // Only MeasureView instances are touched, and only when isColor() returns true.
        if(view instanceof MeasureView) {
            MeasureView measureView = (MeasureView)view;
            if(isColor()) {
                measureView.setRingStepColor(SkinResourcesUtils.getColor(attrValueRefId));
            }
        }
    }
}
