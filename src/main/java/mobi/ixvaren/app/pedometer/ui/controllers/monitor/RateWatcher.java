/*
 * Counts consecutive, roughly one-second windows in which the zone status stays below or above
 * range, and passes both streak counts to onReport at most once a minute. Samples that arrive
 * within 1 s of the last counted one are dropped, and reset lets the subclass start a fresh streak
 * after acting on a report.
 */
package mobi.ixvaren.app.pedometer.ui.controllers.monitor;

public abstract class RateWatcher {
    private int downStreak = 0;
    private int upStreak = 0;
    private long windowMs = 1000;
    private long windowStart;

    private long lastReport;

    public RateWatcher() {
        windowStart = System.currentTimeMillis();
        lastReport = windowStart;
    }

    public void onSample(int status) {
        // Only the first sample more than 1 s after the last counted one updates a streak; with
        // readings every 0.5 s, about every other one counts.
        if (System.currentTimeMillis() - windowStart > windowMs) {
            windowStart = System.currentTimeMillis();
            if (status < 0) {
                downStreak++;
                upStreak = 0;
            } else if (status > 0) {
                upStreak++;
                downStreak = 0;
            } else {
                downStreak = 0;
                upStreak = 0;
            }

            // The first report comes no earlier than 60 s after construction, and reports come no
            // more often than once a minute after that.
            if (System.currentTimeMillis() - lastReport > 60000L) {
                lastReport = System.currentTimeMillis();
                onReport(downStreak, upStreak);
            }
        }
    }

    public void reset() {
        downStreak = 0;
        upStreak = 0;
    }

    protected abstract void onReport(int down, int up);
}
