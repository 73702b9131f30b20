/*
 * Supplies one double value each time getValue is called.
 */
package mobi.ixvaren.app.pedometer.map;

public interface DoubleProvider {
    double getValue();
}
