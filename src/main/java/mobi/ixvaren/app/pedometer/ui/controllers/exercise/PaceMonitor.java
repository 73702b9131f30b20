/*
 * Turns a stream of -1/0/1 zone results into streak counts and reports them at most once a minute.
 * onStepDelta() accepts at most one result per second: it extends the below or above streak, or
 * clears both on 0. onReport() receives the current streaks once more than 60 seconds have passed
 * since the last report.
 */
package mobi.ixvaren.app.pedometer.ui.controllers.exercise;

/**
 * 心率区间监控器
 */
public abstract class PaceMonitor {
    /**
     * 连续为负的次数。
     */
    private int negativeStreak = 0;
    /**
     * 连续为正的次数。
     */
    private int positiveStreak = 0;
    /**
     * 心率变化的统计间隔
     */
    private long intervalMs = 1000;
    /**
     * 上次记录的时间。
     */
    private long lastEventTime = System.currentTimeMillis();
    /**
     * 上次报告的时间。
     */
    private long lastReportTime = lastEventTime;

    /**
     * 重置。
     */
    public void reset() {
        // Reports do not clear the streaks; subclasses call this after acting, as
        // HeartRateController does after an alert.
        negativeStreak = 0;
        positiveStreak = 0;
    }

    /**
     * 回调心率变化。
     *
     * @param delta 心率区间的判定结果
     */
    public void onStepDelta(int delta) {
        if (System.currentTimeMillis() - lastEventTime <= intervalMs) {
            //过滤间隔时间内发生的记录。
            return;
        }
        lastEventTime = System.currentTimeMillis();
        if (delta < 0) {
            //低于下限.
            this.positiveStreak = 0;
            this.negativeStreak++;
        } else if (delta > 0) {
            this.negativeStreak = 0;
            this.positiveStreak++;
        }
        else{
            //为0的情况
            this.negativeStreak = 0;
            this.positiveStreak = 0;
        }
        // lastReportTime starts at construction time, so the first report comes no earlier than a
        // minute after construction.
        if (System.currentTimeMillis() - lastReportTime > 60 * 1000) {
            lastReportTime = System.currentTimeMillis();
            onReport(negativeStreak, positiveStreak);
        }
    }

    /**
     * @param cnt      连续为负的次数。
     * @param positive 连续为正的次数。
     */
    protected abstract void onReport(int cnt, int positive);
}
