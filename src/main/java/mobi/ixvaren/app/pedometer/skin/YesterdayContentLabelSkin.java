package mobi.ixvaren.app.pedometer.skin;

import android.view.View;

import mobi.ixvaren.app.pedometer.controls.WbYesterdayMessageBox;

public class YesterdayContentLabelSkin extends solid.ren.skinlibrary.f.d.b_2 {
    @Override
    public void a(View view) {
        // Views other than WbYesterdayMessageBox are ignored, so their label color is left
        // unchanged.
        if (view instanceof WbYesterdayMessageBox){
            if(c()){
                int color = solid.ren.skinlibrary.h.f_2.a(b);
                ((WbYesterdayMessageBox) view).setContentLabelTextColor(color);
            }
        }
    }
}
