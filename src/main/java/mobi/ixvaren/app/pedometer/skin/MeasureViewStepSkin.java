/*
 * Skin attribute that sets a MeasureView's ring step color from the referenced color resource.
 */
package mobi.ixvaren.app.pedometer.skin;

import android.view.View;

import mobi.ixvaren.app.pedometer.controls.MeasureView;

public class MeasureViewStepSkin extends solid.ren.skinlibrary.attr.base.SkinAttr {

    @Override
    public void apply(View view) {
        // Views of other types, or a non-color attribute value, leave the view unchanged.
        if (view instanceof MeasureView){
            MeasureView swipeHomeView = (MeasureView) view;
            if(isColor()){
                int color = solid.ren.skinlibrary.utils.SkinResourcesUtils.getColor(attrValueRefId);
                swipeHomeView.setRingStepColor(color);
            }
        }
    }
}
