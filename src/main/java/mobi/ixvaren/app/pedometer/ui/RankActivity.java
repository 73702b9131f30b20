/*
 * Shows a ranking screen with a header title, a back button and a tabbed ViewPager whose pages and
 * custom tab views come from TabPagerAdapter, animated with DepthPageTransformer. It requires a
 * valid QQ session from PedoUtils.getQqAuth. The tab indicator color is registered through
 * dynamicAddView from the base activity.
 */
package mobi.ixvaren.app.pedometer.ui;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.TextView;

import com.tencent.tauth.Tencent;

import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.controls.WbViewPager;
import mobi.ixvaren.app.pedometer.ui.adapters.TabPagerAdapter;
import mobi.ixvaren.app.pedometer.ui.listeners.ScaleClickListener;
import mobi.ixvaren.app.pedometer.ui.transformers.DepthPageTransformer;
import mobi.ixvaren.app.pedometer.utils.PedoUtils;

public class RankActivity extends BaseModeActivity {
    private Tencent tencentClient;
    private WbViewPager viewPager;
    private TabLayout tabLayout;
    private TabPagerAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rank);

        TextView textView = (TextView) findViewById(R.id.tvHeaderTitle);
        textView.setTypeface(PedoUtils.getIconTypeface());
        textView.setText(R.string.title_rank);

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RankActivity.this.finish();
            }
        };
        // ScaleClickListener wraps the plain listener that closes the screen.
        findViewById(R.id.btnReturnBack).setOnClickListener(new ScaleClickListener(listener));

        tencentClient = PedoUtils.getQqAuth();
        // The screen closes when the QQ session is not valid. finish() does not end
        // onCreate, so the tabs are still set up below.
        if (!tencentClient.isSessionValid()) {
            finish();
        }

        setupTabs();
    }

    /**
     * setupWithViewPager creates the tabs from the adapter's pages, so it must run before the loop
     * that swaps in custom views. Tabs whose createTabView returns null keep their default
     * appearance.
     */
    private void setupTabs() {
        viewPager = (WbViewPager)findViewById(R.id.rankViewPager);
        tabLayout = (TabLayout)findViewById(R.id.tabLayout);

        // The adapter receives the fragment manager, this activity and the icon typeface used by
        // the header.
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(),this,  PedoUtils.getIconTypeface());

        viewPager.setAdapter(pagerAdapter);
        viewPager.setPageTransformer(true, new DepthPageTransformer());
        viewPager.setCurrentItem(0);

        tabLayout.setupWithViewPager(viewPager);
        for(int i = 0; i < tabLayout.getTabCount(); i++)
        {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            View tabView = pagerAdapter.createTabView(i);
            if(tabView != null)
                tab.setCustomView(tabView);
        }
        // Registers the tab layout's "tabLayoutIndicator" attribute with the blue color resource
        // through the base activity's dynamicAddView.
        dynamicAddView(tabLayout, "tabLayoutIndicator", R.color.blue);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
