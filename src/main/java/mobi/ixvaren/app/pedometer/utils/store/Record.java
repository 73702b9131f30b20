/*
 * Holds one stored sample, with a fixed timestamp and flags and a value that setValue can replace
 * after construction.
 */
package mobi.ixvaren.app.pedometer.utils.store;

public class Record {
    public final long timestamp;
    public int value;
    public final int flags;


    public Record(long timestamp, int value, int flags) {
        this.timestamp = timestamp;
        this.value = value;
        this.flags = flags;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
