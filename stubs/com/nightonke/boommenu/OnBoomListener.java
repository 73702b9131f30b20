/**
 * Stand-in for BoomMenu's OnBoomListener (com.nightonke.boommenu; the library is not served
 * here): told when a menu button is clicked (with its index), when the dimmed background is tapped,
 * and before and after the menu opens and closes.
 */
package com.nightonke.boommenu;

import com.nightonke.boommenu.BoomButtons.BoomButton;

public interface OnBoomListener {
    void onClicked(int index, BoomButton boomButton);

    void onBackgroundClick();

    void onBoomWillHide();

    void onBoomDidHide();

    void onBoomWillShow();

    void onBoomDidShow();
}
