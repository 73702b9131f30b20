/*
 * Skin attribute that sets a WbSpiner's unselected-state background from the referenced drawable
 * resource.
 */
package mobi.ixvaren.app.pedometer.skin;

import android.graphics.drawable.Drawable;
import android.view.View;

import mobi.ixvaren.app.pedometer.controls.WbSpiner;

public class SpinerBackgroundUnSelectedSkin extends solid.ren.skinlibrary.attr.base.SkinAttr {

    @Override
    public void apply(View view) {
        // Only WbSpiner views receiving a drawable-typed value are changed; color values and other
        // views are ignored.
        if (view instanceof WbSpiner){
            WbSpiner swipeHomeView = (WbSpiner) view;
            if(isDrawable()){
                Drawable color = solid.ren.skinlibrary.utils.SkinResourcesUtils.getDrawable(attrValueRefId);
                swipeHomeView.setBackgroudUnselected(color);
            }
        }
    }
}
