/*
 * Plays Playable items one after another. Each appended item gets a listener that advances the
 * shared index when the item ends and then starts the next one. start plays the item at the
 * current index, and once index equals the list size it does nothing.
 */
package mobi.ixvaren.app.pedometer.ui.listeners;

import android.animation.Animator;

import java.util.ArrayList;
import java.util.List;

/*
    异步线性动画序列
 */
public class AnimatorSequence implements Playable {
    List<Playable> playables = new ArrayList<>();
    private int index = 0;
    private boolean paused = false;

    private void playNext() {
        if (index < playables.size()) {

            playables.get(index).start();
        }
    }

    public void append(Playable playable) {
        playables.add(playable);
        // In the shown Playable implementations this replaces any listener the item already had,
        // since each keeps a single listener.
        playable.setAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // index advances even while paused, so a later start would begin with the
                // following item.
                index += 1;
                if (!paused) {
                    playNext();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    public void start() {
        playNext();
    }

    @Override
    public void setAnimatorListener(Animator.AnimatorListener l) {

    }
}
