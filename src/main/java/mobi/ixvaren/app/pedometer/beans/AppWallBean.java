/*
 * Holds the title, icon and download URLs, description and covers text for one app-wall entry, and
 * passes it between Android components as a Parcelable. It contains only five strings, written and
 * read in one fixed order.
 */
package mobi.ixvaren.app.pedometer.beans;

import android.os.Parcel;
import android.os.Parcelable;

public class AppWallBean implements Parcelable {
    private String title;
    private String icon_url;
    private String down_url;
    private String desc;
    private String covers;

    public AppWallBean() {
    }

    public String getCovers() {
        return covers;
    }

    public String getDesc() {
        return desc;
    }

    public String getDown_url() {
        return down_url;
    }

    public String getIcon_url() {
        return icon_url;
    }

    public String getTitle() {
        return title;
    }

    public void setCovers(String covers) {
        this.covers = covers;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setDown_url(String down_url) {
        this.down_url = down_url;
    }

    public void setIcon_url(String icon_url) {
        this.icon_url = icon_url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes five strings in a fixed order that the Parcel constructor must read in the same
        // sequence; null values are allowed and come back as null.
        dest.writeString(this.title);
        dest.writeString(this.icon_url);
        dest.writeString(this.down_url);
        dest.writeString(this.desc);
        dest.writeString(this.covers);
    }

    /**
     * Mirrors writeToParcel: title, icon_url, down_url, desc, covers.
     */
    protected AppWallBean(Parcel in) {
        this.title = in.readString();
        this.icon_url = in.readString();
        this.down_url = in.readString();
        this.desc = in.readString();
        this.covers = in.readString();
    }

    public static final Parcelable.Creator<AppWallBean> CREATOR = new Parcelable.Creator<AppWallBean>() {
        @Override
        public AppWallBean createFromParcel(Parcel source) {
            return new AppWallBean(source);
        }

        @Override
        public AppWallBean[] newArray(int size) {
            return new AppWallBean[size];
        }
    };
}
