/*
 * Holds the generated resource identifier for the app_name string; the private constructor blocks
 * instantiation.
 */
package org.syvobex.colorart.library;

public final class R$string {
    public static final int app_name = 2131755062;

    private R$string() {
    }
}
