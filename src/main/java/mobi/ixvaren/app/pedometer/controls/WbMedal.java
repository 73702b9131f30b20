/*
 * A medal badge that inflates an icon-font medal glyph, a label and an amount inside an inner
 * container, and fills them from XML attributes through refresh. Any background, whether set in
 * XML or later, goes onto that inner block instead of the outer layout. Each setter stores its
 * value in a field and updates the matching text view at once.
 */
package mobi.ixvaren.app.pedometer.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.utils.PedoUtils;

import solid.ren.skinlibrary.base.SkinBaseActivity;
import solid.ren.skinlibrary.base.SkinBaseFragment;

public class WbMedal extends RelativeLayout
{
    private TextView medalTextView;
    private TextView labelView;
    private View     container;
    private String medalName;
    private String label;
    private int amount = 0;
    private TextView amountView;

    public WbMedal(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.wb_medal, this, true);

        TypedArray arr = context.obtainStyledAttributes(attrs,
                R.styleable.WbMedal);
        Typeface typeface = PedoUtils.getIconTypeface();

        // In the layout editor the glyph font is loaded from the iconfont.ttf asset rather than
        // through PedoUtils.
        if (isInEditMode()) {
            typeface = Typeface.createFromAsset(context.getAssets(),
                    "iconfont.ttf");
        }

        container = findViewById(R.id.medal_block);
        // The XML background was applied by the super constructor while container was still null;
        // here it is taken off this layout and moved to the inner block.
        Drawable background = getBackground();
        if (background != null) {
            super.setBackground(null);
            container.setBackgroundDrawable(background);
        }

        medalName = arr.getString(R.styleable.WbMedal_medal);

        label = arr.getString(R.styleable.WbMedal_label);
        amount = arr.getInt(R.styleable.WbMedal_amount, 0);
        medalTextView = (TextView) findViewById(R.id.medal);
        medalTextView.setTypeface(typeface);
        labelView = (TextView) findViewById(R.id.medal_label);
        amountView = (TextView) findViewById(R.id.amount);

        // Fills the views from the values just read into fields, so it does not depend on the
        // TypedArray recycled after it.
        refresh();

        arr.recycle();
    }

    private void refresh()
    {
        setMedal(medalName);
        setLabel(label);
        setAmount(amount);
    }

    public void applyActivitySkin(SkinBaseActivity activity)
    {
        activity.dynamicAddView(this, "wbMedalTextColor", R.color.wb_bgcolor);
        activity.dynamicAddView(this, "wbMedalBackground", R.drawable.wb_rchecked);
    }

    public void applySkin(SkinBaseFragment applier)
    {
        applier.dynamicAddView(this, "wbMedalTextColor", R.color.wb_bgcolor);
        applier.dynamicAddView(this, "wbMedalBackground", R.drawable.wb_rchecked);
    }

    public String getMedalName()
    {
        return label;
    }

    /**
     * The count shows in brackets only when above one: 3 gives "(3)", while 1, 0 or a negative
     * value gives empty text.
     */
    public void setAmount(int amount)
    {
        this.amount = amount;

        if (amount > 1) {
            amountView.setText("(" + amount + ")");
        } else {
            amountView.setText("");
        }
    }

    @Override
    public void setBackground(Drawable drawable)
    {
        // The super constructor can call this before container is assigned, so the null check
        // sends that call to the outer view.
        if (container == null) {
            super.setBackground(drawable);
            return;
        }
        container.setBackgroundDrawable(drawable);
    }

    public void setLabel(String label)
    {
        this.label = label;
        labelView.setText(label);
    }

    public void setMedal(String name)
    {
        medalName = name;
        medalTextView.setText(name);
    }

    public void setTextColor(int color)
    {
        medalTextView.setTextColor(color);
    }
}
