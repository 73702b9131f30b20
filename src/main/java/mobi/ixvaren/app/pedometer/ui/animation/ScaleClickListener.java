/*
 * Wraps a click listener so that a click first plays a 200 ms scale from 80% to full size about
 * the view's centre. The wrapped listener runs only when that animation ends, and the animation is
 * then cleared from the view.
 */
package mobi.ixvaren.app.pedometer.ui.animation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

public class ScaleClickListener implements View.OnClickListener {
    View.OnClickListener delegate;

    public ScaleClickListener(View.OnClickListener delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onClick(final View view) {
        view.setEnabled(false);
        ScaleAnimation animation = new ScaleAnimation(0.8f, 1.0f, 0.8f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(200);
        view.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (delegate != null) {
                    delegate.onClick(view);
                }
                if (view != null) {
                    view.clearAnimation();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // Re-enables the view as soon as the animation has been started, so the view is disabled
        // only while this method runs, not for the animation's length.
        view.setEnabled(true);
    }
}
