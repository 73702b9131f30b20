/*
 * Styles the piece with a colored GradientDrawable that a builds and installs; the color setters
 * recolor the current background.
 */
package com.nightonke.boommenu.Piece;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import com.nightonke.boommenu.R;
import com.nightonke.boommenu.Util;

final class Dot extends BoomPiece {

    public Dot(Context context) {
        super(context);
    }

    public void a(int color, float cornerRadius) {
        Drawable drawable;
        // A negative radius keeps piece_dot's own corners; any other radius uses the piece
        // resource and applies that radius.
        if(cornerRadius < 0)
            drawable = Util.getDrawable(this, R.drawable.piece_dot, null).mutate();
        else
            drawable = Util.getDrawable(this, R.drawable.piece, null).mutate();
        GradientDrawable gradientDrawable = (GradientDrawable) drawable;
        gradientDrawable.setColor(color);
        if(cornerRadius >= 0)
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
