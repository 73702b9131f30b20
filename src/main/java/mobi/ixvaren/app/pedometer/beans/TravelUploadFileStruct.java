/*
 * Holds one upload entry and lets Android pass it between components as a Parcel. The entry is a
 * file reference with a status, a description, coordinates, a time value and a creation timestamp.
 * writeToParcel flattens the seven fields in a fixed order, and the Parcel constructor reads them
 * back in that same order. CREATOR is the hook the platform calls to rebuild single instances and
 * arrays.
 */
package mobi.ixvaren.app.pedometer.beans;

import android.os.Parcel;
import android.os.Parcelable;

public class TravelUploadFileStruct implements Parcelable {
    private String file;
    private int status;
    private String description;
    private double latitude;
    private double longitude;
    private int time;
    private long createAt;

    public long getCreateAt() {
        return createAt;
    }

    public String getDescription() {
        return description;
    }

    public String getFile() {
        return file;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public int getStatus() {
        return status;
    }

    public int getTime() {
        return time;
    }

    public void setCreateAt(long createAt) {
        this.createAt = createAt;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTime(int time) {
        this.time = time;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field is a file descriptor, so no special contents flag applies.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the wire format: file, status, description, latitude, longitude, time,
        // createAt. The Parcel constructor must read in exactly this sequence, or values land in
        // the wrong fields.
        dest.writeString(this.file);
        dest.writeInt(this.status);
        dest.writeString(this.description);
        dest.writeDouble(this.latitude);
        dest.writeDouble(this.longitude);
        dest.writeInt(this.time);
        dest.writeLong(this.createAt);
    }

    public TravelUploadFileStruct() {
    }

    /**
     * Mirrors writeToParcel read for read, so a file or description written as null comes back as
     * null.
     */
    protected TravelUploadFileStruct(Parcel in) {
        this.file = in.readString();
        this.status = in.readInt();
        this.description = in.readString();
        this.latitude = in.readDouble();
        this.longitude = in.readDouble();
        this.time = in.readInt();
        this.createAt = in.readLong();
    }

    public static final Creator<TravelUploadFileStruct> CREATOR = new Creator<TravelUploadFileStruct>() {
        @Override
        public TravelUploadFileStruct createFromParcel(Parcel source) {
            return new TravelUploadFileStruct(source);
        }

        @Override
        public TravelUploadFileStruct[] newArray(int size) {
            return new TravelUploadFileStruct[size];
        }
    };
}
