/*
 * Describes one photo: title, description, file path, coordinates, a photo id and a track id. It
 * passes between Android components as a Parcelable. Fields are public and set directly or through
 * the six-argument constructor, and the Parcel constructor mirrors writeToParcel field by field.
 */
package mobi.ixvaren.app.pedometer.beans;

import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.mapapi.map.BitmapDescriptor;

public class PhotoData implements Parcelable {

    public String title;
    public String desc;
    public String imagePath;

    public double latitude;
    public double longitude;

    public long photoId;
    /**
     * The six-argument constructor does not set it, so it stays 0 unless assigned.
     */
    public long trackId;

    // 是否显示为地图
    public boolean isMap = false;

    /**
     * Not written to the parcel, so a copy rebuilt by CREATOR always has it null and must recreate
     * it.
     */
    public BitmapDescriptor bitmapDescriptor;

    public PhotoData() {
    }

    public PhotoData(long photoId, String title, String desc, String imagePath, double latitude, double longitude) {
        this.photoId = photoId;
        this.title = title;
        this.desc = desc;
        this.imagePath = imagePath;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.photoId);
        dest.writeString(this.title);
        dest.writeString(this.desc);
        dest.writeString(this.imagePath);
        // Stored as one byte, 1 or 0. The reader treats any non-zero byte as true.
        dest.writeByte(this.isMap ? (byte) 1 : (byte) 0);
        dest.writeLong(this.trackId);
        dest.writeDouble(this.latitude);
        dest.writeDouble(this.longitude);
    }

    /**
     * The read order differs from the constructor's parameter order but must match writeToParcel
     * exactly, or fields shift and read the wrong bytes.
     */
    protected PhotoData(Parcel in) {
        this.photoId = in.readLong();
        this.title = in.readString();
        this.desc = in.readString();
        this.imagePath = in.readString();
        this.isMap = in.readByte() != 0;
        this.trackId = in.readLong();
        this.latitude = in.readDouble();
        this.longitude = in.readDouble();
    }

    public static final Creator<PhotoData> CREATOR = new Creator<PhotoData>() {
        @Override
        public PhotoData createFromParcel(Parcel source) {
            return new PhotoData(source);
        }

        @Override
        public PhotoData[] newArray(int size) {
            return new PhotoData[size];
        }
    };
}
