package solid.ren.skinlibrary.base;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import solid.ren.skinlibrary.ISkinUpdate;
import solid.ren.skinlibrary.SkinConfig;
import solid.ren.skinlibrary.loader.SkinManager;

/**
 * Stand-in for ThemeSkinning's SkinBaseActivity (the library is not served here): an
 * AppCompatActivity whose views can be registered with skin attributes (dynamicAddView). A
 * registered attribute is applied at once and again whenever the skin changes; the activity
 * stops listening and forgets its views in onDestroy.
 */
public class SkinBaseActivity extends AppCompatActivity implements ISkinUpdate {
    private final SkinViewRegistry skinViews = new SkinViewRegistry();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        SkinManager.getInstance().init(getApplicationContext());
        super.onCreate(savedInstanceState);
        SkinManager.getInstance().attach(this);
        changeStatusColor();
    }

    @Override
    protected void onDestroy() {
        SkinManager.getInstance().detach(this);
        skinViews.clear();
        super.onDestroy();
    }

    /** Registers a skin attribute (e.g. "textColor", "background" or one added through SkinConfig). */
    public void dynamicAddView(View view, String attrName, int attrValueResId) {
        skinViews.add(view, attrName, attrValueResId, getResources());
    }

    /** Called when the skin changed: re-applies every registered view. */
    @Override
    public void onThemeUpdate() {
        skinViews.applyAll();
        changeStatusColor();
    }

    private void changeStatusColor() {
        if (!SkinConfig.isCanChangeStatusColor() || Build.VERSION.SDK_INT < 21) {
            return;
        }
        int id = getResources().getIdentifier("colorPrimaryDark", "color", getPackageName());
        if (id != 0) {
            getWindow().setStatusBarColor(SkinManager.getInstance().getColor(id));
        }
    }
}
