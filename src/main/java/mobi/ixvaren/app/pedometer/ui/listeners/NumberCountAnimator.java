/*
 * Animates a TextView counting up to a number, over 2000 ms by default, in steps of unit, and
 * prints each value with a format string. Its lifecycle events are forwarded to one optional
 * listener, so it can be chained by AnimatorSequence.
 */
package mobi.ixvaren.app.pedometer.ui.listeners;

import android.widget.TextView;

/*
    数字计数动画
 */
public class NumberCountAnimator implements Playable {
    private android.animation.ValueAnimator valueAnimator;

    private android.animation.Animator.AnimatorListener listener;

    public NumberCountAnimator(final TextView textView, float n, final float unit, final String format) {
        // The target is scaled to whole steps and truncated. With n 3.56 and unit 0.1 there are 10
        // steps per 1, so 35.6 becomes 35 and the last text shows 3.5 under "%.1f". A unit above 2
        // rounds 1/unit to 0, which makes the target 0.
        valueAnimator = android.animation.ValueAnimator.ofInt((int) (n * Math.round(1.0f / unit)));
        valueAnimator.setDuration(2000);
        valueAnimator.addUpdateListener(new android.animation.ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(android.animation.ValueAnimator animation) {
                int i = (Integer) animation.getAnimatedValue();
                // i * unit is a float, so format must use a floating-point conversion such as %f.
                textView.setText(String.format(format, i * unit));
            }
        });
        valueAnimator.addListener(new android.animation.Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(android.animation.Animator animation) {
                if (listener != null) {
                    listener.onAnimationStart(animation);
                }
            }

            @Override
            public void onAnimationEnd(android.animation.Animator animation) {
                if (listener != null) {
                    listener.onAnimationEnd(animation);
                }
            }

            @Override
            public void onAnimationCancel(android.animation.Animator animation) {
                if (listener != null) {
                    listener.onAnimationCancel(animation);
                }
            }

            @Override
            public void onAnimationRepeat(android.animation.Animator animation) {
                if (listener != null) {
                    listener.onAnimationRepeat(animation);
                }
            }
        });
    }

    public void setAnimatorListener(android.animation.Animator.AnimatorListener l) {
        listener = l;
    }

    /**
     * Overrides the default duration and returns this so it can be chained after the constructor.
     */
    public NumberCountAnimator withDuration(long duration) {
        valueAnimator.setDuration(duration);
        return this;
    }

    public void start() {
        valueAnimator.start();
    }
}
