package solid.ren.skinlibrary.base;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;

import solid.ren.skinlibrary.ISkinUpdate;
import solid.ren.skinlibrary.loader.SkinManager;

/**
 * Stand-in for ThemeSkinning's SkinBaseFragment (the library is not served here): a support
 * Fragment whose views can be registered with skin attributes (dynamicAddView). A registered
 * attribute is applied at once and again whenever the skin changes; the registrations are dropped
 * in onDestroyView.
 */
public class SkinBaseFragment extends Fragment implements ISkinUpdate {
    private final SkinViewRegistry skinViews = new SkinViewRegistry();

    /** Registers a skin attribute (e.g. "textColor", "background" or one added through SkinConfig). */
    public void dynamicAddView(View view, String attrName, int attrValueResId) {
        Context ctx = view != null ? view.getContext() : getContext();
        if (ctx == null) {
            return;
        }
        SkinManager.getInstance().init(ctx);
        if (skinViews.add(view, attrName, attrValueResId, ctx.getResources())) {
            SkinManager.getInstance().attach(this);
        }
    }

    /** Called when the skin changed: re-applies every registered view. */
    @Override
    public void onThemeUpdate() {
        skinViews.applyAll();
    }

    @Override
    public void onDestroyView() {
        SkinManager.getInstance().detach(this);
        skinViews.clear();
        super.onDestroyView();
    }
}
