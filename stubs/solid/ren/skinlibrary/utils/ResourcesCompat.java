package solid.ren.skinlibrary.utils;

import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Stand-in for ThemeSkinning's ResourcesCompat (the library is not served here): wraps an
 * AssetManager (holding a skin package) into a Resources object.
 */
public class ResourcesCompat {
    public static Resources getResources(AssetManager assets, DisplayMetrics metrics, Configuration config) {
        return new Resources(assets, metrics, config);
    }
}
