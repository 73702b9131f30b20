/*
 * Bundles the result of one remote photo detail load. It holds a list of file entries, a list of
 * position records, a favor flag, and several int, double and float counters. It is filled through
 * setters and sent between Android components as a Parcelable, with writeToParcel and the Parcel
 * constructor handling all ten fields in one shared order.
 */
package mobi.ixvaren.app.pedometer.beans;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class RemotePhotoDetailLoadResult implements Parcelable {

    /**
     * Both lists may be null. A default-constructed instance keeps null lists until setData and
     * setGps run.
     */
    private List<TravelUploadFileStruct> data;
    private List<LatLngRecord> gps;
    private boolean favor;
    private int pv;
    private int cmCount;
    private int zanCount;
    private int activedTime;
    private int steps;
    private double distance;
    private float calorie;

    public RemotePhotoDetailLoadResult() {
    }

    public int getActivedTime() {
        return activedTime;
    }

    public float getCalorie() {
        return calorie;
    }

    public int getCmCount() {
        return cmCount;
    }

    public List<TravelUploadFileStruct> getData() {
        return data;
    }

    public double getDistance() {
        return distance;
    }

    public List<LatLngRecord> getGps() {
        return gps;
    }

    public int getPv() {
        return pv;
    }

    public int getSteps() {
        return steps;
    }

    public int getZanCount() {
        return zanCount;
    }

    public boolean isFavor() {
        return favor;
    }

    public void setActivedTime(int activedTime) {
        this.activedTime = activedTime;
    }

    public void setCalorie(float calorie) {
        this.calorie = calorie;
    }

    public void setCmCount(int cmCount) {
        this.cmCount = cmCount;
    }

    public void setData(List<TravelUploadFileStruct> data) {
        this.data = data;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public void setFavor(boolean favor) {
        this.favor = favor;
    }

    public void setGps(List<LatLngRecord> gps) {
        this.gps = gps;
    }

    public void setPv(int pv) {
        this.pv = pv;
    }

    public void setSteps(int steps) {
        this.steps = steps;
    }

    public void setZanCount(int zanCount) {
        this.zanCount = zanCount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeTypedList records a null list as a marker that createTypedArrayList turns back into
        // null, so null survives the round trip. Each element is flattened with its own
        // writeToParcel.
        dest.writeTypedList(this.data);
        dest.writeTypedList(this.gps);
        dest.writeByte(this.favor ? (byte) 1 : (byte) 0);
        dest.writeInt(this.pv);
        dest.writeInt(this.cmCount);
        dest.writeInt(this.zanCount);
        dest.writeInt(this.activedTime);
        dest.writeInt(this.steps);
        dest.writeDouble(this.distance);
        dest.writeFloat(this.calorie);
    }

    protected RemotePhotoDetailLoadResult(Parcel in) {
        // Each list is rebuilt with its element type's CREATOR. The element classes must read back
        // exactly what they write, or every later field here is misaligned.
        this.data = in.createTypedArrayList(TravelUploadFileStruct.CREATOR);
        this.gps = in.createTypedArrayList(LatLngRecord.CREATOR);
        // favor travels as a byte, 1 or 0. Any non-zero byte reads as true.
        this.favor = in.readByte() != 0;
        this.pv = in.readInt();
        this.cmCount = in.readInt();
        this.zanCount = in.readInt();
        this.activedTime = in.readInt();
        this.steps = in.readInt();
        // distance is a double and calorie a float on both sides. Swapping readDouble and
        // readFloat would shift the rest of the stream.
        this.distance = in.readDouble();
        this.calorie = in.readFloat();
    }

    public static final Creator<RemotePhotoDetailLoadResult> CREATOR = new Creator<RemotePhotoDetailLoadResult>() {
        @Override
        public RemotePhotoDetailLoadResult createFromParcel(Parcel source) {
            return new RemotePhotoDetailLoadResult(source);
        }

        @Override
        public RemotePhotoDetailLoadResult[] newArray(int size) {
            return new RemotePhotoDetailLoadResult[size];
        }
    };
}
