/*
 * Holds a food name, its calorie text, a has-calorie flag and a probability score, and passes them
 * between Android components as a Parcelable. The field order in writeToParcel must match the
 * order in the Parcel constructor.
 */
package mobi.ixvaren.app.pedometer.beans;

import android.os.Parcel;
import android.os.Parcelable;

public class CalorieItem implements Parcelable {
    /**
     * Kept as text rather than a number, so the value is never parsed here.
     */
    private String calorie;
    private boolean has_calorie;
    private String name;
    private float probability;

    public CalorieItem(String name, String calorie) {
        this.name = name;
        this.calorie = calorie;
    }

    public String getCalorie() {
        return calorie;
    }

    public String getName() {
        return name;
    }

    public float getProbability() {
        return probability;
    }

    public boolean isHas_calorie() {
        return has_calorie;
    }

    public void setCalorie(String calorie) {
        this.calorie = calorie;
    }

    public void setHas_calorie(boolean has_calorie) {
        this.has_calorie = has_calorie;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setProbability(float probability) {
        this.probability = probability;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.calorie);
        // The boolean is stored as one byte, 1 for true and 0 for false; the reader treats any
        // nonzero byte as true.
        dest.writeByte(this.has_calorie ? (byte) 1 : (byte) 0);
        dest.writeString(this.name);
        dest.writeFloat(this.probability);
    }

    /**
     * Leaves name and calorie null, has_calorie false and probability 0.
     */
    public CalorieItem() {
    }

    /**
     * Reads calorie, flag byte, name and probability in the order writeToParcel wrote them.
     */
    protected CalorieItem(Parcel in) {
        this.calorie = in.readString();
        this.has_calorie = in.readByte() != 0;
        this.name = in.readString();
        this.probability = in.readFloat();
    }

    public static final Parcelable.Creator<CalorieItem> CREATOR = new Parcelable.Creator<CalorieItem>() {
        @Override
        public CalorieItem createFromParcel(Parcel source) {
            return new CalorieItem(source);
        }

        @Override
        public CalorieItem[] newArray(int size) {
            return new CalorieItem[size];
        }
    };
}
