package mobi.ixvaren.app.pedometer.skin;

import android.view.View;

import mobi.ixvaren.app.pedometer.controls.WbMessageBox;
import solid.ren.skinlibrary.a.a.b_2;
import solid.ren.skinlibrary.c.f_2;

public class MessageBoxTitleBackgroundSkin extends b_2 {
    @Override
    public void a(View view) {
        if (view instanceof WbMessageBox) {
            if (b()) {
                int color = f_2.a(b);
                WbMessageBox msgBox = (WbMessageBox) view;
                // Only the title area is recolored; MessageBoxContentBackgroundSkin sets the
                // content background.
                msgBox.setTitleBackgroundColor(color);
            }
        }
    }
}
