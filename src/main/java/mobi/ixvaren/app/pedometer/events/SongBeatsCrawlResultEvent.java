/*
 * Immutable success-or-failure result: the int constructor sets succ to true with an empty error,
 * and the String constructor sets succ to false with beats set to 0.
 */
package mobi.ixvaren.app.pedometer.events;

public class SongBeatsCrawlResultEvent {
    public final int beats;
    public final boolean succ;
    public final String error;

    public SongBeatsCrawlResultEvent(int beats) {
        succ = true;
        this.beats = beats;
        error = "";
    }

    public SongBeatsCrawlResultEvent(String error) {
        this.error = error;
        succ = false;
        beats = 0;
    }
}
