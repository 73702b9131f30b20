/*
 * Holds the shown and click counters, an error text and an id string for one ad entry, identified
 * by a key and paired with a Class. Fields marked @Expose are the ones Gson writes when it is set
 * to skip unannotated fields, so activityClass stays out of the JSON. Entries sort by weight
 * through compareTo, and recycle clears the counters and strings but keeps key, weight and class.
 */
package mobi.ixvaren.app.pedometer.beans;

import com.google.gson.annotations.Expose;

public class AdBean implements Comparable {
    @Expose
    private int present;
    @Expose
    private int noad;
    @Expose
    private int click;
    @Expose
    private int weight;
    @Expose
    private String err = "";
    @Expose
    private String wbId = "";
    @Expose
    private String key;
    private Class activityClass;

    public AdBean(String key, Class activityClass) {
        this.key = key;
        this.activityClass = activityClass;
    }

    @Override
    public int compareTo(Object o) {
        AdBean ad = (AdBean)o;
        // Sorts in ascending weight order, and equal weights give 0; passing anything other than
        // an AdBean throws ClassCastException at the cast.
        return weight > ad.weight ? 1 : (weight < ad.weight ? -1 : 0);
    }

    public Class getActivityClass() {
        return activityClass;
    }

    public int getClick() {
        return click;
    }

    public String getErr() {
        return err;
    }

    public String getKey() {
        return key;
    }

    public int getNoad() {
        return noad;
    }

    public int getPresent() {
        return present;
    }

    public String getWbId() {
        return wbId;
    }

    public boolean isUsed() {
        // True once any of the three counters is positive; err and wbId play no part.
        return present > 0 || noad > 0 || click > 0;
    }

    public void recycle() {
        present = 0;
        click = 0;
        noad = 0;
        err = "";
        wbId = "";
    }

    public void setClick(int click) {
        this.click = click;
    }

    public void setErr(String err) {
        this.err = err;
    }

    public void setNoad(int noad) {
        this.noad = noad;
    }

    public void setPresent(int present) {
        this.present = present;
    }

    public void setWbId(String wbId) {
        this.wbId = wbId;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }
}
