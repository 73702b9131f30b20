package mobi.ixvaren.app.pedometer.ui.backpress;

import solid.ren.skinlibrary.base.SkinBaseFragment;

/**
 * Base of the app's skinned fragments. onVisible is the lazy-load hook: it runs each time the
 * fragment is shown to the user (resumed while it is the pager's current page, or made the current
 * page while resumed).
 */
public abstract class BaseFragment extends SkinBaseFragment {

    public void onVisible() {
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && isResumed()) {
            onVisible();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getUserVisibleHint()) {
            onVisible();
        }
    }
}
