/*
 * Base for fragments that take part in back handling. Its onCreate throws ClassCastException
 * unless the hosting activity implements BackHandledInterface. Each onStart registers the fragment
 * with that activity, and subclasses supply onBackPressed.
 */
package mobi.ixvaren.app.pedometer.ui.backpress;

import android.os.Bundle;

public abstract class BackHandledFragment extends BaseFragment {

	protected BackHandledInterface backHandler;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!(getActivity() instanceof BackHandledInterface)) {
			throw new ClassCastException("Hosting Activity must implement BackHandledInterface");
		} else {
			this.backHandler  = (BackHandledInterface) getActivity();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		this.backHandler.registerBackHandler(this);
	}

	public abstract boolean onBackPressed();
}
