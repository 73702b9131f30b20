package mobi.ixvaren.app.pedometer.skin;

import android.support.design.widget.TabLayout;
import android.view.View;

public class TabLayoutIndicatorSkin extends solid.ren.skinlibrary.f.d.b_2 {
    @Override
    public void a(View view) {
        // Views that are not a TabLayout are ignored, so this attribute does nothing elsewhere.
        if (view instanceof TabLayout){
            TabLayout layout = (TabLayout) view;
            if("color".equals(d)){
                layout.setSelectedTabIndicatorColor(solid.ren.skinlibrary.h.f_2.a(b));
            }
        }
    }
}
