/**
 * Stand-in for Android Target Tooltip (it.sephiroth.android.library.tooltip; the library is not
 * served here): shows the builder's text in a small PopupWindow below an anchor view or an anchor
 * point on screen, optionally with an arrow and a gentle up-and-down float. It closes as the close
 * policy says (touch inside, touch outside, or after the given time); touches only count once the
 * activate delay has passed. Showing a tooltip closes any open one with the same id. The style id
 * and the overlay flag are accepted but not drawn.
 */
package it.sephiroth.android.library.tooltip;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

public final class Tooltip {

    private static final SparseArray<PopupTooltip> SHOWING = new SparseArray<>();

    private Tooltip() {
    }

    public static TooltipView make(Context context, Builder builder) {
        return new PopupTooltip(context, builder);
    }

    /** Where the tooltip sits relative to its anchor. */
    public enum Gravity {
        /**
         * Only BOTTOM exists in this stub, and open() always places the tooltip below the anchor;
         * the library's Gravity also offers LEFT, TOP, RIGHT and CENTER.
         */
        BOTTOM
    }

    /** What a tooltip that has been made can do. */
    public interface TooltipView {
        /**
         * Only show() exists here; the library's TooltipView also has hide() and remove(), among
         * others, so this stub offers callers no way to close a tooltip themselves.
         */
        void show();
    }

    /** Which touches close the tooltip. */
    public static final class ClosePolicy {
        boolean insideClose;
        /**
         * The two consume flags are stored but never read in this stub. The touch interceptor
         * always swallows outside touches, and it swallows inside touches only when they close the
         * tooltip. The library instead uses these flags to decide whether the touch passes on to
         * the views beneath.
         */
        boolean insideConsume;
        boolean outsideClose;
        boolean outsideConsume;

        public ClosePolicy() {
        }

        /** A touch on the tooltip closes it when close is true. */
        public ClosePolicy insidePolicy(boolean close, boolean consume) {
            insideClose = close;
            insideConsume = consume;
            return this;
        }

        /** A touch elsewhere closes it when close is true. */
        public ClosePolicy outsidePolicy(boolean close, boolean consume) {
            outsideClose = close;
            outsideConsume = consume;
            return this;
        }
    }

    /** Up-and-down floating motion: distance (dp) either way and the time of one sweep (ms). */
    public static final class AnimationBuilder {
        public static final AnimationBuilder DEFAULT = new AnimationBuilder(4, 400);
        public static final AnimationBuilder SLOW = new AnimationBuilder(4, 600);

        final int radiusDp;
        final long duration;

        private AnimationBuilder(int radiusDp, long duration) {
            this.radiusDp = radiusDp;
            this.duration = duration;
        }
    }

    /** Collects what to show and how; every setter returns the builder. */
    public static final class Builder {
        final int id;
        View anchorView;
        Point anchorPoint;
        Gravity gravity = Gravity.BOTTOM;
        ClosePolicy closePolicy = new ClosePolicy();
        long closeAfterMs;
        long activateDelay;
        long showDelay;
        CharSequence text;
        int maxWidth;
        boolean withArrow = true;
        boolean withOverlay;
        int styleId;
        AnimationBuilder floatingAnimation;

        public Builder(int id) {
            this.id = id;
        }

        public Builder anchor(View view, Gravity gravity) {
            this.anchorView = view;
            this.anchorPoint = null;
            this.gravity = gravity;
            return this;
        }

        public Builder anchor(Point point, Gravity gravity) {
            this.anchorPoint = new Point(point);
            this.anchorView = null;
            this.gravity = gravity;
            return this;
        }

        /** closeAfterMs > 0 closes the tooltip that long after it appears. */
        public Builder closePolicy(ClosePolicy policy, long closeAfterMs) {
            this.closePolicy = policy == null ? new ClosePolicy() : policy;
            this.closeAfterMs = closeAfterMs;
            return this;
        }

        /** Touches are ignored for this long after the tooltip appears. */
        public Builder activateDelay(long ms) {
            this.activateDelay = ms;
            return this;
        }

        public Builder showDelay(long ms) {
            this.showDelay = ms;
            return this;
        }

        public Builder text(CharSequence text) {
            this.text = text;
            return this;
        }

        /** Maximum width of the text in pixels; 0 or less means no limit. */
        public Builder maxWidth(int px) {
            this.maxWidth = px;
            return this;
        }

        public Builder withArrow(boolean arrow) {
            this.withArrow = arrow;
            return this;
        }

        public Builder withOverlay(boolean overlay) {
            this.withOverlay = overlay;
            return this;
        }

        public Builder withStyleId(int styleId) {
            this.styleId = styleId;
            return this;
        }

        /** null means no floating motion. */
        public Builder floatingAnimation(AnimationBuilder animation) {
            this.floatingAnimation = animation;
            return this;
        }

        public Builder build() {
            return this;
        }
    }

    /** Small upward-pointing triangle drawn above the text. */
    private static final class ArrowView extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path path = new Path();

