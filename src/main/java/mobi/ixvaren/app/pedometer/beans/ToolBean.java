/*
 * Immutable description of one tool by id, icon and label, all ints. The fields are public and
 * final, so the getters only mirror them.
 */
package mobi.ixvaren.app.pedometer.beans;

public class ToolBean {
	/**
	 * Tool ids run from 0 to 7, with NONE as -1.
	 */
	public static final int CALORIE_BY_IMAGE = 0;
	public static final int CALORIE_BY_NAME = 1;
	public static final int HEART = 2;
	public static final int BMI = 3;
	public static final int BFR = 4;
	public static final int BMR = 5;
	public static final int CAMERA_HEART = 6;
	public static final int SPORT_ROPE = 7;
	public static final int NONE = -1;
	public final int id;
	public final int icon;
	public final int label;

	public ToolBean(int id, int icon, int label) {
		this.id = id;
		this.icon = icon;
		this.label = label;
	}

	public int getIcon() {
		return icon;
	}

	public int getId() {
		return id;
	}

	public int getLabel() {
		return label;
	}
}
