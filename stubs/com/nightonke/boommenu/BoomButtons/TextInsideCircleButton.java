/**
 * Stand-in for BoomMenu's TextInsideCircleButton (com.nightonke.boommenu; the library is not
 * served here): a round button with an icon above a short label.
 */
package com.nightonke.boommenu.BoomButtons;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

public class TextInsideCircleButton extends BoomButton {

    TextInsideCircleButton(Context context, int index, Builder b) {
        super(context, index);
        float d = context.getResources().getDisplayMetrics().density;
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        int size = (int) (88 * d);
        setMinimumWidth(size);
        setMinimumHeight(size);
        GradientDrawable bg = new GradientDrawable();
        bg.setShape(GradientDrawable.OVAL);
        // The colour is fixed here; BoomMenu's builders let each button set its own colours.
        bg.setColor(0xFF3F51B5);
        setBackground(bg);
        if (b.normalImageRes != 0) {
            ImageView icon = new ImageView(context);
            icon.setImageResource(b.normalImageRes);
            addView(icon, new LayoutParams((int) (36 * d), (int) (36 * d)));
        }
        if (b.normalTextRes != 0) {
            TextView label = new TextView(context);
            label.setText(b.normalTextRes);
            label.setTextColor(Color.WHITE);
            label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            label.setGravity(Gravity.CENTER);
            addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
    }

    public static class Builder extends BoomButtonBuilder<Builder> {
        public Builder() {
        }

        @Override
        public BoomButton build(Context context, int index) {
            return new TextInsideCircleButton(context, index, this);
        }
    }
}
