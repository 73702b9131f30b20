package mobi.ixvaren.app.pedometer.skin;

import mobi.ixvaren.app.pedometer.R;

import android.view.View;

import mobi.ixvaren.app.pedometer.controls.WbRadioGroup;
import mobi.ixvaren.app.pedometer.utils.PedoUtils;
import solid.ren.skinlibrary.attr.base.SkinAttr;

public class RadioGroupSelectedBgSkin extends SkinAttr {
    @Override
    public void apply(View view) {
        // Unlike the other skins there is no isColor() check, so this always applies to any
        // WbRadioGroup.
        if (view instanceof WbRadioGroup) {
            WbRadioGroup radioGroup = (WbRadioGroup) view;
            int color = solid.ren.skinlibrary.loader.SkinManager.getInstance().getColor(R.color.content_color);
            int altColor = solid.ren.skinlibrary.loader.SkinManager.getInstance().getColor(R.color.main_bg_color);
            // The current selected text color is read here, so the result depends on that color
            // having been set first.
            int tColor = radioGroup.getSelectedTextColor();
            // the selected background must differ from the selected text color
            if (tColor == color) {
                color = altColor;
            }
            radioGroup.setSelectedBg(PedoUtils.roundedDrawable(5, color, color, 0));
        }
    }
}
