/*
 * Skin attribute that sets a WbProgressBar's actived color from the current skin when apply runs.
 */
package mobi.ixvaren.app.pedometer.skin;

import android.view.View;

import mobi.ixvaren.app.pedometer.controls.WbProgressBar;
import solid.ren.skinlibrary.attr.base.SkinAttr;
import solid.ren.skinlibrary.utils.SkinResourcesUtils;

public class ProgressBarActivedColorSkin extends SkinAttr {
    @Override
    public void apply(View view) {
        if (view instanceof WbProgressBar) {
            // Non-color values and views other than WbProgressBar are ignored; attrValueRefId is
            // resolved to a color int via SkinResourcesUtils.
            if (isColor()) {
                int color = SkinResourcesUtils.getColor(attrValueRefId);
                WbProgressBar progressBar = (WbProgressBar) view;
                progressBar.setActivedColor(color);
            }
        }
    }
}
