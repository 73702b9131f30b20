/*
 * Measures steps per one-minute window from cumulative step totals and passes each window's count
 * to onWindowEnd. update forwards totals to the current MinuteTimer, which adds up the differences
 * between them. When the minute ends, the timer reports and replaces itself with a new timer
 * seeded with the last total, so the next window counts on from there. update and the replacement
 * both lock the outer instance, so a total cannot slip in between the old timer and the new one.
 */
package mobi.ixvaren.app.pedometer.ui.controllers.monitor;

import android.os.CountDownTimer;

public abstract class StepRateTimer {
    private int targetSteps = 0;
    private long startTime;
    private long lastCheck;
    private MinuteTimer timer;

    private long graceMs = 1000;

    public StepRateTimer(int target) {
        targetSteps = target;

        startTime = System.currentTimeMillis();
        lastCheck = startTime;

        timer = new MinuteTimer(60000L, 60000L);
        timer.start();
    }

    public void stop() {
        if (timer != null) {
            timer.cancel();
        }
    }

    public void update(int totalSteps) {
        synchronized (this) {
            if (timer != null) {
                timer.recordSteps(totalSteps);
            }
        }
    }

    public abstract void onWindowEnd(int rate);

    public class MinuteTimer extends CountDownTimer {
        private int lastSteps = 0;
        private int accumulated = 0;

        public MinuteTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        public void recordSteps(int steps) {
            synchronized (StepRateTimer.this) {
                // A lastSteps of 0 means there is no baseline yet, so the first total only sets
                // it. For example, totals 1000, 1030 and 1075 add up to 75.
                if (lastSteps > 0) {
                    accumulated += (steps - lastSteps);
                }
                lastSteps = steps;
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            // A window is reported only if more than graceMs has passed since construction.
            if ((System.currentTimeMillis() - startTime) > graceMs) {
                onWindowEnd(accumulated);
            }

            synchronized (StepRateTimer.this) {
                timer.cancel();
                int leftSteps = lastSteps;
                timer = new MinuteTimer(60000L, 60000L);
                // The new timer starts with the previous total as its baseline, so steps taken
                // across the boundary are counted in the new window.
                timer.recordSteps(leftSteps);
                timer.start();
            }
        }
    }
}
