/*
 * Immutable pair of a boxed Long id, which can be null, and a checked flag.
 */
package mobi.ixvaren.app.pedometer.events;

public class CheckedChangeEvent {
    public final Long id;
    public final boolean checked;

    public CheckedChangeEvent(Long id, boolean checked) {
        this.id = id;
        this.checked = checked;
    }
}
