package solid.ren.skinlibrary.base;

import android.content.res.Resources;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import solid.ren.skinlibrary.SkinConfig;
import solid.ren.skinlibrary.attr.base.AttrFactory;
import solid.ren.skinlibrary.attr.base.SkinAttr;

/**
 * Part of the stand-in for ThemeSkinning (the library is not served here): the views one
 * activity or fragment registered, each with its skin attributes (one per attribute name).
 */
class SkinViewRegistry {
    private static final String TAG = "SkinViewRegistry";

    private final Map<View, Map<String, SkinAttr>> views = new LinkedHashMap<>();

    /** Registers attrName -> resId on view and applies it at once. Returns false if unknown. */
    boolean add(View view, String attrName, int resId, Resources appResources) {
        if (view == null) {
            return false;
        }
        SkinAttr attr;
        try {
            attr = AttrFactory.get(attrName, resId, appResources);
        } catch (Resources.NotFoundException e) {
            Log.w(TAG, "skin attribute " + attrName + ": no app resource 0x" + Integer.toHexString(resId));
            return false;
        }
        if (attr == null) {
            Log.w(TAG, "skin attribute " + attrName + " is not registered");
            return false;
        }
        Map<String, SkinAttr> attrs = views.get(view);
        if (attrs == null) {
            attrs = new LinkedHashMap<>();
            views.put(view, attrs);
        }
        attrs.put(attrName, attr);
        if (SkinConfig.isDebug()) {
            Log.d(TAG, "add " + attr + " on " + view);
        }
        attr.apply(view);
        return true;
    }

    /** Re-applies every registered attribute with the current skin. */
    void applyAll() {
        List<Map.Entry<View, Map<String, SkinAttr>>> entries = new ArrayList<>(views.entrySet());
        for (Map.Entry<View, Map<String, SkinAttr>> entry : entries) {
            for (SkinAttr attr : new ArrayList<>(entry.getValue().values())) {
                attr.apply(entry.getKey());
            }
        }
    }

    boolean isEmpty() {
        return views.isEmpty();
    }

    void clear() {
        views.clear();
    }
}
