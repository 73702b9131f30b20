/*
 * Color helpers that work through "#AARRGGBB" hex strings. blend formats two ints as hex, blendHex
 * interpolates each of the four channels, and toHex2 pads each result back to two digits.
 * Color.parseColor then turns the string back into an int. toArgb keeps the red, green and blue of
 * a color and forces it fully opaque.
 */
package mobi.ixvaren.app.pedometer.utils;

import android.graphics.Color;

public class ColorUtils {
    public static int blend(int from, int to, float fraction) {
        String _from = String.format("#%08x", from);
        String _to = String.format("#%08x", to);
        String blended = blendHex(_from, _to, fraction);
        return Color.parseColor(blended);
    }

    public static String blendHex(String fromColor, String toColor , float fraction){
        int f = Integer.parseInt(fromColor.substring(1,3), 16),
            g = Integer.parseInt(fromColor.substring(3,5), 16),
            h = Integer.parseInt(fromColor.substring(5,7), 16),
            i = Integer.parseInt(fromColor.substring(7),    16);
        int t = Integer.parseInt(toColor.substring(1,3),   16),
            u = Integer.parseInt(toColor.substring(3,5),   16),
            v = Integer.parseInt(toColor.substring(5,7),   16),
            w = Integer.parseInt(toColor.substring(7),     16);

        // Each channel moves linearly from the start value toward the end value and is truncated.
        // For example, alpha 00 to ff at fraction 0.5 gives (255-0)*0.5+0 = 127, written "7f".
        int a0 = (int)((t - f) * fraction + f),
            a1 = (int)((u - g) * fraction + g),
            a2 = (int)((v - h) * fraction + h),
            a3 = (int)((w - i) * fraction + i);

        return '#' +
                toHex2(a0)+
                toHex2(a1)+
                toHex2(a2)+
                toHex2(a3);
    }
    public static String toHex2(int c){
        String s = Integer.toHexString(c);
        // Pads single-digit values so every channel keeps its two-character slot in the result
        // string.
        if(s.length() == 1)
            return '0'+s;
        else
            return s;
    }

    public static int toArgb(int colorValue) {
        try {
            // With "%08x" the string is "#" plus eight digits, so substrings 3-5, 5-7 and 7 onward
            // are red, green and blue. The alpha digits at 1-3 are skipped.
            String colorHex = String.format("#%08x", colorValue);
            return Color.argb(255,
                Integer.parseInt(colorHex.substring(3, 5), 16),
                Integer.parseInt(colorHex.substring(5, 7), 16),
                Integer.parseInt(colorHex.substring(7),    16));
        } catch (Exception e) {
            return colorValue;
        }
    }
}