        ArrowView(Context context, int color) {
            super(context);
            paint.setColor(color);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            path.reset();
            path.moveTo(getWidth() / 2f, 0);
            path.lineTo(getWidth(), getHeight());
            path.lineTo(0, getHeight());
            path.close();
            canvas.drawPath(path, paint);
        }
    }

    private static final class PopupTooltip implements TooltipView {
        private static final int BACKGROUND = 0xE6333333;

        private final Context context;
        private final Builder b;
        private final Handler handler = new Handler(Looper.getMainLooper());
        private PopupWindow popup;
        private ValueAnimator floating;
        private boolean active;

        PopupTooltip(Context context, Builder builder) {
            this.context = context;
            this.b = builder;
        }

        @Override
        public void show() {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    open();
                }
            }, Math.max(0, b.showDelay));
        }

        private View rootView() {
            if (b.anchorView != null) {
                return b.anchorView.getRootView();
            }
            if (context instanceof Activity) {
                return ((Activity) context).getWindow().getDecorView();
            }
            return null;
        }

        private void open() {
            final View root = rootView();
            if (root == null || root.getWindowToken() == null) {
                return;
            }
            PopupTooltip previous = SHOWING.get(b.id);
            if (previous != null) {
                previous.dismiss();
            }
            float density = context.getResources().getDisplayMetrics().density;
            int screenWidth = context.getResources().getDisplayMetrics().widthPixels;

            LinearLayout content = new LinearLayout(context);
            content.setOrientation(LinearLayout.VERTICAL);
            ArrowView arrow = null;
            int arrowW = (int) (14 * density);
            int arrowH = (int) (7 * density);
            if (b.withArrow) {
                arrow = new ArrowView(context, BACKGROUND);
                content.addView(arrow, new LinearLayout.LayoutParams(arrowW, arrowH));
            }
            TextView textView = new TextView(context);
            textView.setText(b.text);
            textView.setTextColor(Color.WHITE);
            int pad = (int) (10 * density);
            textView.setPadding(pad, pad / 2 + pad / 4, pad, pad / 2 + pad / 4);
            if (b.maxWidth > 0) {
                textView.setMaxWidth(b.maxWidth);
            }
            GradientDrawable bg = new GradientDrawable();
            bg.setColor(BACKGROUND);
            bg.setCornerRadius(6 * density);
            textView.setBackground(bg);
            content.addView(textView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            int anchorX;
            int anchorY;
            if (b.anchorView != null) {
                int[] loc = new int[2];
                b.anchorView.getLocationOnScreen(loc);
                anchorX = loc[0] + b.anchorView.getWidth() / 2;
                anchorY = loc[1] + b.anchorView.getHeight();
            } else if (b.anchorPoint != null) {
                anchorX = b.anchorPoint.x;
                anchorY = b.anchorPoint.y;
            } else {
                return;
            }

            int widthSpec = View.MeasureSpec.makeMeasureSpec(screenWidth, View.MeasureSpec.AT_MOST);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            content.measure(widthSpec, heightSpec);
            int w = content.getMeasuredWidth();
            int x = Math.max(0, Math.min(anchorX - w / 2, screenWidth - w));
            if (arrow != null) {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) arrow.getLayoutParams();
                lp.leftMargin = Math.max(0, Math.min(anchorX - x - arrowW / 2, w - arrowW));
                arrow.setLayoutParams(lp);
            }

            popup = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, false);
            popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            popup.setTouchable(true);
            popup.setOutsideTouchable(b.closePolicy.outsideClose);
            popup.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                        if (active && b.closePolicy.outsideClose) {
                            dismiss();
                        }
                        return true;
                    }
                    if (event.getAction() == MotionEvent.ACTION_UP && active && b.closePolicy.insideClose) {
                        dismiss();
                        return true;
                    }
                    return false;
                }
            });
            popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    cleanUp();
                }
            });
            popup.showAtLocation(root, android.view.Gravity.NO_GRAVITY, x, anchorY);
            SHOWING.put(b.id, this);

            active = b.activateDelay <= 0;
            if (!active) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        active = true;
                    }
                }, b.activateDelay);
            }
            if (b.closeAfterMs > 0) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                    }
                }, b.closeAfterMs);
            }
            if (b.floatingAnimation != null) {
                float r = b.floatingAnimation.radiusDp * density;
                floating = ObjectAnimator.ofFloat(content, "translationY", -r, r);
                floating.setDuration(b.floatingAnimation.duration);
                floating.setRepeatCount(ValueAnimator.INFINITE);
                floating.setRepeatMode(ValueAnimator.REVERSE);
                floating.start();
            }
        }

        private void dismiss() {
            if (popup != null && popup.isShowing()) {
                popup.dismiss();
            } else {
                cleanUp();
            }
        }

        private void cleanUp() {
            handler.removeCallbacksAndMessages(null);
            if (floating != null) {
                floating.cancel();
                floating = null;
            }
            if (SHOWING.get(b.id) == this) {
                SHOWING.remove(b.id);
            }
        }
    }
}
