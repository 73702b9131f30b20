/**
 * Stand-in for AndroidTagView's TagView (co.lujun.androidtagview; the library is not served here):
 * one tag of a TagContainerLayout, a rounded, bordered TextView. When the container has crosses
 * enabled it shows a "×" at its right end; a tap there is a cross click, a tap elsewhere a tag
 * click, and a long press a long click, each reported to the container's OnTagClickListener with
 * the tag's position.
 */
package co.lujun.androidtagview;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

public class TagView extends TextView {

    /** Callbacks of a TagContainerLayout's tags. */
    public interface OnTagClickListener {
        void onTagClick(int position, String text);

        void onTagLongClick(int position, String text);

        void onTagCrossClick(int position);
    }

    private static final String CROSS = "  \u00d7";

    private final String tagText;
    private final TagContainerLayout container;
    private final GradientDrawable background = new GradientDrawable();
    private boolean showCross;
    /** Where the last touch went down, to tell a cross tap from a tag tap. */
    private float downX = -1;

    TagView(Context context, TagContainerLayout container, String text) {
        super(context);
        this.container = container;
        this.tagText = text == null ? "" : text;
        float density = context.getResources().getDisplayMetrics().density;
        int padH = (int) (10 * density);
        int padV = (int) (4 * density);
        setPadding(padH, padV, padH, padV);
        setGravity(Gravity.CENTER);
        setSingleLine(true);
        background.setCornerRadius(12 * density);
        setBackgroundDrawable(background);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onTapped();
            }
        });
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                OnTagClickListener listener = TagView.this.container.getOnTagClickListener();
                int position = TagView.this.container.indexOfChild(TagView.this);
                if (listener != null && position >= 0) {
                    listener.onTagLongClick(position, tagText);
                }
                return true;
            }
        });
        refreshText();
    }

    String getTagText() {
        return tagText;
    }

    void applyStyle(int textColor, int backgroundColor, int borderColor, float textSizePx,
                    boolean cross) {
        setTextColor(textColor);
        setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx);
        background.setColor(backgroundColor);
        background.setStroke(Math.max(1, (int) getResources().getDisplayMetrics().density), borderColor);
        invalidate();
        if (showCross != cross) {
            showCross = cross;
            refreshText();
        }
    }

    private void refreshText() {
        setText(showCross ? tagText + CROSS : tagText);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
        }
        return super.onTouchEvent(event);
    }

    private void onTapped() {
        OnTagClickListener listener = container.getOnTagClickListener();
        int position = container.indexOfChild(this);
        if (listener == null || position < 0) {
            return;
        }
        // The cross takes the right end of the tag: its own width plus the right padding.
        float crossWidth = getPaint().measureText(CROSS) + getPaddingRight();
        if (showCross && downX >= 0 && downX >= getWidth() - crossWidth) {
            listener.onTagCrossClick(position);
        } else {
            listener.onTagClick(position, tagText);
        }
    }
}
