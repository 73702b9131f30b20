/**
 * Stand-in for BoomMenu's BoomPiece (com.nightonke.boommenu; the library is not served here): base
 * View of the small pieces (Dot, Ham in this package) drawn on a menu button.
 */
package com.nightonke.boommenu.Piece;

import android.content.Context;
import android.view.View;

public abstract class BoomPiece extends View {

    public BoomPiece(Context context) {
        super(context);
    }

    public abstract void setColor(int color);

    public abstract void setColorRes(int colorRes);
}
