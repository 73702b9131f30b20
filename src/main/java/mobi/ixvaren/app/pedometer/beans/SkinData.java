/*
 * Holds a skin's color ints, background and image settings, and name, description, package and
 * revision fields. It moves between Android components as a Parcelable. buildCopyData gives a new
 * instance with only the main color set copied, while writeToParcel and the Parcel constructor
 * carry all nineteen fields in one fixed order.
 */
package mobi.ixvaren.app.pedometer.beans;

import android.os.Parcel;
import android.os.Parcelable;

public class SkinData implements Parcelable {

    /**
     * Colors are stored as plain ints; this class neither validates nor converts them.
     */
    private int mainBgColor;
    private int contentColor;
    private int ringBgColor;
    private int ringStepColor;
    private int ringRunColor;
    private int bar2Color;
    private int bar3Color;
    private int medalColor;
    /**
     * The string fields other than bgPath start as empty strings rather than null. Their getters
     * return non-null values on a new instance unless a setter passes null.
     */
    private String themeBackground="";
    private String packageName="";
    private int revision;

    private String name = "";
    private String desc = "";
    private int background;

    /**
     * Starts null. After a parcel round trip a null value stays null, since writeString and
     * readString carry null through.
     */
    private String bgPath;
    /**
     * Default image settings used when nothing sets them: a jpg type and a 600 by 600 size.
     */
    private String image_type = "jpg";
    private int image_width = 600;
    private int image_height = 600;
    private long create_at;

    /**
     * Copies only mainBgColor, contentColor, bar2Color, bar3Color and the three ring colors into a
     * fresh instance. medalColor, revision, background and create_at stay 0, and the strings and
     * image settings keep their declared defaults, so the copy carries the color set rather than
     * the whole skin.
     */
    public SkinData buildCopyData() {
        SkinData skinData = new SkinData();
        skinData.setMainBgColor(mainBgColor);
        skinData.setContentColor(contentColor);
        skinData.setBar2Color(bar2Color);
        skinData.setBar3Color(bar3Color);
        skinData.setRingBgColor(ringBgColor);
        skinData.setRingStepColor(ringStepColor);
        skinData.setRingRunColor(ringRunColor);
        return skinData;
    }

    public int getBackground() {
        return background;
    }

    public int getBar2Color() {
        return bar2Color;
    }

    public int getBar3Color() {
        return bar3Color;
    }

    public String getBgPath() {
        return bgPath;
    }

    public int getContentColor() {
        return contentColor;
    }

    public long getCreate_at() {
        return create_at;
    }

    public String getDesc() {
        return desc;
    }

    public int getImage_height() {
        return image_height;
    }

    public String getImage_type() {
        return image_type;
    }

    public int getImage_width() {
        return image_width;
    }

    public int getMainBgColor() {
        return mainBgColor;
    }

    public int getMedalColor() {
        return medalColor;
    }

    public String getName() {
        return name;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getRevision() {
        return revision;
    }

    public int getRingBgColor() {
        return ringBgColor;
    }

    public int getRingRunColor() {
        return ringRunColor;
    }

    public int getRingStepColor() {
        return ringStepColor;
    }

    public String getThemeBackground() {
        return themeBackground;
    }

    public void setBackground(int background) {
        this.background = background;
    }

    public void setBar2Color(int bar2Color) {
        this.bar2Color = bar2Color;
    }

    public void setBar3Color(int bar3Color) {
        this.bar3Color = bar3Color;
    }

    public void setBgPath(String bgPath) {
        this.bgPath = bgPath;
    }

    public void setContentColor(int contentColor) {
        this.contentColor = contentColor;
    }

    public void setCreate_at(long create_at) {
        this.create_at = create_at;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setImage_height(int image_height) {
        this.image_height = image_height;
    }

    public void setImage_type(String image_type) {
        this.image_type = image_type;
    }

    public void setImage_width(int image_width) {
        this.image_width = image_width;
    }

    public void setMainBgColor(int mainBgColor) {
        this.mainBgColor = mainBgColor;
    }

    public void setMedalColor(int medalColor) {
        this.medalColor = medalColor;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setRevision(int revision) {
        this.revision = revision;
    }

    public void setRingBgColor(int ringBgColor) {
        this.ringBgColor = ringBgColor;
    }

    public void setRingRunColor(int ringRunColor) {
        this.ringRunColor = ringRunColor;
    }

    public void setRingStepColor(int ringStepColor) {
        this.ringStepColor = ringStepColor;
    }

    public void setThemeBackground(String themeBackground) {
        this.themeBackground = themeBackground;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the wire format: the Parcel constructor reads the same nineteen
        // values in the same sequence. A new field must go at the same position in both methods.
        dest.writeInt(this.mainBgColor);
        dest.writeInt(this.contentColor);
        dest.writeInt(this.ringBgColor);
        dest.writeInt(this.ringStepColor);
        dest.writeInt(this.ringRunColor);
        dest.writeInt(this.bar2Color);
        dest.writeInt(this.bar3Color);
        dest.writeInt(this.medalColor);
        dest.writeString(this.themeBackground);
        dest.writeString(this.packageName);
        dest.writeInt(this.revision);
        dest.writeString(this.name);
        dest.writeString(this.desc);
        dest.writeInt(this.background);
        dest.writeString(this.bgPath);
        dest.writeString(this.image_type);
        dest.writeInt(this.image_width);
        dest.writeInt(this.image_height);
        dest.writeLong(this.create_at);
    }

    /**
     * No-argument constructor used by buildCopyData. It leaves every field at its declared
     * default.
     */
    public SkinData() {
    }

    /**
     * Each read restores the field written at the same position. Reading an int where a string was
     * written would misread every later field.
     */
    protected SkinData(Parcel in) {
        this.mainBgColor = in.readInt();
        this.contentColor = in.readInt();
        this.ringBgColor = in.readInt();
        this.ringStepColor = in.readInt();
        this.ringRunColor = in.readInt();
        this.bar2Color = in.readInt();
        this.bar3Color = in.readInt();
        this.medalColor = in.readInt();
        this.themeBackground = in.readString();
        this.packageName = in.readString();
        this.revision = in.readInt();
        this.name = in.readString();
        this.desc = in.readString();
        this.background = in.readInt();
        this.bgPath = in.readString();
        this.image_type = in.readString();
        this.image_width = in.readInt();
        this.image_height = in.readInt();
        this.create_at = in.readLong();
    }

    /**
     * Lets Android rebuild a SkinData from a parcel, or make an array for unparcelled entries.
     */
    public static final Parcelable.Creator<SkinData> CREATOR = new Parcelable.Creator<SkinData>() {
        @Override
        public SkinData createFromParcel(Parcel source) {
            return new SkinData(source);
        }

        @Override
        public SkinData[] newArray(int size) {
            return new SkinData[size];
        }
    };
}
