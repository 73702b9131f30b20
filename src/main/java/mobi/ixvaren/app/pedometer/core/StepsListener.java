/*
 * Callback interface with one method receiving a step count as an int.
 */
package mobi.ixvaren.app.pedometer.core;

/**
 * 把步数变更通知监听者
 */
public interface StepsListener {
    public void onSteps(int steps);
}
