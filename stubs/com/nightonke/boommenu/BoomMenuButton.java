/**
 * Stand-in for BoomMenu's BoomMenuButton (com.nightonke.boommenu; the library is not served
 * here). A small view that draws its pieces (bars or dots, from the PiecePlaceEnum). boom(), or a
 * click on the view, opens a dimmed full-screen layer with one button per added builder, laid out
 * by the ButtonPlaceEnum (one column of wide buttons, or rows of two round ones). Clicking a
 * button reports its index to the OnBoomListener and closes the layer; tapping the background
 * closes it too. The listener also hears before/after opening and closing.
 */
package com.nightonke.boommenu;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.nightonke.boommenu.BoomButtons.BoomButton;
import com.nightonke.boommenu.BoomButtons.BoomButtonBuilder;
import com.nightonke.boommenu.BoomButtons.ButtonPlaceEnum;
import com.nightonke.boommenu.Piece.PiecePlaceEnum;

import java.util.ArrayList;
import java.util.List;

public class BoomMenuButton extends FrameLayout {

    private ButtonEnum buttonEnum = ButtonEnum.Ham;
    private PiecePlaceEnum piecePlaceEnum = PiecePlaceEnum.DOT_4_1;
    private ButtonPlaceEnum buttonPlaceEnum = ButtonPlaceEnum.SC_4_1;
    private final List<BoomButtonBuilder> builders = new ArrayList<>();
    private OnBoomListener onBoomListener;
    private Dialog dialog;

    private final Paint piecePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF pieceRect = new RectF();

    public BoomMenuButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        piecePaint.setColor(Color.WHITE);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                boom();
            }
        });
    }

    public void setButtonEnum(ButtonEnum buttonEnum) {
        this.buttonEnum = buttonEnum;
    }

    public void setPiecePlaceEnum(PiecePlaceEnum piecePlaceEnum) {
        this.piecePlaceEnum = piecePlaceEnum;
        invalidate();
    }

    public PiecePlaceEnum getPiecePlaceEnum() {
        return piecePlaceEnum;
    }

    public void setButtonPlaceEnum(ButtonPlaceEnum buttonPlaceEnum) {
        this.buttonPlaceEnum = buttonPlaceEnum;
    }

    public void addBuilder(BoomButtonBuilder builder) {
        builders.add(builder);
    }

    public void setOnBoomListener(OnBoomListener listener) {
        this.onBoomListener = listener;
    }

    /** Opens the menu, unless it is already open or has no buttons. */
    public void boom() {
        if ((dialog != null && dialog.isShowing()) || builders.isEmpty()) {
            return;
        }
        final Context context = getContext();
        float d = context.getResources().getDisplayMetrics().density;

        FrameLayout background = new FrameLayout(context);
        background.setBackgroundColor(0x99000000);
        background.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onBoomListener != null) {
                    onBoomListener.onBackgroundClick();
                }
                reboom();
            }
        });

        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setGravity(Gravity.CENTER_HORIZONTAL);
        int columns = Math.max(1, buttonPlaceEnum.columns());
        int margin = (int) (8 * d);
        LinearLayout row = null;
        for (int i = 0; i < builders.size(); i++) {
            final BoomButton button = builders.get(i).build(context, i);
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onBoomListener != null) {
                        onBoomListener.onClicked(button.getIndex(), button);
                    }
                    reboom();
                }
            });
            LinearLayout.LayoutParams lp;
            if (columns == 1) {
                lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.setMargins(margin * 3, margin, margin * 3, margin);
                column.addView(button, lp);
            } else {
                if (i % columns == 0) {
                    row = new LinearLayout(context);
                    row.setOrientation(LinearLayout.HORIZONTAL);
                    column.addView(row);
                }
                int size = (int) (88 * d);
                lp = new LinearLayout.LayoutParams(size, size);
                lp.setMargins(margin, margin, margin, margin);
                row.addView(button, lp);
            }
        }
        background.addView(column, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        // The menu opens at once in a plain full-screen dialog, without BoomMenu's animation of
        // the buttons flying out from the pieces, so onBoomDidShow follows show() directly rather
        // than the end of an animation.
        dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(background);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                if (onBoomListener != null) {
                    onBoomListener.onBoomWillHide();
                }
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                dialog = null;
                if (onBoomListener != null) {
                    onBoomListener.onBoomDidHide();
                }
            }
        });
        if (onBoomListener != null) {
            onBoomListener.onBoomWillShow();
        }
        dialog.show();
        if (onBoomListener != null) {
            onBoomListener.onBoomDidShow();
        }
    }

    /** Closes the open menu. */
    private void reboom() {
        if (dialog != null && dialog.isShowing()) {
            if (onBoomListener != null) {
                onBoomListener.onBoomWillHide();
            }
            dialog.dismiss();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int n = piecePlaceEnum.pieceNumber();
        float w = getWidth();
        float h = getHeight();
        float size = Math.min(w, h);
        if (n <= 0 || size <= 0) {
            return;
        }
        float cx = w / 2f;
        float cy = h / 2f;
        if (piecePlaceEnum.isHam()) {
            // Bars stacked in the middle half of the view.
            float barW = size / 2f;
            float gap = size / (3f * n);
            float barH = gap;
            float top = cy - (n * barH + (n - 1) * gap) / 2f;
            for (int i = 0; i < n; i++) {
                float y = top + i * (barH + gap);
                pieceRect.set(cx - barW / 2f, y, cx + barW / 2f, y + barH);
                canvas.drawRoundRect(pieceRect, barH / 2f, barH / 2f, piecePaint);
            }
        } else {
            // Dots in a square grid (two by two for four).
            int perRow = (int) Math.ceil(Math.sqrt(n));
            int rows = (int) Math.ceil(n / (double) perRow);
            float step = size / (perRow + 2f);
            float r = step / 4f;
            for (int i = 0; i < n; i++) {
                int col = i % perRow;
                int rowIndex = i / perRow;
                float x = cx + (col - (perRow - 1) / 2f) * step;
                float y = cy + (rowIndex - (rows - 1) / 2f) * step;
                canvas.drawCircle(x, y, r, piecePaint);
            }
        }
    }
}
