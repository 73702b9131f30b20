/*
 * Wraps a click listener so that a tap makes the view grow from 80% to full size around its centre
 * over 200 ms, and runs the wrapped listener when that ends. Rapid clicks inside the shared
 * debounce window are ignored. WallActivity uses it for the retry tap on its error view.
 */
package mobi.ixvaren.app.pedometer.ui.listeners;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

/*
    点击放大回调封装
 */
public class ScaleClickListener extends DebouncedClickListener implements View.OnClickListener {
    View.OnClickListener delegate;

    public ScaleClickListener(View.OnClickListener delegate) {

        this.delegate = delegate;
    }

    @Override
    public void onClick(final View v) {

        //避免触发太快
        if (isRapidClick()) return;

        //做个动画
        v.setEnabled(false);

        // Both axes go from 0.8 to 1.0 with the pivot at half width and half height, so the view
        // grows from its centre.
        ScaleAnimation scaleAnimation = new ScaleAnimation(0.8f,
                1.0f,
                0.8f,
                1.0f,
                Animation.RELATIVE_TO_SELF,
                0.5f,
                Animation.RELATIVE_TO_SELF,
                0.5f);


        scaleAnimation.setDuration(200);

        v.startAnimation(scaleAnimation);

        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (delegate != null) {
                    // The wrapped listener runs only after the scale finishes, and the animation
                    // is cleared from the view afterwards.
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
        // Enabled again right away; the disable covers only the synchronous setup above.
        v.setEnabled(true);

    }
}
