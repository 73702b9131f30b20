/*
 * Empty marker class with no fields, so only its type conveys the signal.
 */
package mobi.ixvaren.app.pedometer.events;

public class DownloadServerErrorEvent {
}
