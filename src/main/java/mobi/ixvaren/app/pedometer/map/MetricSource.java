/*
 * Supplies one double value, read through getValue.
 */
package mobi.ixvaren.app.pedometer.map;

public interface MetricSource {
    double getValue();
}
