/*
 * Shows a row of equal-width labels from a '|'-separated string, with an indicator (arrow icon
 * plus text) below. The indicator is shifted so its centre lines up with the selected label.
 * refreshLabels rebuilds the labels, highlights the selected one and places the indicator. The bar
 * has no width until laid out, so a global layout listener, registered only while attached,
 * recomputes the indicator's left margin after layout passes. Colours come from the skin manager
 * at construction, not from XML attributes.
 */
package mobi.ixvaren.app.pedometer.controls;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.utils.PedoUtils;

import solid.ren.skinlibrary.loader.SkinManager;

public class WbScaleBar extends LinearLayout {
    private String items = "";
    private String[] itemArray;
    private int textColor;
    private int bgColor;
    private int highlightColor;
    /**
     * Index of both the highlighted label and the label the indicator points at; it is not checked
     * against the number of items.
     */
    private int selectedIndex = 0;
    private TextView indicatorText;
    private LinearLayout indicator;
    private TextView iconView;
    private LinearLayout labelsContainer;
    private int textSize;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    public WbScaleBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.scale_bar, this, true);
        labelsContainer = (LinearLayout) findViewById(R.id.labels_conntainer);
        indicator = (LinearLayout) findViewById(R.id.indicator);
        indicatorText = (TextView) findViewById(R.id.indicatorText);

        iconView = (TextView) findViewById(R.id.btnIndicatorArrow);
        iconView.setTypeface(PedoUtils.getIconTypeface());

        Resources res = getResources();

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.WbScaleBar);

        items = a.getString(4);

        textSize = a.getDimensionPixelSize(8, res.getDimensionPixelSize(R.dimen.label_size_normal));

        // The three colours are read from the current skin once here; afterwards only textColor
        // can be changed, through setTextColor.
        textColor = SkinManager.getInstance().getColor(R.color.icon_normal);
        bgColor = SkinManager.getInstance().getColor(R.color.icon_actived);
        highlightColor = SkinManager.getInstance().getColor(R.color.colorPrimary);

        // A missing items attribute becomes an empty string, which splits into a single empty
        // label.
        if (items == null) {
            items = "";
        }
        itemArray = items.split("\\|");

        iconView.setTextColor(highlightColor);
        indicatorText.setTextColor(highlightColor);

        refreshLabels(context);

        a.recycle();

        // Registered while attached because getWidth() is 0 in the constructor. While
        // registered, it re-places the indicator after every layout pass.
        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                int barWidth = getWidth();
                int itemWidth = barWidth / itemArray.length;

                // The offset is the centre of the selected slot minus half the indicator's width.
                // For example, 600 px with 4 items gives 150 px slots; index 2 with a 40 px
                // indicator gives 75 + 300 - 20 = 355. Integer division drops remainders, so 601
                // px still gives 150 px slots.
                int indicatorOffset = itemWidth / 2 + selectedIndex * itemWidth - indicator.getWidth() / 2;

                LinearLayout.LayoutParams indicatorParams = (LinearLayout.LayoutParams) indicator.getLayoutParams();
                // Setting unchanged params would request another layout pass, and so on forever.
                if (indicatorParams.leftMargin != indicatorOffset) {
                    indicatorParams.leftMargin = indicatorOffset;
                    indicator.setLayoutParams(indicatorParams);
                }
            }
        };
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Added on attach and removed on detach, pairing the listener with the tree observer of
        // the current window.
        getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        super.onDetachedFromWindow();
    }

    private TextView createLabel(Context context, String text) {
        TextView textView = new TextView(context);
        textView.setTextColor(textColor);
        textView.setBackgroundColor(bgColor);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        textView.setPadding(15, 5, 15, 5);
        textView.setText(text);
        textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        return textView;
    }

    private void refreshLabels(Context context) {
        labelsContainer.removeAllViews();

        for (int i = 0; i < itemArray.length; i++) {
            LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // Equal weights give every label the same share of the row, which the slot-width
            // formula relies on.
            textParams.weight = 1f;
            textParams.gravity = Gravity.CENTER_VERTICAL;

            TextView textView = createLabel(context, itemArray[i]);

            if (i == selectedIndex) {
                textView.setTextColor(highlightColor);
            }
            labelsContainer.addView(textView, textParams);
        }

        // Same placement as the layout listener. Before the first layout both widths are 0, so the
        // margin comes out 0 until the listener corrects it.
        int barWidth = getWidth();
        int itemWidth = barWidth / itemArray.length;

        int indicatorOffset = itemWidth / 2 + selectedIndex * itemWidth - indicator.getWidth() / 2;

        LinearLayout.LayoutParams indicatorParams = (LinearLayout.LayoutParams) indicator.getLayoutParams();
        indicatorParams.leftMargin = indicatorOffset;
        indicator.setLayoutParams(indicatorParams);
    }

    /**
     * Sets the indicator text and moves both the highlight and the indicator to index.
     */
    public void setIndicator(String text, int index) {
        indicatorText.setText(text);
        selectedIndex = index;
        refreshLabels(getContext());
    }

    public String getItems() {
        return items;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setItems(String items) {
        this.items = items;
        itemArray = items.split("\\|");
        refreshLabels(getContext());
    }

    /**
     * Rebuilds so existing labels take the new colour; the selected label keeps the highlight
     * colour.
     */
    public void setTextColor(int textColor) {
        this.textColor = textColor;
        refreshLabels(getContext());
    }
}
