/*
 * Receives the running total of loops each time TurnDetector counts one.
 */
package mobi.ixvaren.app.pedometer.map;

public interface TurnCountListener {
    void onTurnCount(int turnCount);
}
