package mobi.ixvaren.app.pedometer.skin;

import android.graphics.drawable.Drawable;
import android.view.View;

import mobi.ixvaren.app.pedometer.controls.WbMessageBox;
import solid.ren.skinlibrary.attr.base.SkinAttr;
import solid.ren.skinlibrary.utils.SkinResourcesUtils;

public class MessageBoxButtonSkin extends SkinAttr {

    @Override
    public void apply(View view) {
        if (view instanceof WbMessageBox) {
            // This attribute is a drawable, not a color, so it is gated on isDrawable() instead of isColor().
            if (isDrawable()) {
                Drawable drawable = SkinResourcesUtils.getDrawable(attrValueRefId);
                ((WbMessageBox) view).setActButtonBackground(drawable);
            }
        }
    }
}
