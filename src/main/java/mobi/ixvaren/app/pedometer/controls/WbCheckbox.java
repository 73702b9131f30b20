/*
 * A checkbox-style view built from an inflated layout with an icon-font glyph and a text label,
 * set up from XML attributes at construction. Tapping anywhere on it flips the checked flag, tells
 * the checked listener and then the click listener, and redraws the glyph. setChecked reaches the
 * same listener and glyph update without going through the click path. textAlign decides whether
 * the label sits right of the icon or the icon sits right of the label, and setTextAlign rewires
 * the RelativeLayout rules when that side changes.
 */
package mobi.ixvaren.app.pedometer.controls;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.utils.AppUtils;
import mobi.ixvaren.app.pedometer.utils.PedoUtils;

import solid.ren.skinlibrary.base.SkinBaseFragment;
import solid.ren.skinlibrary.loader.SkinManager;

public class WbCheckbox extends LinearLayout
{
    private String text;
    private int    textResId;
    private int    textSize;
    private int    textAlign;
    private int textColor;
    private boolean checked = false;
    private Typeface iconTypeface;
    private CompoundButton.OnCheckedChangeListener checkedListener;
    private View.OnClickListener    actionListener;
    private TextView iconView;
    private TextView labelView;

    public WbCheckbox(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        // In the layout editor the typeface is loaded straight from the iconfont.ttf asset instead
        // of through PedoUtils.
        if (isInEditMode()) {
            iconTypeface = Typeface.createFromAsset(context.getAssets(), "iconfont.ttf");
        } else {
            iconTypeface = PedoUtils.getIconTypeface();
        }

        Resources res = getResources();
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.WbCheckbox);
        text = a.getString(R.styleable.WbCheckbox_text);
        // If the text attribute is absent, the fallback app_name id is kept, so initViews shows
        // that string; a string read into text takes priority there.
        textResId = a.getResourceId(R.styleable.WbCheckbox_text, R.string
                .app_name);
        textSize = a.getDimensionPixelSize(R.styleable.WbCheckbox_textSize,
                res.getDimensionPixelSize(R.dimen.smaller_font));
        textColor = a.getColor(R.styleable
                .WbCheckbox_textColor, SkinManager.getInstance().getColor(R.color
                .wb_bgcolor));
        // 0, the default, puts the label right of the icon; any other value puts the icon right of
        // the label.
        textAlign = a.getInt(R.styleable.WbCheckbox_textAlign, 0);
        initViews(context);
        // Goes to super because this class's own setOnClickListener only stores an extra listener,
        // so the toggle stays installed and external listeners see the new state.
        super.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                checked = !checked;
                notifyCheckedChanged(checked);

                if (actionListener != null) {
                    actionListener.onClick(view);
                }
                updateIcon();
            }
        });
        a.recycle();
    }

    /**
     * The listener gets null as its CompoundButton argument, so listeners must rely only on the
     * boolean.
     */
    private void notifyCheckedChanged(boolean checked)
    {
        if (checkedListener != null) {
            checkedListener.onCheckedChanged(null, checked);
        }
    }

    private void initViews(Context context)
    {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.wb_cbox, this, true);
        iconView = (TextView) findViewById(R.id.iconfont);
        iconView.setTypeface(iconTypeface);
        iconView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        iconView.setTextColor(textColor);
        iconView.setText(checked ? R.string.icon_radio_selected : R.string.icon_radio_normal);
        labelView = (TextView)findViewById(R.id.text);
        labelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        labelView.setTextColor(textColor);

        if (text == null) {
            if (textResId != 0) {
                labelView.setText(textResId);
            }
        } else {
            labelView.setText(text);
        }

        if (textAlign == 0) {
            // Both children are cast to RelativeLayout.LayoutParams, so the wb_cbox layout must
            // hold them in a RelativeLayout; the 5dp margin spaces the right-hand view from its
            // anchor.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)labelView.getLayoutParams();
            params.addRule(RelativeLayout.RIGHT_OF, iconView.getId());
            params.setMargins(AppUtils.dpToPx(context, 5), 0, 0, 0);
            labelView.setLayoutParams(params);
        } else {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)iconView.getLayoutParams();
            params.addRule(RelativeLayout.RIGHT_OF, labelView.getId());
            params.setMargins(AppUtils.dpToPx(context, 5), 0, 0, 0);
            iconView.setLayoutParams(params);
        }
    }

    private void updateIcon()
    {
        iconView.setText(checked ? R.string.icon_radio_selected : R.string.icon_radio_normal);
    }

    public boolean isChecked()
    {
        return checked;
    }

    public void applySkin(SkinBaseFragment applier)
    {
        applier.dynamicAddView(this, "wbCheckboxTextColor", R.color.wb_bgcolor);
    }

    /**
     * Does nothing when the state is unchanged, so the listener fires only on real changes; unlike
     * a tap, the click listener is not called.
     */
    public void setChecked(boolean checked)
    {
        if (checked != this.checked) {
            this.checked = checked;
            notifyCheckedChanged(checked);
            updateIcon();
        }
    }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener
                                                  listener)
    {
        checkedListener = listener;
    }

    @Override
    public void setOnClickListener(View.OnClickListener listener)
    {
        actionListener = listener;
    }

    public void setText(CharSequence text)
    {
        labelView.setText(text);
    }

    public void setTextAlign(int align)
    {
        // Only a switch between zero and non-zero needs rework. Going from 0 to 1, the label loses
        // its RIGHT_OF rule and margin, then the icon is placed right of the label with the 5dp
        // margin.
        if ((align == 0) != (textAlign == 0)) {
            View moved = textAlign == 0 ? labelView : iconView;
            View anchor = textAlign == 0 ? iconView : labelView;
            RelativeLayout.LayoutParams oldParams = (RelativeLayout.LayoutParams) moved.getLayoutParams();
            oldParams.addRule(RelativeLayout.RIGHT_OF, 0);
            oldParams.setMargins(0, 0, 0, 0);
            moved.setLayoutParams(oldParams);
            RelativeLayout.LayoutParams newParams = (RelativeLayout.LayoutParams) anchor.getLayoutParams();
            newParams.addRule(RelativeLayout.RIGHT_OF, moved.getId());
            newParams.setMargins(AppUtils.dpToPx(getContext(), 5), 0, 0, 0);
            anchor.setLayoutParams(newParams);
        }
        this.textAlign = align;
    }

    /**
     * Colours both icon and label; the textColor field keeps its constructor value.
     */
    public void setTextColor(int color) {
        iconView.setTextColor(color);
        labelView.setTextColor(color);
    }
}
