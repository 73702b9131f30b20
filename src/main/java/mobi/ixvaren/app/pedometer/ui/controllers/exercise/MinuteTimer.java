package mobi.ixvaren.app.pedometer.ui.controllers.exercise;

import android.os.CountDownTimer;

/**
 * Reports once a minute how much a cumulative value rose during that minute.
 */
public abstract class MinuteTimer {
    private long minIntervalMs = 1000;
    class MinuteTicker extends CountDownTimer {
        private int lastValue = 0;
        /**
         * Constructor
         *
         * @param millisInFuture    The number of millis in the future from the call
         *                          to {@link #start()} until the countdown is done and {@link #onFinish()}
         *                          is called.
         * @param countDownInterval The interval along the way to receive
         *                          {@link #onTick(long)} callbacks.
         */
        public MinuteTicker(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        /**
         * 更新当前值，累加增量。
         */
        public void update(int newValue) {
            synchronized (MinuteTimer.this) {
                // The first value after a restart only sets the baseline. For example, 1000, 1050,
                // 1120 adds 120.
                if (lastValue > 0) {
                    accumulate += (newValue - lastValue);
                }
                lastValue = newValue;
            }
        }

        private int accumulate = 0;

        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            // startTime is set once at construction, so this only skips a minute that ends within
            // a second of it.
            if (System.currentTimeMillis() - startTime > minIntervalMs) {
                onMinute(accumulate);
            }
            // The ticker is replaced under the lock so setValue never updates a cancelled one.
            synchronized (MinuteTimer.this) {
                timer.cancel();
                int nextLast = lastValue;
                timer = new MinuteTicker(60000, 60000);
                timer.update(nextLast);
                timer.start();
            }
            //开启下一个定时器.
            //在开始调用之前的所有数据都不记录。
        }

    }

    private long startTime = System.currentTimeMillis();
    private MinuteTicker timer;

    public void cancelTimer() {
        if (timer != null)
            timer.cancel();
    }

    /**
     * @param startValue 起始值（未使用）
     */
    public MinuteTimer(int startValue) {
        // Counting starts at construction, not at any later start call.
        timer = new MinuteTicker(60000, 60000);
        timer.start();
    }

    /**
     * @param space 当前累计值。
     */
    public void setValue(int space) {
        synchronized (this) {
            if (timer != null)
                timer.update(space);
        }
    }

    public abstract void onMinute(int distance);

}
