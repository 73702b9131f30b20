/*
 * Styles the piece with a colored GradientDrawable from the piece resource, with a set corner
 * radius, that a installs; the color setters recolor the current background.
 */
package com.nightonke.boommenu.Piece;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import com.nightonke.boommenu.R;
import com.nightonke.boommenu.Util;

final class Ham extends BoomPiece {

    public Ham(Context context) {
        super(context);
    }

    public void a(int color, float cornerRadius) {
        // mutate() keeps color and radius changes from reaching other drawables loaded from the
        // same resource.
        Drawable drawable = Util.getDrawable(this, R.drawable.piece, null).mutate();
        GradientDrawable gradientDrawable = (GradientDrawable) drawable;
        gradientDrawable.setColor(color);
        gradientDrawable.setCornerRadius(cornerRadius);
        Util.setDrawable(this, drawable);
    }

    @Override
    public void setColor(int color) {
        // Casts the current background, so a GradientDrawable must already be in place.
        Drawable drawable = getBackground();
        ((GradientDrawable) drawable).setColor(color);
    }

    @Override
    public void setColorRes(int colorRes) {
        setColor(Util.getColor(getContext(), colorRes));
    }
}
