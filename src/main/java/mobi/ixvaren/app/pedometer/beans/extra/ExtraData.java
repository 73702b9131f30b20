/*
 * Contract for data that round-trips through a JSON string.
 */
package mobi.ixvaren.app.pedometer.beans.extra;

public abstract class ExtraData {
    public abstract void parse(String jsonStr);

    public abstract String toJson();
}
