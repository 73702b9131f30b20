package mobi.ixvaren.app.pedometer.skin;

import android.view.View;

import mobi.ixvaren.app.pedometer.controls.WbProgressBar;
import solid.ren.skinlibrary.a.a.b_2;
import solid.ren.skinlibrary.c.f_2;

public class ProgressBarActivedColorSkin extends b_2 {
    @Override
    public void a(View view) {
        if (view instanceof WbProgressBar) {
            if (b()) {
                int color = f_2.a(b);
                WbProgressBar progressBar = (WbProgressBar) view;
                // Sets only the activated color; the bar and text colors each come from separate
                // skin classes.
                progressBar.setActivedColor(color);
            }
        }
    }
}
