/*
 * Contract for data that subclasses read from a string and write back as JSON.
 */
package mobi.ixvaren.app.pedometer.beans;

public abstract class ExtraData {
    public abstract void parse(String extra);

    public abstract String toJson();
}
