/*
 * Shows a ViewPager filled by TabPagerAdapter3 with a linked TabLayout, opening on the tab index
 * passed in the "page" extra (0 by default). The TabLayout is bound to the pager first, and only
 * then does each tab receive the adapter's custom view. Finally the tab layout is handed to the
 * inherited dynamicAddView together with an indicator color resource.
 */
package mobi.ixvaren.app.pedometer.ui;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.ui.adapters.TabPagerAdapter3;
import mobi.ixvaren.app.pedometer.ui.listeners.ScaleClickListener;
import mobi.ixvaren.app.pedometer.ui.transformers.DepthPageTransformer;
import mobi.ixvaren.app.pedometer.utils.PedoUtils;

public class CameraHeartActivity extends BaseModeActivity {

    private ViewPager viewPager;

    private TabPagerAdapter3 pagerAdapter;
    private TabLayout tabLayout;

    private Typeface typeface;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();

        // ViewPager.setCurrentItem clamps an index outside the adapter's range to the nearest
        // valid page.
        int curTab = intent.getIntExtra("page", 0);

        setContentView(R.layout.activity_camera_heart);

        typeface = PedoUtils.getIconTypeface();


        LayoutInflater mInflater = getLayoutInflater();
        LayoutInflater inflater = LayoutInflater.from(this);

        TextView title = (TextView) findViewById(R.id.tx_title);
        title.setTypeface(typeface);
        title.setText(R.string.heart);

        View.OnClickListener backListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        };

        findViewById(R.id.lt_back).setOnClickListener(new ScaleClickListener(backListener));

        pagerAdapter = new TabPagerAdapter3(getSupportFragmentManager(), this, typeface);
        viewPager = (ViewPager) findViewById(R.id.pagerTab);

        viewPager.setAdapter(pagerAdapter);
        viewPager.setPageTransformer(true, new DepthPageTransformer());

        tabLayout = (TabLayout) findViewById(R.id.tabLayout);

        tabLayout.setupWithViewPager(viewPager);

        // Because this runs after setupWithViewPager, the tab layout follows the pager's
        // selection.
        viewPager.setCurrentItem(curTab);

        // iterate over all tabs and set the custom view

        for (int i = 0; i < tabLayout.getTabCount(); i++) {

            // This must come after setupWithViewPager, which rebuilds the tabs from the adapter
            // and would drop any custom views set earlier.
            TabLayout.Tab tab = tabLayout.getTabAt(i);

            View customView = pagerAdapter.getTabView(i);

            // A null view keeps the tab's default title.
            if (customView != null) {
                tab.setCustomView(customView);
            }
        }

        dynamicAddView(tabLayout, "tabLayoutIndicator", R.color.light_indicator);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
