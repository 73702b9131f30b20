package solid.ren.skinlibrary.utils;

import android.graphics.drawable.Drawable;

import solid.ren.skinlibrary.loader.SkinManager;

/**
 * Stand-in for ThemeSkinning's SkinResourcesUtils (the library is not served here): static
 * shortcuts to the current skin's values of the app's resources.
 */
public class SkinResourcesUtils {
    public static int getColor(int resId) {
        return SkinManager.getInstance().getColor(resId);
    }

    public static Drawable getDrawable(int resId) {
        return SkinManager.getInstance().getDrawable(resId);
    }
}
