/*
 * Mutable result of a theme-generation query, holding three integer counts and an error string.
 * The counts default to 0 and error stays null until set.
 */
package mobi.ixvaren.app.pedometer.beans;

public class ThemeGenerateQueryResult {
	private int tasks;
	private int wait;
	private int ready;
	private String error;

	public String getError() {
		return error;
	}

	public int getReady() {
		return ready;
	}

	public int getTasks() {
		return tasks;
	}

	public int getWait() {
		return wait;
	}

	public void setError(String error) {
		this.error = error;
	}

	public void setReady(int ready) {
		this.ready = ready;
	}

	public void setTasks(int tasks) {
		this.tasks = tasks;
	}

	public void setWait(int wait) {
		this.wait = wait;
	}

}
