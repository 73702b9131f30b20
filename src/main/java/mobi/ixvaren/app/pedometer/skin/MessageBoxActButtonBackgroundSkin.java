package mobi.ixvaren.app.pedometer.skin;

import android.graphics.drawable.Drawable;
import android.view.View;

import mobi.ixvaren.app.pedometer.controls.WbMessageBox;
import solid.ren.skinlibrary.a.a.b_2;
import solid.ren.skinlibrary.c.f_2;

public class MessageBoxActButtonBackgroundSkin extends b_2 {
    @Override
    public void a(View view) {
        if (view instanceof WbMessageBox) {
            if (a()) {
                // Uses a Drawable from f_2.b, not an int from f_2.a, because
                // setActButtonBackground takes a drawable; guarded by a().
                Drawable drawable = f_2.b(b);
                WbMessageBox msgBox = (WbMessageBox) view;
                msgBox.setActButtonBackground(drawable);
            }
        }
    }
}
