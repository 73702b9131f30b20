package mobi.ixvaren.app.pedometer.skin;

import android.graphics.drawable.Drawable;
import android.view.View;

import mobi.ixvaren.app.pedometer.controls.WbMessageBox;
import solid.ren.skinlibrary.attr.base.SkinAttr;
import solid.ren.skinlibrary.utils.SkinResourcesUtils;

public class MessageBoxActButtonBackgroundSkin extends SkinAttr {
    @Override
    public void apply(View view) {
        if (view instanceof WbMessageBox) {
            if (isDrawable()) {
                // Uses a Drawable from getDrawable, not a colour int, because
                // setActButtonBackground takes a drawable; guarded by isDrawable().
                Drawable drawable = SkinResourcesUtils.getDrawable(attrValueRefId);
                WbMessageBox msgBox = (WbMessageBox) view;
                msgBox.setActButtonBackground(drawable);
            }
        }
    }
}
