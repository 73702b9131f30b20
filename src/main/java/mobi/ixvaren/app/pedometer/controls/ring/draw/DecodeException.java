package mobi.ixvaren.app.pedometer.controls.ring.draw;

/**
 * The type Decode exception.
 */
public class DecodeException extends Exception {
}
