/*
 * Wraps a click listener so that a tap first spins the view once around its centre for 200 ms, and
 * the wrapped listener runs only when the spin ends. Clicks inside the shared debounce window are
 * dropped before any animation starts.
 */
package mobi.ixvaren.app.pedometer.ui.listeners;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

/*
    点击旋转回调封装
 */
public class RotateClickListener extends DebouncedClickListener implements  View.OnClickListener {
    View.OnClickListener delegate;

    public RotateClickListener(View.OnClickListener delegate) {

        this.delegate = delegate;
    }

    @Override
    public void onClick(final View v) {

        //避免触发太快
        if (isRapidClick()) return;

        //做个动画
        v.setEnabled(false);

        RotateAnimation rotateAnimation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

        rotateAnimation.setDuration(200);

        v.startAnimation(rotateAnimation);

        rotateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (delegate != null) {
                    // The delegate receives the view that was tapped, once the animation has
                    // ended, so its work starts after the visible feedback.
                    delegate.onClick(v);
                }
                if (v != null) {
                    v.clearAnimation();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // Re-enabled right after the animation is started, so the view is disabled only while it
        // is being set up, not for the whole spin.
        v.setEnabled(true);

    }
}
