package solid.ren.skinlibrary.attr;

import android.view.View;
import android.widget.TextView;

import solid.ren.skinlibrary.attr.base.SkinAttr;
import solid.ren.skinlibrary.loader.SkinManager;

/**
 * Stand-in for ThemeSkinning's TextColorAttr (the library is not served here): the built-in
 * "textColor" attribute of a TextView (a colour or a colour selector of the current skin).
 */
public class TextColorAttr extends SkinAttr {
    @Override
    public void apply(View view) {
        if (view instanceof TextView && isColor()) {
            ((TextView) view).setTextColor(SkinManager.getInstance().getColorStateList(attrValueRefId));
        }
    }
}
