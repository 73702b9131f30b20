/*
 * Stores a single weight entry as text, together with its creation time as a long; no parsing or
 * unit handling happens here.
 */
package mobi.ixvaren.app.pedometer.beans;

public class WeightRecord {
    private String weight;
    private long createAt;

    public long getCreateAt() {
        return createAt;
    }

    public String getWeight() {
        return weight;
    }

    public void setCreateAt(long createAt) {
        this.createAt = createAt;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }
}
