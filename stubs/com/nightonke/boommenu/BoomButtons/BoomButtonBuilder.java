/**
 * Stand-in for BoomMenu's BoomButtonBuilder (com.nightonke.boommenu; the library is not served
 * here): what every button builder holds (icon and text resources); each builder makes its button.
 */
package com.nightonke.boommenu.BoomButtons;

import android.content.Context;

public abstract class BoomButtonBuilder<T extends BoomButtonBuilder<T>> {

    int normalImageRes;
    int normalTextRes;

    @SuppressWarnings("unchecked")
    public T normalImageRes(int drawableRes) {
        this.normalImageRes = drawableRes;
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T normalTextRes(int stringRes) {
        this.normalTextRes = stringRes;
        return (T) this;
    }

    /** Makes the button for position index of the menu. */
    public abstract BoomButton build(Context context, int index);
}
