package mobi.ixvaren.app.pedometer.core;

public interface StepListener {
    /**
     * PedoManager treats stepInc2 as walk steps and timeInc as active milliseconds.
     */
    public void onStep(int stepsInc, long timeInc, int stepInc2);
}
