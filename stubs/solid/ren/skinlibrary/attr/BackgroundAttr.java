package solid.ren.skinlibrary.attr;

import android.view.View;

import solid.ren.skinlibrary.attr.base.SkinAttr;
import solid.ren.skinlibrary.utils.SkinResourcesUtils;

/**
 * Stand-in for ThemeSkinning's BackgroundAttr (the library is not served here): the built-in
 * "background" attribute, a colour or a drawable from the current skin.
 */
public class BackgroundAttr extends SkinAttr {
    @Override
    public void apply(View view) {
        if (isColor()) {
            view.setBackgroundColor(SkinResourcesUtils.getColor(attrValueRefId));
        } else if (isDrawable()) {
            view.setBackground(SkinResourcesUtils.getDrawable(attrValueRefId));
        }
    }
}
