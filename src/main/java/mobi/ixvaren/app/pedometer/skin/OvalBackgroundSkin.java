/*
 * Skin attribute that replaces any view's background with a solid drawable in the referenced
 * color; no view-type check is made.
 */
package mobi.ixvaren.app.pedometer.skin;

import android.view.View;

import mobi.ixvaren.app.pedometer.utils.PedoUtils;

public class OvalBackgroundSkin extends solid.ren.skinlibrary.attr.base.SkinAttr {
    @Override
    public void apply(View view) {
        if(isColor()){
            int color = solid.ren.skinlibrary.utils.SkinResourcesUtils.getColor(attrValueRefId);
            view.setBackground(PedoUtils.solidDrawable(color));
        }
    }
}
