/** Stand-in for BoomMenu's ButtonEnum (com.nightonke.boommenu; the library is not served here): the kind of buttons a menu holds. */
package com.nightonke.boommenu;

public enum ButtonEnum {
    Ham,
    TextInsideCircle
}
