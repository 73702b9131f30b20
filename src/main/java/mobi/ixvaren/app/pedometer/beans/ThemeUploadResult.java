/*
 * Mutable result of a theme upload, carrying two counts, a revision and a package name. The
 * numbers default to 0 and packageName stays null until set.
 */
package mobi.ixvaren.app.pedometer.beans;

public class ThemeUploadResult {
	private int tasks;
	private int wait;
	private int revision;
	private String packageName;

	public String getPackageName() {
		return packageName;
	}

	public int getRevision() {
		return revision;
	}

	public int getTasks() {
		return tasks;
	}

	public int getWait() {
		return wait;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public void setRevision(int revision) {
		this.revision = revision;
	}

	public void setTasks(int tasks) {
		this.tasks = tasks;
	}

	public void setWait(int wait) {
		this.wait = wait;
	}

}
