/** Stand-in for BoomMenu's ButtonPlaceEnum (com.nightonke.boommenu; the library is not served here): how the opened buttons are laid out. */
package com.nightonke.boommenu.BoomButtons;

public enum ButtonPlaceEnum {
    /** Four wide buttons, one under another. */
    HAM_4(1),
    /** Four round buttons in two rows of two. */
    SC_4_1(2);

    private final int columns;

    ButtonPlaceEnum(int columns) {
        this.columns = columns;
    }

    /** Buttons per row. */
    public int columns() {
        return columns;
    }
}
