/*
 * Holds one timestamped sample made of several numeric readings plus an optional al value, and
 * carries it between Android components as a Parcelable. writeToParcel and the Parcel constructor
 * move all seven fields in the same order, and CREATOR rebuilds records from that stream.
 */
package mobi.ixvaren.app.pedometer.beans;

import android.os.Parcel;
import android.os.Parcelable;

public class LatLngRecord implements Parcelable {

    private long ts;
    private double la;
    private double lo;
    private double dt;
    /**
     * Starts at -1 and changes only through setKf. Both public constructors leave it at -1.
     */
    private int kf = -1;
    private double lr;
    /**
     * Boxed so it can be absent. The five-argument constructor leaves it null.
     */
    private Double al;

    public LatLngRecord(double la, double lo, long ts, double dt, double lr, Double al) {
        this.la = la;
        this.lo = lo;
        this.ts = ts;
        this.dt = dt;
        this.lr = lr;
        this.al = al;
    }

    public LatLngRecord(double la, double lo, long ts, double dt, double lr) {
        this.la = la;
        this.lo = lo;
        this.ts = ts;
        this.dt = dt;
        this.lr = lr;
    }

    public double getAl() {
        // Turns an absent value into NaN, so callers get a primitive double and must test it with
        // Double.isNaN rather than a null check.
        return al != null ? al : Double.NaN;
    }

    public double getDt() {
        return dt;
    }

    public int getKf() {
        return kf;
    }

    public double getLa() {
        return la;
    }

    public double getLo() {
        return lo;
    }

    public double getLr() {
        return lr;
    }

    public long getTs() {
        return ts;
    }

    public void setKf(int kf) {
        this.kf = kf;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(this.la);
        dest.writeDouble(this.lo);
        dest.writeLong(this.ts);
        dest.writeDouble(this.dt);
        dest.writeInt(this.kf);
        dest.writeDouble(this.lr);
        // Writes NaN for null because a parcel double cannot hold null. Reading back stores a
        // boxed NaN, which getAl returns exactly as it would for null.
        dest.writeDouble(this.al != null ? this.al : Double.NaN);
    }

    /**
     * Reads must follow the write order in writeToParcel exactly. Adding a field means adding it
     * at the same position in both methods.
     */
    protected LatLngRecord(Parcel in) {
        this.la = in.readDouble();
        this.lo = in.readDouble();
        this.ts = in.readLong();
        this.dt = in.readDouble();
        this.kf = in.readInt();
        this.lr = in.readDouble();
        this.al = in.readDouble();
    }

    public static final Parcelable.Creator<LatLngRecord> CREATOR = new Parcelable.Creator<LatLngRecord>() {
        @Override
        public LatLngRecord createFromParcel(Parcel source) {
            return new LatLngRecord(source);
        }

        @Override
        public LatLngRecord[] newArray(int size) {
            return new LatLngRecord[size];
        }
    };
}
