package com.qq.e.ads.nativ;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Stand-in for the GDT ad SDK's NativeExpressADView (the SDK is not served here): the view of one
 * loaded native ad. The stand-in loaders never load an ad, so none is created outside this
 * package; render() shows the view.
 */
public class NativeExpressADView extends FrameLayout {

    NativeExpressADView(Context context) {
        super(context);
    }

    public void render() {
        setVisibility(VISIBLE);
    }
}
