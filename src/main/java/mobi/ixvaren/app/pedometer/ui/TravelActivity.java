/*
 * Hosts swipeable pages from MainPagerAdapter in a ViewPager linked to a TabLayout. The page shown
 * first is chosen by the integer "page" intent extra. The same icon typeface is used for the back
 * icon and passed to the adapter, which supplies custom tab views. Image and ActiveAndroid caches
 * are cleared when the screen is destroyed. Under memory pressure, all but ImageCache are cleared.
 */
package mobi.ixvaren.app.pedometer.ui;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.activeandroid.ActiveAndroid;

import mobi.ixvaren.app.pedometer.PedoApp;
import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.image2.ImageCache;
import mobi.ixvaren.app.pedometer.ui.adapters.MainPagerAdapter;
import mobi.ixvaren.app.pedometer.ui.transformers.DepthPageTransformer;
import mobi.ixvaren.app.pedometer.ui.listeners.ScaleClickListener;
import mobi.ixvaren.app.pedometer.utils.PedoUtils;

public class TravelActivity extends BaseModeActivity {
    private Typeface typeface;
    private TabLayout tabLayout;
    private ViewPager viewPager;

    private MainPagerAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fresco is initialised before setContentView inflates the layout.
        PedoApp.getInstance().initFresco();

        // The "page" extra defaults to 0, the first page, when absent.
        final int current = getIntent().getIntExtra("page", 0);

        setContentView(R.layout.activity_travel);

        typeface = PedoUtils.getIconTypeface();

        getLayoutInflater();
        LayoutInflater.from(this);

        TextView tv = findViewById(R.id.titleIcon);
        tv.setTypeface(typeface);
        tv.setText(R.string.icon_back);
        findViewById(R.id.titleBack).setOnClickListener(new ScaleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }));

        pagerAdapter = new MainPagerAdapter(getSupportFragmentManager(), this, typeface);

        viewPager = findViewById(R.id.viewPager);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setPageTransformer(true, new DepthPageTransformer());

        tabLayout = findViewById(R.id.tabs);
        // Linking the tabs to the pager creates one tab per adapter page. This is why the loop
        // below can index tabs and adapter views by the same position.
        tabLayout.setupWithViewPager(viewPager);

        // The start page is selected after linking, so the tabs and the pager agree on the current
        // position.
        viewPager.setCurrentItem(current);

        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            View v = pagerAdapter.getTabView(i);
            // A tab whose adapter view is null keeps the default view made by setupWithViewPager.
            if (v != null) {
                tab.setCustomView(v);
            }
        }

        // tabLayout is registered with BaseModeActivity's dynamicAddView under the name
        // "tabLayoutIndicator", with R.color.main_bg_color.
        dynamicAddView(tabLayout, "tabLayoutIndicator", R.color.main_bg_color);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // ImageCache is cleared only here, on destroy. The trim handler below clears only the
        // other two caches.
        ImageCache.clearAll();
        PedoUtils.clearImageCache();
        ActiveAndroid.clearCache();
    }

    @Override
    public void onTrimMemory(int level) {
        // This runs at every trim level: the level argument is only passed to super and does not
        // limit which caches are cleared.
        super.onTrimMemory(level);
        PedoUtils.clearImageCache();
        ActiveAndroid.clearCache();
    }
}
