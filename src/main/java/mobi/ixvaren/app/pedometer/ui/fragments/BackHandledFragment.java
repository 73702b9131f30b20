/*
 * Base for fragments that handle back presses: onCreate demands a hosting activity implementing
 * BackHandledInterface, and onStart registers the fragment with it so the activity can call
 * onBackPressed.
 */
package mobi.ixvaren.app.pedometer.ui.fragments;

import android.os.Bundle;

public abstract class BackHandledFragment extends BaseFragment {
    protected BackHandledInterface backHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Failing here means backHandler is set before onStart uses it.
        if(!(getActivity() instanceof BackHandledInterface)){
            throw new ClassCastException("Hosting Activity must implement BackHandledInterface");
        }else{
            this.backHandler = (BackHandledInterface) getActivity();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        this.backHandler.setSelectedFragment(this);
    }

    public abstract boolean onBackPressed() ;
}
