/*
 * Feeds acceleration magnitudes to a step strategy, while an extrema tracker watches the same
 * samples to set that strategy's threshold. The useSlope preference picks which pair is used, read
 * when the object is built or when setupAlgorithm is called again.
 */
package mobi.ixvaren.app.pedometer.core;

import mobi.ixvaren.app.pedometer.core.peak.DetectorAdapter;
import mobi.ixvaren.app.pedometer.core.peak.PeakStepDetector;
import mobi.ixvaren.app.pedometer.core.extrema.ExtremaTracker;
import mobi.ixvaren.app.pedometer.core.extrema.ZeroCrossingDetector;
import mobi.ixvaren.app.pedometer.utils.AppUtils;
import mobi.ixvaren.app.pedometer.utils.PedoUtils;

/**
 * 计步处理类，用于加速度数据处理
 *
 */

public class StepCounter {
    private ExtremaTracker algorithm;
    private StepAlgorithm strategy;
    private int sampleCount = 0;
    /**
     * NaN means no usable rate; it stays NaN until a 50-sample window has a wide enough range.
     */
    float stepRate = Float.NaN;

    StepListener listener;

    public StepCounter() {
        setupAlgorithm();
    }

    private void resetAlgorithm() {
        algorithm.resetRange();
        this.sampleCount = 0;
    }

    public void onSample(float magnitude) {
        algorithm.addSample(magnitude);
        this.sampleCount++;
        if (this.sampleCount >= 50) {

            // Cleared first, so a narrow window drops the previous threshold instead of keeping
            // it. The tracker and count restart after each check, so each window is judged on its
            // own.
            stepRate = Float.NaN;

            // 每50个样本检查一次波动范围，范围足够大时取其中点
            if (algorithm.getRange() > PedoUtils.getSensorFactor() * 2) {

                stepRate = algorithm.getMidpoint();
            }

            strategy.setStepRate(stepRate);
            resetAlgorithm();
        }

        // The strategy gets the sample after any rate update, so the 50th sample is judged with
        // the new rate.
        strategy.onSample(magnitude);
    }

    /**
     * Rebuilds both objects and reattaches the current listener, so switching modes later keeps
     * delivering steps; sampleCount is not reset here.
     */
    public void setupAlgorithm() {
        if (AppUtils.getBooleanPref("useSlope", false)) {
            this.algorithm = new ExtremaTracker();
            this.strategy = new ZeroCrossingDetector();
        } else {
            this.algorithm = new PeakStepDetector();
            this.strategy = new DetectorAdapter();
        }
        this.strategy.setAlgorithm(this.algorithm);
        if (this.listener != null) {
            this.strategy.setListener(this.listener);
        }
    }

    /**
     * Clears the tracker range and sample count before stopping the strategy.
     */
    public void stop() {
        resetAlgorithm();
        strategy.stop();
    }

    public void setListener(StepListener listener) {
        this.listener = listener;
        this.strategy.setListener(listener);
    }


}
