package solid.ren.skinlibrary;

import solid.ren.skinlibrary.attr.base.AttrFactory;
import solid.ren.skinlibrary.attr.base.SkinAttr;

/**
 * Stand-in for ThemeSkinning's SkinConfig (the library is not served here): global switches and
 * the registration of the app's own skin attributes.
 */
public class SkinConfig {
    private static boolean canChangeStatusColor = false;
    private static boolean canChangeFont = false;
    private static boolean debug = false;

    /** Registers a skin attribute under attrName; each view registration works on a copy of it. */
    public static void addSupportAttr(String attrName, SkinAttr attr) {
        AttrFactory.addSupportAttr(attrName, attr);
    }

    /** When true, SkinBaseActivity colours the status bar with the skin's colorPrimaryDark. */
    public static void setCanChangeStatusColor(boolean enable) {
        canChangeStatusColor = enable;
    }

    public static boolean isCanChangeStatusColor() {
        return canChangeStatusColor;
    }

    /** Font switching is not supported by this stand-in; the flag is only kept. */
    public static void setCanChangeFont(boolean enable) {
        canChangeFont = enable;
    }

    public static boolean isCanChangeFont() {
        return canChangeFont;
    }

    /** When true, the skin classes log what they load and apply. */
    public static void setDebug(boolean enable) {
        debug = enable;
    }

    public static boolean isDebug() {
        return debug;
    }
}
