/*
 * A startable animation that reports its progress to a single Animator listener.
 */
package mobi.ixvaren.app.pedometer.ui.listeners;

import android.animation.Animator;

public interface Playable {
    void setAnimatorListener(Animator.AnimatorListener l);
    void start();
}
