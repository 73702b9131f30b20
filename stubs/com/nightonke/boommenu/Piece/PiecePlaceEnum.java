/**
 * Stand-in for BoomMenu's PiecePlaceEnum (com.nightonke.boommenu; the library is not served
 * here): how the small pieces on the menu button are drawn, and how many buttons the menu has.
 */
package com.nightonke.boommenu.Piece;

public enum PiecePlaceEnum {
    /** Four horizontal bars. */
    HAM_4(4, true),
    /** Four dots. */
    DOT_4_1(4, false);

    private final int pieceNumber;
    private final boolean ham;

    PiecePlaceEnum(int pieceNumber, boolean ham) {
        this.pieceNumber = pieceNumber;
        this.ham = ham;
    }

    public int pieceNumber() {
        return pieceNumber;
    }

    /** True for bar-shaped pieces, false for dots. */
    public boolean isHam() {
        return ham;
    }
}
