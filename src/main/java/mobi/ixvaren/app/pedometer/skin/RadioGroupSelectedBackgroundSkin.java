package mobi.ixvaren.app.pedometer.skin;

import android.view.View;

import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.controls.WbRadioGroup;
import mobi.ixvaren.app.pedometer.utils.PedometerUtils;
import solid.ren.skinlibrary.a.a.b_2;

public class RadioGroupSelectedBackgroundSkin extends b_2 {
    @Override
    public void a(View view) {
        // Unlike its siblings this has no a() or b() guard, so it runs for every WbRadioGroup.
        if (view instanceof WbRadioGroup) {
            WbRadioGroup radioGroup = (WbRadioGroup) view;
            int bgColor = solid.ren.skinlibrary.b.b_2.f().a(R.color.content_color);
            int txtColor = solid.ren.skinlibrary.b.b_2.f().a(R.color.main_bg_color);
            int currentColor = radioGroup.getSelectedTextColor();
            // Text already content_color gets a main_bg_color highlight; any other text gets
            // content_color.
            int selColor = currentColor == bgColor ? txtColor : bgColor;
            radioGroup.setSelectedBg(PedometerUtils.createShapeDrawable(5,
                    selColor, selColor, 0));
        }
    }
}
