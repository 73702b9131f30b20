/*
 * A single animation that can be started and report its lifecycle.
 */
package mobi.ixvaren.app.pedometer.ui.animation;

import android.animation.Animator;

public interface AnimationStep {
    void start();

    void setListener(Animator.AnimatorListener listener);
}
