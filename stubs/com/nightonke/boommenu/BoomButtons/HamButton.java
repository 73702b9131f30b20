/**
 * Stand-in for BoomMenu's HamButton (com.nightonke.boommenu; the library is not served here): a
 * wide rounded button with an icon on the left, a title and a smaller subtitle.
 */
package com.nightonke.boommenu.BoomButtons;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class HamButton extends BoomButton {

    HamButton(Context context, int index, Builder b) {
        super(context, index);
        float d = context.getResources().getDisplayMetrics().density;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int pad = (int) (12 * d);
        setPadding(pad, pad, pad, pad);
        GradientDrawable bg = new GradientDrawable();
        // The colour is fixed here, whereas BoomMenu's button builders let each button set its own
        // normal and highlighted colours.
        bg.setColor(0xFF3F51B5);
        bg.setCornerRadius(6 * d);
        setBackground(bg);
        if (b.normalImageRes != 0) {
            ImageView icon = new ImageView(context);
            icon.setImageResource(b.normalImageRes);
            LayoutParams lp = new LayoutParams((int) (40 * d), (int) (40 * d));
            lp.rightMargin = pad;
            addView(icon, lp);
        }
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        if (b.normalTextRes != 0) {
            TextView title = new TextView(context);
            title.setText(b.normalTextRes);
            title.setTextColor(Color.WHITE);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            texts.addView(title);
        }
        if (b.subNormalTextRes != 0) {
            TextView sub = new TextView(context);
            sub.setText(b.subNormalTextRes);
            sub.setTextColor(0xCCFFFFFF);
            sub.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            texts.addView(sub);
        }
        addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    public static class Builder extends BoomButtonBuilder<Builder> {
        int subNormalTextRes;

        public Builder() {
        }

        public Builder subNormalTextRes(int stringRes) {
            this.subNormalTextRes = stringRes;
            return this;
        }

        @Override
        public BoomButton build(Context context, int index) {
            return new HamButton(context, index, this);
        }
    }
}
