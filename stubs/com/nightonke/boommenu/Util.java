/**
 * Stand-in for BoomMenu's small resource helper Util (com.nightonke.boommenu, used by the in-tree
 * pieces Dot and Ham; the library is not served here).
 */
package com.nightonke.boommenu;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.view.View;

public final class Util {

    private Util() {
    }

    /** The drawable with this id, read through the view's resources and the given theme (may be null). */
    public static Drawable getDrawable(View view, int drawableRes, Resources.Theme theme) {
        return ResourcesCompat.getDrawable(view.getResources(), drawableRes, theme);
    }

    /** Sets the view's background. */
    public static void setDrawable(View view, Drawable drawable) {
        view.setBackground(drawable);
    }

    /** The colour with this id. */
    public static int getColor(Context context, int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }
}
