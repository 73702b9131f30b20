/*
 * Hosts a tabbed pager of skin pages. onCreate wires the back button, builds TabPagerAdapter2 over
 * the support fragment manager, links the ViewPager to the TabLayout, swaps in custom tab views
 * and then applies the indicator style. A fragment that wants the back key registers through
 * registerBackHandler, and onBackPressed asks that fragment before it looks at the fragment back
 * stack. The bitmap and ActiveAndroid caches are dropped on destroy and on every memory-trim
 * callback.
 */
package mobi.ixvaren.app.pedometer.ui;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.activeandroid.ActiveAndroid;

import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.image.BitmapLruCache;
import mobi.ixvaren.app.pedometer.ui.adapters.TabPagerAdapter2;
import mobi.ixvaren.app.pedometer.ui.transformers.DepthPageTransformer;
import mobi.ixvaren.app.pedometer.ui.backpress.BackHandledFragment;
import mobi.ixvaren.app.pedometer.ui.backpress.BackHandledInterface;
import mobi.ixvaren.app.pedometer.ui.listeners.ScaleClickListener;
import mobi.ixvaren.app.pedometer.utils.PedoUtils;

public class SkinManagerActivity extends BaseModeActivity implements BackHandledInterface {

    private TabPagerAdapter2 pagerAdapter;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    /**
     * Only one handler is held, so a later registration replaces the earlier one.
     */
    private BackHandledFragment presenter;

    @Override
    public void registerBackHandler(BackHandledFragment backHandler) {
        this.presenter=backHandler;
    }

    public void applyTabIndicatorStyle() {
        dynamicAddView(tabLayout, "tabLayoutIndicator", R.drawable.material_indicator);
    }

    @Override
    public void onBackPressed() {
        // The registered fragment gets the first chance at the key; when it returns false or none
        // is registered, a pending fragment transaction is popped before the activity itself is
        // allowed to close.
        if(presenter==null || !presenter.onBackPressed()){
            //当前fragment不处理返回键的时候，activity处理返回键
            if(getSupportFragmentManager().getBackStackEntryCount()==0){
                super.onBackPressed();
            }else {
                getSupportFragmentManager().popBackStack();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_skin_manage);

        TextView view = (TextView) findViewById(R.id.backIcon);
        view.setTypeface(PedoUtils.getIconTypeface());
        view.setText(R.string.fa_angle_left);
        View.OnClickListener listener;
         listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        };
        findViewById(R.id.backLayout).setOnClickListener(new ScaleClickListener(listener));
        pagerAdapter = new TabPagerAdapter2(getSupportFragmentManager(), this, PedoUtils.getIconTypeface());
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(pagerAdapter);
        // Keeps up to three pages on each side of the current one alive, so switching tabs does
        // not recreate their fragments.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setPageTransformer(true, new DepthPageTransformer());

        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        tabLayout.setupWithViewPager(viewPager);
        // Runs after setupWithViewPager, which creates one tab per adapter page; a tab for which
        // the adapter returns no view keeps its default label.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            View tabView = pagerAdapter.getTabView(i);
            if (tabView != null) tab.setCustomView(tabView);
        }
        applyTabIndicatorStyle();
    }

    @Override
    protected void onDestroy() {
        BitmapLruCache.getInstance().clearCache();
        ActiveAndroid.clearCache();
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Clears regardless of level, so even a mild trim empties both caches.
        BitmapLruCache.getInstance().clearCache();
        ActiveAndroid.clearCache();
    }
}
