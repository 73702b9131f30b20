/*
 * Forwards StepAlgorithm calls to the ExtremaTracker given by setAlgorithm, so a tracker such as
 * PeakStepDetector can act as a step algorithm. setAlgorithm must come first; until then filter is
 * null and stop, setListener and setStepRate throw.
 */
package mobi.ixvaren.app.pedometer.core.peak;

import mobi.ixvaren.app.pedometer.core.StepAlgorithm;
import mobi.ixvaren.app.pedometer.core.StepListener;
import mobi.ixvaren.app.pedometer.core.extrema.ExtremaTracker;

public class DetectorAdapter implements StepAlgorithm {

    private ExtremaTracker filter;

    @Override
    public void stop() {
        this.filter.resetCounts();
    }

    @Override
    public void setListener(StepListener listener) {
        this.filter.setListener(listener);

    }

    @Override
    public void setStepRate(float stepRate) {
        this.filter.setThreshold(stepRate);

    }

    @Override
    public void setAlgorithm(ExtremaTracker algorithm) {
        this.filter = algorithm;

    }

    @Override
    public void onSample(float sample) {

    }

}
