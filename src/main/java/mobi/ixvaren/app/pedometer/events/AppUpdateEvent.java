/*
 * Immutable holder for a Gson JsonObject, stored by reference exactly as passed in.
 */
package mobi.ixvaren.app.pedometer.events;

import com.google.gson.JsonObject;

public class AppUpdateEvent {
    public final JsonObject updateData;

    public AppUpdateEvent(JsonObject updateData) {
        this.updateData = updateData;
    }
}
