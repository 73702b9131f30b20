package mobi.ixvaren.app.pedometer.ui.backpress;

// Container Activity must implement this interface
public interface BackHandledInterface {
	/**
	 * Fragments call this from onStart, passing themselves as the current back handler.
	 */
	public abstract void registerBackHandler(BackHandledFragment backHandledFragment);
}
