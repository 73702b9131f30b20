/**
 * Stand-in for NotchScreenTool's INotchScreen (com.smarx.notchlib; the library is not served
 * here): the callback and result types of a notch query.
 */
package com.smarx.notchlib;

public interface INotchScreen {

    /** Receives the result of NotchScreenManager.getNotchInfo. */
    interface NotchScreenCallback {
        void onResult(NotchScreenInfo notchScreenInfo);
    }

    /** What a notch query found. */
    class NotchScreenInfo {
        public boolean hasNotch;
    }
}
