/*
 * Skin attribute that rebuilds a WbRadioGroup's selected background as a rounded rectangle whose
 * color contrasts with the selected text color.
 */
package mobi.ixvaren.app.pedometer.skin;

import android.view.View;

import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.controls.WbRadioGroup;
import mobi.ixvaren.app.pedometer.utils.PedometerUtils;
import solid.ren.skinlibrary.attr.base.SkinAttr;

public class RadioGroupSelectedBackgroundSkin extends SkinAttr {
    @Override
    public void apply(View view) {
        // Unlike its siblings this has no isDrawable() or isColor() guard, so it runs for every WbRadioGroup.
        if (view instanceof WbRadioGroup) {
            WbRadioGroup radioGroup = (WbRadioGroup) view;
            int bgColor = solid.ren.skinlibrary.loader.SkinManager.getInstance().getColor(R.color.content_color);
            int txtColor = solid.ren.skinlibrary.loader.SkinManager.getInstance().getColor(R.color.main_bg_color);
            // The current selected text color is read first so the background can be chosen
            // against it.
            int currentColor = radioGroup.getSelectedTextColor();
            // The background takes whichever of the two skin colors the text is not using: if the
            // text already equals content_color, main_bg_color is chosen, and for any other text
            // color content_color is chosen.
            int selColor = currentColor == bgColor ? txtColor : bgColor;
            // The same selColor is passed for both color arguments of createRoundRectDrawable.
            radioGroup.setSelectedBg(PedometerUtils.createRoundRectDrawable(5,
                    selColor, selColor, 0));
        }
    }
}
