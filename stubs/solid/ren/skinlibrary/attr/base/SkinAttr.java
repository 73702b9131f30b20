package solid.ren.skinlibrary.attr.base;

import android.view.View;

/**
 * Stand-in for ThemeSkinning's SkinAttr (the library is not served here): one skinnable attribute
 * of one view. attrValueRefId is the app's resource id given at registration; its entry name and
 * type name ("color", "drawable", ...) are looked up from the app's resources, and apply() reads the
 * value for the current skin through SkinResourcesUtils / SkinManager.
 */
public abstract class SkinAttr implements Cloneable {
    /** Registered attribute name, e.g. "textColor" or "ringBackgroundColor". */
    public String attrName;
    /** The app's resource id, e.g. R.color.main_bg_color. */
    public int attrValueRefId;
    /** Entry name of that resource, e.g. "main_bg_color". */
    public String attrValueRefName;
    /** Type name of that resource, e.g. "color" or "drawable". */
    public String attrValueTypeName;

    /** Applies the current skin's value of this attribute to the view. */
    public abstract void apply(View view);

    public boolean isColor() {
        return "color".equals(attrValueTypeName);
    }

    public boolean isDrawable() {
        return "drawable".equals(attrValueTypeName) || "mipmap".equals(attrValueTypeName);
    }

    /** A fresh copy of this (registered prototype) attribute, bound to the given resource. */
    SkinAttr bind(String name, int resId, String entryName, String typeName) {
        SkinAttr copy;
        try {
            copy = (SkinAttr) clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
        copy.attrName = name;
        copy.attrValueRefId = resId;
        copy.attrValueRefName = entryName;
        copy.attrValueTypeName = typeName;
        return copy;
    }

    @Override
    public String toString() {
        return "SkinAttr{" + attrName + " = @" + attrValueTypeName + "/" + attrValueRefName + "}";
    }
}
