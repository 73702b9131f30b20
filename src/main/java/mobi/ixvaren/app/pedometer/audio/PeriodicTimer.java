/*
 * Runs a subclass's onTick on a java.util.Timer background thread, repeatedly or just once, with
 * scheduling starting as soon as the object is constructed. Calling stop cancels the timer, and a
 * cancelled Timer cannot be scheduled again.
 */
package mobi.ixvaren.app.pedometer.audio;

import java.util.Timer;
import java.util.TimerTask;

public abstract class PeriodicTimer {
    private long count = 0;
    protected long startTime = System.currentTimeMillis();

    protected Timer timer = new Timer();
    protected TimerTask task = new TimerTask() {
        @Override
        public void run() {
            try {
                count++;
                onTick();
            } catch (Exception ex) {
                // errors from a single tick are ignored so the timer keeps running
            }
        }
    };

    public PeriodicTimer(long delay, long period) {
        // A period of zero or less schedules a single run after the delay instead of a repeating
        // one.
        if (period > 0) {
            timer.schedule(task, delay, period);
        } else {
            timer.schedule(task, delay);
        }
    }

    public void stop() {
        timer.cancel();
    }

    public abstract void onTick();
}
