/**
 * Stand-in for BoomMenu's BoomButton (com.nightonke.boommenu; the library is not served here): one
 * button shown when a menu opens, made by a builder. Handed to OnBoomListener.onClicked.
 */
package com.nightonke.boommenu.BoomButtons;

import android.content.Context;
import android.widget.LinearLayout;

public abstract class BoomButton extends LinearLayout {

    private final int index;

    protected BoomButton(Context context, int index) {
        super(context);
        this.index = index;
    }

    /** Position of this button in the menu (the order the builders were added). */
    public int getIndex() {
        return index;
    }
}
