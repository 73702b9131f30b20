/*
 * Inflates a layout whose root is a ViewGroup with a RotationLayout as its first child and keeps
 * references to the views. It looks up a text view inside the RotationLayout and styles that text.
 * The constructor calls applyStyle(1) at once, so the text is styled before any caller gets the
 * generator.
 */
package mobi.ixvaren.app.pedometer.map.view;

import android.content.Context;
import android.support.v4.R;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

public class IconGenerator {
    private final Context context;
    private ViewGroup container;
    private RotationLayout rotationLayout;
    private TextView textView;


    public IconGenerator(Context context) {
        this.context = context;

        // The layout is inflated with no parent. The casts that follow depend on the root being a
        // ViewGroup whose first child is a RotationLayout.
        container = (ViewGroup) LayoutInflater.from(context).inflate(2131492958, null);
        rotationLayout = (RotationLayout) container.getChildAt(0);
        textView = (TextView) rotationLayout.findViewById(R.id.text);


        applyStyle(1);
    }

    public void applyStyle(int theme) {
        applyTextAppearance(context, styleFor(theme));

    }


    public void applyTextAppearance(Context context, int styleId) {
        // findViewById gives null when the layout has no view with that id. In that case styling
        // is skipped without any error.
        if (textView != null) {
            textView.setTextAppearance(context, styleId);
        }
    }


    // every theme currently maps to the same text appearance
    private static int styleFor(int theme) {
        return 2131820550;
    }
}
