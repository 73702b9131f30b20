/*
 * Plays animation steps one after another: each added step gets a listener that, when that step
 * ends, advances a shared index and starts the next step, so one call to start runs the whole
 * chain in the order the steps were added.
 */
package mobi.ixvaren.app.pedometer.ui.animation;

import android.animation.Animator;

import java.util.ArrayList;
import java.util.List;

public class AnimationSequence implements AnimationStep {
    private int index = 0;
    List<AnimationStep> steps = new ArrayList<>();
    private boolean paused = false;

    public void addStep(AnimationStep step) {
        steps.add(step);
        step.setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                index++;
                if (!paused) {
                    playNext();
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
    }

    private void playNext() {
        // Past the last step nothing is started, which ends the chain, and an empty list plays
        // nothing at all.
        if (index < steps.size()) {
            steps.get(index).start();
        }
    }

    @Override
    public void start() {
        playNext();
    }

    @Override
    public void setListener(Animator.AnimatorListener listener) {
    }
}
