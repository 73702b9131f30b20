/*
 * Turns step-detector events whose first value is 1 into single steps for the listener, each with
 * an interval in milliseconds and a 0/1 measured flag taken from the gap since the previous step.
 */
package mobi.ixvaren.app.pedometer.core;

import android.hardware.SensorEvent;

/**
 * 硬件计步处理器
 *
 */

public class HardwareStepHandler {
    private StepListener listener;
    private long lastStepTime;

    /**
     * 实例化硬件计步处理器
     *
     * @param listener 步数信号监听器
     */
    public HardwareStepHandler(StepListener listener) {
        this.listener = listener;
    }

    /**
     * 当接收到硬件信号时
     *
     * @param evt 硬件传感器事件数据
     */
    public void onStepCounterEvent(SensorEvent evt) {
        int ms = 600;
        boolean c = false;

        if (evt.values[0] == 1) {
            // The event's time is in nanoseconds; steps are timed in milliseconds.
            long now = evt.timestamp / 1000000;
            if (lastStepTime > 0) {
                long diff = now - lastStepTime;
                // A 300 ms gap reports 300 with flag 0, and a 500 ms gap reports 500 with flag 1.
                // The first step, or a gap under 200 or of 2000 ms and more, reports the default
                // 600 with flag 1.
                if (diff >= 200 && diff < 2000) {
                    ms = (int) diff;
                    if (ms > 450) {
                        c = true;
                    }
                } else {
                    c = true;
                }
            } else {
                c = true;
            }
            lastStepTime = now;
            listener.onStep(1, ms, c ? 1 : 0);
        }
    }
}
