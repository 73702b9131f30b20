/*
 * Builds a horizontal single-choice selector from a '|'-separated string, showing each option as
 * an icon-font view followed by a text view. The chosen option's index lives in value, where -1
 * means none. Every change to items, colours, background or selection goes through buildItems,
 * which removes all children and recreates them from splitItems and value. Touching either view of
 * an option selects it, notifies the listener and rebuilds. applySkin and applySkinWith register
 * the view with the skin library's activity or fragment base.
 */
package mobi.ixvaren.app.pedometer.controls;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.utils.PedoUtils;

import solid.ren.skinlibrary.base.SkinBaseActivity;
import solid.ren.skinlibrary.base.SkinBaseFragment;

public class WbRadioGroup extends LinearLayout {

    private String items = "";
    private String[] splitItems;
    private int textColor;
    private int selectedTextColor;
    private int textSize;
    /**
     * Index into splitItems of the highlighted option; it starts at -1, so nothing is highlighted
     * until an option is touched or set.
     */
    private int value = -1;
    private int selectedBgColor;
    private Drawable selectedBg;
    private Typeface selectedTypeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);
    private Typeface normalTypeface = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
    private int itemMargin = 20;
    private Typeface iconTypeface;
    private int iconSize;
    private int textColorResId;
    private int selectedTextColorResId;
    private int itemsResId;

    /**
     * The two views created for one option; both get the same touch listener.
     */
    static class ItemViews {
        TextView iconView;
        TextView textView;
    }

    static public interface OnRadioChangeListener {
        void onRadioChanged(int value);
    }

    private OnRadioChangeListener onRadioChangeListener;

    public WbRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);

        // In the layout editor the icon font is loaded from the assets' iconfont.ttf; at runtime
        // it comes from PedoUtils.
        if (isInEditMode()) {
            iconTypeface = Typeface.createFromAsset(context.getAssets(), "iconfont.ttf");
        } else {
            iconTypeface = PedoUtils.getIconTypeface();
        }

        Resources res = getResources();
        String iconCode = res.getString(R.string.icon_chevron_down);
        iconSize = res.getDimensionPixelSize(R.dimen.icon_size_small);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.WbRadioGroup);

        // Options come from the literal attribute string when present. Otherwise they come from
        // the referenced string resource, defaulting to week_days, or an empty string when that id
        // is 0.
        items = a.getString(1);
        itemsResId = a.getResourceId(1, R.string.week_days);

        textSize = a.getDimensionPixelSize(5, res.getDimensionPixelSize(R.dimen.label_size_normal));

        textColorResId = a.getResourceId(4, R.color.icon_actived);
        textColor = a.getColor(4, ContextCompat.getColor(getContext(), R.color.icon_actived));

        selectedTextColorResId = a.getResourceId(3, R.color.colorAccent);
        selectedTextColor = a.getColor(3, ContextCompat.getColor(getContext(), R.color.colorAccent));

        selectedBgColor = a.getColor(2, ContextCompat.getColor(getContext(), R.color.colorWhite));
        // The selected background is a rounded drawable filled and stroked with the same colour.
        selectedBg = PedoUtils.roundedDrawable(10, selectedBgColor, selectedBgColor, 0);

        itemMargin = a.getDimensionPixelSize(0, res.getDimensionPixelSize(R.dimen.magin_normal));
        if (items == null) {
            items = itemsResId != 0 ? res.getString(itemsResId) : "";
        }
        // split takes a regex, so the bar is escaped; an empty string yields one empty option, not
        // zero.
        splitItems = items.split("\\|");

        buildItems(context);
        a.recycle();
    }

    private ItemViews createItem(Context context, String text, final int index) {
        ItemViews iv = new ItemViews();

        iv.iconView = new TextView(context);
        iv.iconView.setTypeface(iconTypeface);
        iv.iconView.setText(" ");
        // Highlighting is fixed when the views are created by comparing index to value, so a new
        // selection shows only after buildItems recreates them.
        if (this.value == index) {
            iv.iconView.setTextColor(selectedTextColor);
        } else {
            iv.iconView.setTextColor(textColor);
        }
        iv.iconView.setTextSize(TypedValue.COMPLEX_UNIT_PX, iconSize);

        iv.textView = new TextView(context);
        iv.textView.setPadding(15, 5, 15, 5);
        iv.textView.setAlpha(0.8f);
        if (this.value == index) {
            iv.textView.setTextColor(selectedTextColor);
            iv.textView.setBackground(selectedBg);
            iv.textView.setTypeface(selectedTypeface);
            iv.textView.setText(text);
        } else {
            iv.textView.setTextColor(textColor);
            iv.textView.setBackground(null);
            iv.textView.setTypeface(normalTypeface);
            iv.textView.setText(text);
        }
        iv.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        // The listener fires for every motion event on the option, not just taps. The callback
        // runs only on the event that first changes the selection, and only when a listener is
        // set. The value assignment and rebuild happen on every event. Returning false leaves the
        // event unconsumed.
        OnTouchListener onTouchListener = new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (index != value) {
                    if (onRadioChangeListener != null) {
                        value = index;
                        onRadioChangeListener.onRadioChanged(index);
                    }
                }
                value = index;
                buildItems(getContext());
                return false;
            }
        };
        iv.iconView.setOnTouchListener(onTouchListener);
        iv.textView.setOnTouchListener(onTouchListener);

        return iv;
    }

    /**
     * Adds children in the order icon, text, icon, text; three options make six children. Each
     * icon after the first gets itemMargin on its left, so spacing falls between options. Each
     * text view gets a 5 px right margin.
     */
    private void buildItems(Context context) {
        removeAllViews();

        for (int i = 0; i < splitItems.length; i++) {
            LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            if (i > 0) {
                iconParams.leftMargin = itemMargin;
            }
            iconParams.gravity = Gravity.CENTER_VERTICAL;

            ItemViews iv = createItem(context, splitItems[i], i);
            addView(iv.iconView, iconParams);

            LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            textParams.rightMargin = 5;
            textParams.gravity = Gravity.CENTER_VERTICAL;
            addView(iv.textView, textParams);
        }
    }

    /**
     * Registers this view with the activity's skin handling under three attribute names, each
     * paired with the colour or drawable resource it maps to.
     */
    public void applySkin(SkinBaseActivity activity) {
        activity.dynamicAddView(this, "wbRadiogroupTextColor", textColorResId);
        activity.dynamicAddView(this, "wbRadiogroupSelectedTextColor", selectedTextColorResId);
        activity.dynamicAddView(this, "wbRadiogroupSelectBg", R.drawable.round_default_selected);
    }

    public String getItems() {
        return items;
    }

    /**
     * Needs a selection: while value is still -1 the array index is out of range and this throws.
     */
    public String getSelectedItem() {
        return splitItems[value];
    }

    public int getSelectedTextColor() {
        return selectedTextColor;
    }

    public int getTextColor() {
        return textColor;
    }

    public int getValue() {
        return value;
    }

    /**
     * Same three registrations as applySkin, made through a fragment instead of an activity.
     */
    public void applySkinWith(SkinBaseFragment applier){
        applier.dynamicAddView(this, "wbRadiogroupTextColor", textColorResId);
        applier.dynamicAddView(this, "wbRadiogroupSelectedTextColor", selectedTextColorResId);
        applier.dynamicAddView(this, "wbRadiogroupSelectBg", R.drawable.round_default_selected);
    }

    /**
     * An out-of-range index leaves the texts unchanged, but the views are still rebuilt.
     */
    public void setItemText(int index, String text) {
        if (index >= 0 && index < splitItems.length){
            splitItems[index] = text;
        }
        buildItems(getContext());
    }

    /**
     * value is kept as it was, so after a shorter list it may point past the end and nothing is
     * highlighted.
     */
    public void setItems(String items) {
        this.items = items;
        splitItems = items.split("\\|");
        buildItems(getContext());
    }

    public void setOnRadioChangeListener(OnRadioChangeListener onRadioChangeListener) {
        this.onRadioChangeListener = onRadioChangeListener;
    }

    public void setSelectedBg(Drawable selectedBg) {
        this.selectedBg = selectedBg;
        buildItems(getContext());
    }

    public void setSelectedTextColor(int selectedTextColor) {
        this.selectedTextColor = selectedTextColor;
        buildItems(getContext());
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        buildItems(getContext());
    }

    /**
     * The listener fires only for a non-negative value that differs from the current one. It fires
     * after the rebuild, so it sees the new highlighting. Setting -1 clears the highlight without
     * a callback, and an index past the last option highlights nothing.
     */
    public void setValue(int value) {
        boolean valueChanged = value >= 0 && value != this.value && onRadioChangeListener != null;
        this.value = value;
        buildItems(getContext());
        if (valueChanged) {
            onRadioChangeListener.onRadioChanged(this.value);
        }
    }
}
