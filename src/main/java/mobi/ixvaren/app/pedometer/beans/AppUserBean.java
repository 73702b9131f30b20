/*
 * Holds a user's id, name, photo, step, distance and calorie totals and app version, and carries
 * them between Android components as a Parcelable. writeToParcel and the Parcel constructor must
 * handle the same fields in the same order with the same types. CREATOR is the entry point Android
 * uses to rebuild instances, and CommentBean relies on it to nest users inside its own parcel.
 */
package mobi.ixvaren.app.pedometer.beans;

import android.os.Parcel;
import android.os.Parcelable;

public class AppUserBean implements Parcelable {
    private long id;
    private String name;
    private String photo;
    private int totalSteps;
    private double totalDistance;
    private double totalCalorie;
    private String appVersion;

    public AppUserBean() {
    }

    public String getAppVersion() {
        return appVersion;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPhoto() {
        return photo;
    }

    public double getTotalCalorie() {
        return totalCalorie;
    }

    public double getTotalDistance() {
        return totalDistance;
    }

    public int getTotalSteps() {
        return totalSteps;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setTotalCalorie(double totalCalorie) {
        this.totalCalorie = totalCalorie;
    }

    public void setTotalDistance(double totalDistance) {
        this.totalDistance = totalDistance;
    }

    public void setTotalSteps(int totalSteps) {
        this.totalSteps = totalSteps;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is long, string, string, int, double, double, string. A new field must
        // go in at the same position here and in the Parcel constructor, or every later value is
        // read from the wrong place.
        dest.writeLong(this.id);
        dest.writeString(this.name);
        dest.writeString(this.photo);
        dest.writeInt(this.totalSteps);
        dest.writeDouble(this.totalDistance);
        dest.writeDouble(this.totalCalorie);
        dest.writeString(this.appVersion);
    }

    /**
     * Reads the values back in exactly the order writeToParcel wrote them; a null name, photo or
     * appVersion comes back as null.
     */
    protected AppUserBean(Parcel in) {
        this.id = in.readLong();
        this.name = in.readString();
        this.photo = in.readString();
        this.totalSteps = in.readInt();
        this.totalDistance = in.readDouble();
        this.totalCalorie = in.readDouble();
        this.appVersion = in.readString();
    }

    public static final Parcelable.Creator<AppUserBean> CREATOR = new Parcelable.Creator<AppUserBean>() {
        @Override
        public AppUserBean createFromParcel(Parcel source) {
            return new AppUserBean(source);
        }

        @Override
        public AppUserBean[] newArray(int size) {
            return new AppUserBean[size];
        }
    };
}
