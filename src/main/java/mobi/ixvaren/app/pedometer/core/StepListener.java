package mobi.ixvaren.app.pedometer.core;

public interface StepListener {
    /**
     * PedoManager treats measuredSteps as walk steps and timeInc as active milliseconds.
     */
    public void onStep(int stepsInc, long timeInc, int measuredSteps);
}
