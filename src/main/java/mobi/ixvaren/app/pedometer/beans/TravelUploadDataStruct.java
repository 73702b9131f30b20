/*
 * Carries one travel record, with its totals, GPS points and publishing details, and lets it pass
 * through an Android Parcel. writeToParcel writes the fields in a fixed order, and the protected
 * Parcel constructor reads them back in that same order. CREATOR connects that constructor to the
 * framework. getTrackSummary is the one derived value, and it is handed off to PedoUtils.
 */
package mobi.ixvaren.app.pedometer.beans;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import mobi.ixvaren.app.pedometer.utils.PedoUtils;

public class TravelUploadDataStruct implements Parcelable {
	private long id;
	private String name;
	private int steps;
	private int status;
	private int activedTime;
	private long startTime;
	private long endTime;
	private double distance;
	private float calorie;
	/**
	 * The GPS points go through the parcel with the object, so LatLngRecord must itself be
	 * Parcelable and have a CREATOR.
	 */
	private List<LatLngRecord> gpsList;

	private String title;
	private String location;
	private int photoCount;
	private String previewPhotos;
	private double longitude;
	private double latitude;
	private String path;
	private int commentCount;

	/**
	 * The empty constructor leaves the strings and gpsList null and every number 0, for callers
	 * that fill fields through setters.
	 */
	public TravelUploadDataStruct() {}

	public int getActivedTime() {
		return activedTime;
	}

	public float getCalorie() {
		return calorie;
	}

	public int getCommentCount() {
		return commentCount;
	}

	public double getDistance() {
		return distance;
	}

	public long getEndTime() {
		return endTime;
	}

	public List<LatLngRecord> getGpsList() {
		return gpsList;
	}

	public long getId() {
		return id;
	}

	public double getLatitude() {
		return latitude;
	}

	public String getLocation() {
		return location;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getName() {
		return name;
	}

	public String getPath() {
		return path;
	}

	public int getPhotoCount() {
		return photoCount;
	}

	public String getPreviewPhotos() {
		return previewPhotos;
	}

	public long getStartTime() {
		return startTime;
	}

	public int getStatus() {
		return status;
	}

	public int getSteps() {
		return steps;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * Builds the summary from distance, active time, steps and photo count only. Calorie and the
	 * time range play no part.
	 */
	public String getTrackSummary() {
		return PedoUtils.buildSummaryText(distance, activedTime, steps,
				photoCount);
	}

	public void setActivedTime(int activedTime) {
		this.activedTime = activedTime;
	}

	public void setCalorie(float calorie) {
		this.calorie = calorie;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public void setGpsList(List<LatLngRecord> gpsList) {
		this.gpsList = gpsList;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setPhotoCount(int photoCount) {
		this.photoCount = photoCount;
	}

	public void setPreviewPhotos(String previewPhotos) {
		this.previewPhotos = previewPhotos;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setSteps(int steps) {
		this.steps = steps;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	public int describeContents() {
		// Returns 0 because no field is a file descriptor.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(this.id);
		dest.writeString(this.name);
		dest.writeInt(this.steps);
		dest.writeInt(this.status);
		dest.writeInt(this.activedTime);
		dest.writeLong(this.startTime);
		dest.writeLong(this.endTime);
		dest.writeDouble(this.distance);
		dest.writeFloat(this.calorie);
		// writeTypedList writes a length of -1 for a null list, and createTypedArrayList then
		// returns null, so a null gpsList survives the round trip.
		dest.writeTypedList(this.gpsList);
		dest.writeString(this.title);
		dest.writeString(this.location);
		dest.writeInt(this.photoCount);
		dest.writeString(this.previewPhotos);
		dest.writeString(this.path);
		// Latitude is written before longitude, the reverse of the field declaration order, and
		// the reader follows the written order.
		dest.writeDouble(this.latitude);
		dest.writeDouble(this.longitude);
		dest.writeInt(this.commentCount);
	}

	protected TravelUploadDataStruct(Parcel in) {
		this.id = in.readLong();
		this.name = in.readString();
		this.steps = in.readInt();
		this.status = in.readInt();
		this.activedTime = in.readInt();
		this.startTime = in.readLong();
		this.endTime = in.readLong();
		this.distance = in.readDouble();
		this.calorie = in.readFloat();
		// The restored list is a new ArrayList built with LatLngRecord.CREATOR, not the instance
		// that was written.
		this.gpsList = in.createTypedArrayList(LatLngRecord.CREATOR);
		this.title = in.readString();
		this.location = in.readString();
		this.photoCount = in.readInt();
		this.previewPhotos = in.readString();
		this.path = in.readString();
		this.latitude = in.readDouble();
		this.longitude = in.readDouble();
		this.commentCount = in.readInt();
	}

	public static final Parcelable.Creator<TravelUploadDataStruct> CREATOR = new Parcelable.Creator<TravelUploadDataStruct>() {
        @Override
        public TravelUploadDataStruct createFromParcel(Parcel source) {
            return new TravelUploadDataStruct(source);
        }

        @Override
        public TravelUploadDataStruct[] newArray(int size) {
            // newArray only allocates the array, and its slots start null.
            return new TravelUploadDataStruct[size];
        }
    };
}
