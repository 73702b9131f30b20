/*
 * Mutable holder for a track's title, publish and share flags, heart file and two totals, with no
 * logic beyond accessors.
 */
package mobi.ixvaren.app.pedometer.beans;

public class TrackData {

	private String travelTitle;
	private boolean published;
	private boolean shared;
	/**
	 * heartFile and travelTitle stay null until set, so readers must allow for null.
	 */
	private String heartFile;
	private int totalDecline;
	/**
	 * These initialisers give the same values Java assigns by default, so a new instance reports 0
	 * and false.
	 */
	private int totalPagao = 0;
	private boolean hasPressure = false;

	public String getHeartFile() {
		return heartFile;
	}

	public int getTotalDecline() {
		return totalDecline;
	}

	public int getTotalPagao() {
		return totalPagao;
	}

	public String getTravelTitle() {
		return travelTitle;
	}

	public boolean isHasPressure() {
		return hasPressure;
	}

	public boolean isPublished() {
		return published;
	}

	public boolean isShared() {
		return shared;
	}

	public void setHasPressure(boolean hasPressure) {
		this.hasPressure = hasPressure;
	}

	public void setHeartFile(String heartFile) {
		this.heartFile = heartFile;
	}

	public void setPublished(boolean published) {
		this.published = published;
	}

	public void setShared(boolean shared) {
		this.shared = shared;
	}

	public void setTotalDecline(int totalDecline) {
		this.totalDecline = totalDecline;
	}

	public void setTotalPagao(int totalPagao) {
		this.totalPagao = totalPagao;
	}

	public void setTravelTitle(String travelTitle) {
		this.travelTitle = travelTitle;
	}
}
