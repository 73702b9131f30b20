/*
 * Skin attribute that recolors a TabLayout's selected-tab indicator from the referenced color
 * resource.
 */
package mobi.ixvaren.app.pedometer.skin;

import android.support.design.widget.TabLayout;
import android.view.View;

public class TabLayoutIndicatorSkin extends solid.ren.skinlibrary.attr.base.SkinAttr {
    @Override
    public void apply(View view) {
        if (view instanceof TabLayout){
            TabLayout layout = (TabLayout) view;
            // Compares the type name with the string "color" directly instead of calling
            // isColor(); other types do nothing.
            if("color".equals(attrValueTypeName)){
                layout.setSelectedTabIndicatorColor(solid.ren.skinlibrary.utils.SkinResourcesUtils.getColor(attrValueRefId));
            }
        }
    }
}
