package solid.ren.skinlibrary.attr.base;

import android.content.res.Resources;

import java.util.HashMap;
import java.util.Map;

import solid.ren.skinlibrary.attr.BackgroundAttr;
import solid.ren.skinlibrary.attr.TextColorAttr;

/**
 * Stand-in for ThemeSkinning's AttrFactory (the library is not served here): the registry
 * attribute name -> prototype attribute. "background" and "textColor" are built in; the app adds
 * its own through SkinConfig.addSupportAttr.
 */
public class AttrFactory {
    private static final Map<String, SkinAttr> SUPPORTED = new HashMap<>();

    static {
        SUPPORTED.put("background", new BackgroundAttr());
        SUPPORTED.put("textColor", new TextColorAttr());
    }

    public static synchronized void addSupportAttr(String attrName, SkinAttr prototype) {
        if (attrName == null || prototype == null) {
            throw new IllegalArgumentException("attribute name and attribute must not be null");
        }
        SUPPORTED.put(attrName, prototype);
    }

    public static synchronized boolean isSupportedAttr(String attrName) {
        return SUPPORTED.containsKey(attrName);
    }

    /**
     * A new attribute for attrName bound to the app resource resId, or null when the name is not
     * registered.
     *
     * @throws Resources.NotFoundException when resId is not a resource of the app
     */
    public static SkinAttr get(String attrName, int resId, Resources appResources) {
        SkinAttr prototype;
        synchronized (AttrFactory.class) {
            prototype = SUPPORTED.get(attrName);
        }
        if (prototype == null) {
            return null;
        }
        String entryName = appResources.getResourceEntryName(resId);
        String typeName = appResources.getResourceTypeName(resId);
        return prototype.bind(attrName, resId, entryName, typeName);
    }
}
