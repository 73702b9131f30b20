/*
 * Immutable message carrying one boolean editMode flag, fixed at construction.
 */
package mobi.ixvaren.app.pedometer.events;

public class EditModeEvent {
    public final boolean editMode;

    public EditModeEvent(boolean editMode) {
        this.editMode = editMode;
    }
}
