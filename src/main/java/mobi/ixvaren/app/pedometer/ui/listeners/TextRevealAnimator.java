/*
 * Animates a TextView's text either typing itself in or erasing from the end, by showing a growing
 * or shrinking prefix of the text captured at construction. The view is cleared as soon as the
 * object is built, so it stays blank until start. Like NumberCountAnimator, it forwards animator
 * events to one listener for use in AnimatorSequence.
 */
package mobi.ixvaren.app.pedometer.ui.listeners;

import android.animation.ValueAnimator;
import android.widget.TextView;

/*
    文字显示动画
 */
public class TextRevealAnimator implements Playable {
    private ValueAnimator valueAnimator;

    private android.animation.Animator.AnimatorListener listener;

    public TextRevealAnimator(final TextView textView, final boolean reverse) {
        // With a null view nothing is set up, and valueAnimator stays null.
        if (textView == null) return;
        final CharSequence text = textView.getText();
        final int length = text.length();
        textView.setText("");
        // Animates an int up to the text length, over 600 ms by default.
        valueAnimator = ValueAnimator.ofInt(text.length());
        valueAnimator.setDuration(600);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int i = (int) (animation.getAnimatedValue());
                // For "Hello" at i = 2, reverse true shows "He" and reverse false shows "Hel". So
                // true reveals the text, and false erases it from the end.
                textView.setText(text.subSequence(0, reverse ? i : length - i));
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
     * Sets a new duration and returns this so it can be chained after the constructor.
     */
    public TextRevealAnimator withDuration(long duration) {
        valueAnimator.setDuration(duration);
        return this;
    }

    public void start() {
        valueAnimator.start();
    }
}
