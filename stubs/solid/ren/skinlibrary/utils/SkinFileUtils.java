package solid.ren.skinlibrary.utils;

import android.content.Context;

import java.io.File;

/**
 * Stand-in for ThemeSkinning's SkinFileUtils (the library is not served here): where skin packages
 * (and the images/videos the app unpacks from them) are kept.
 */
public class SkinFileUtils {
    /** Absolute path of the skin folder (created when missing): files/skin of the app. */
    public static String getSkinDir(Context context) {
        File dir = new File(context.getFilesDir(), "skin");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }
}
