/*
 * Shows a TextView's current text being typed in or erased one character at a time. The
 * constructor captures the text and clears the view. An integer ValueAnimator running from 0 to
 * the text's length picks how many leading characters to show. Lifecycle callbacks are forwarded
 * to one replaceable listener, so a sequence can chain this step.
 */
package mobi.ixvaren.app.pedometer.ui.animation;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.widget.TextView;

public class TypewriterAnimator implements AnimationStep {
    private ValueAnimator animator;
    private Animator.AnimatorListener listener;

    public TypewriterAnimator(final TextView textView, final boolean reverse) {
        if (textView == null) {
            // Without a view the animator is left null.
            return;
        }
        final CharSequence text = textView.getText();
        final int length = text.length();
        // The view stays blank from construction until start runs the first update.
        textView.setText("");
        animator = ValueAnimator.ofInt(text.length());
        animator.setDuration(600);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int current = (int) valueAnimator.getAnimatedValue();
                // With reverse true the shown prefix grows, otherwise it shrinks: for 5 characters
                // at value 2 that is 2 or 3 characters, ending at the full text or at empty.
                textView.setText(text.subSequence(0, reverse ? current : (length - current)));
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

    public TypewriterAnimator withDuration(long duration) {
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
