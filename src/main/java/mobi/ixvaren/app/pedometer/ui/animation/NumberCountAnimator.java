/*
 * Shows a TextView counting up from 0 to a decimal target. An integer ValueAnimator runs over
 * scaled whole steps, and each step is formatted back into a decimal. Lifecycle callbacks are
 * forwarded to one replaceable listener, so a sequence can chain this step after others.
 */
package mobi.ixvaren.app.pedometer.ui.animation;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.widget.TextView;

public class NumberCountAnimator implements AnimationStep {
    private ValueAnimator animator;
    private Animator.AnimatorListener listener;

    public NumberCountAnimator(final TextView textView, final float target, final float per, final String pattern) {
        // Scales the target to whole steps of size per: target 12.5 with per 0.1 gives round(10) =
        // 10 and 125 steps; any fraction left by the int cast is dropped.
        int intTarget = (int) (target * Math.round(1f / per));
        animator = ValueAnimator.ofInt(intTarget);
        animator.setDuration(2000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int current = (int) valueAnimator.getAnimatedValue();
                // Maps the step back to a value, for example 37 × 0.1 = 3.7, so the pattern must
                // take a floating-point argument such as %.1f.
                textView.setText(String.format(pattern, current * per));
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                if (listener != null) {
                    listener.onAnimationStart(animator);
                }
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                if (listener != null) {
                    listener.onAnimationEnd(animator);
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                if (listener != null) {
                    listener.onAnimationCancel(animator);
                }
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
                if (listener != null) {
                    listener.onAnimationRepeat(animator);
                }
            }
        });
    }

    public NumberCountAnimator withDuration(long duration) {
        animator.setDuration(duration);
        return this;
    }

    @Override
    public void start() {
        animator.start();
    }

    @Override
    public void setListener(Animator.AnimatorListener animatorListener) {
        this.listener = animatorListener;
    }
}
