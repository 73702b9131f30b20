/*
 * Message-less checked exception signalling that a movie could not be loaded.
 */
package mobi.ixvaren.app.pedometer.controls.ring.drawing;

public class MovieLoadException extends Exception {
}
