/**
 * Stand-in for BoomMenu's small resource helper (com.nightonke.boommenu, kept under the name the
 * in-tree pieces Dot and Ham use; the library is not served here).
 */
package com.nightonke.boommenu;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.view.View;

public final class f_2 {

    private f_2() {
    }

    /** The drawable with this id, read through the view's resources and the given theme (may be null). */
    public static Drawable a(View view, int drawableRes, Resources.Theme theme) {
        return ResourcesCompat.getDrawable(view.getResources(), drawableRes, theme);
    }

    /** Sets the view's background. */
    public static void a(View view, Drawable drawable) {
        view.setBackground(drawable);
    }

    /** The colour with this id. */
    public static int b(Context context, int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }
}
