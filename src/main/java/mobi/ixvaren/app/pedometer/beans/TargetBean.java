/*
 * Plain mutable holder for a target's travel details, theme identity, comment and revision, with
 * no logic beyond getters and setters.
 */
package mobi.ixvaren.app.pedometer.beans;

public class TargetBean {
	/**
	 * The string fields start as null rather than empty, so readers must check for null before
	 * using one, for example before showing travelTitle.
	 */
	private String travelTitle;
	private String travelPhoto;
	private String travelLocation;
	private String photoPath;
	private String themeName;
	private String themePkg;
	/**
	 * No targetType constants are defined here, and a bean that is never given a type reports 0.
	 */
	private int targetType;
	private String comment;
	/**
	 * travelId and both comment ids default to 0, so a 0 cannot be told apart from an unset value.
	 */
	private long travelId;
	/**
	 * commentId and currCommentId are independent, so setting one never changes the other.
	 */
	private long commentId;
	private long currCommentId;
	/**
	 * updateRevision stays 0 until setUpdateRevision is called.
	 */
	private int updateRevision;

	public String getComment() {
		return comment;
	}

	public long getCommentId() {
		return commentId;
	}

	public long getCurrCommentId() {
		return currCommentId;
	}

	public String getPhotoPath() {
		return photoPath;
	}

	public int getTargetType() {
		return targetType;
	}

	public String getThemeName() {
		return themeName;
	}

	public String getThemePkg() {
		return themePkg;
	}

	public long getTravelId() {
		return travelId;
	}

	public String getTravelLocation() {
		return travelLocation;
	}

	public String getTravelPhoto() {
		return travelPhoto;
	}

	public String getTravelTitle() {
		return travelTitle;
	}

	public int getUpdateRevision() {
		return updateRevision;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public void setCommentId(long commentId) {
		this.commentId = commentId;
	}

	public void setCurrCommentId(long currCommentId) {
		this.currCommentId = currCommentId;
	}

	public void setPhotoPath(String photoPath) {
		this.photoPath = photoPath;
	}

	public void setTargetType(int targetType) {
		this.targetType = targetType;
	}

	public void setThemeName(String themeName) {
		this.themeName = themeName;
	}

	public void setThemePkg(String themePkg) {
		this.themePkg = themePkg;
	}

	public void setTravelId(long travelId) {
		this.travelId = travelId;
	}

	public void setTravelLocation(String travelLocation) {
		this.travelLocation = travelLocation;
	}

	public void setTravelPhoto(String travelPhoto) {
		this.travelPhoto = travelPhoto;
	}

	public void setTravelTitle(String travelTitle) {
		this.travelTitle = travelTitle;
	}

	public void setUpdateRevision(int updateRevision) {
		this.updateRevision = updateRevision;
	}
}
