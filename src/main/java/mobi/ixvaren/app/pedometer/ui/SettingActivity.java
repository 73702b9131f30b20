/*
 * Opens the settings screen on the tab given by the intent's integer "page" extra, defaulting to
 * 0. It gives the title the icon typeface and makes the back button finish the activity. It links
 * a depth-animated ViewPager to the TabLayout, then replaces each tab's view with the one the
 * adapter builds for that position. Finally the tab layout is registered with dynamicAddView under
 * "tabLayoutIndicator" with the white color.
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
import mobi.ixvaren.app.pedometer.ui.adapters.FourTabPagerAdapter;
import mobi.ixvaren.app.pedometer.ui.listeners.ScaleClickListener;
import mobi.ixvaren.app.pedometer.ui.transformers.DepthPageTransformer;
import mobi.ixvaren.app.pedometer.utils.PedoUtils;

public class SettingActivity extends BaseModeActivity {
    private FourTabPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private Typeface typeface;
    private TabLayout tabLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent=getIntent();
        int page=intent.getIntExtra("page",0);
        setContentView(R.layout.activity_settings);
        typeface=PedoUtils.getIconTypeface();
        getLayoutInflater();
        LayoutInflater.from(this);
        TextView titleText = findViewById(R.id.txt_title);
        titleText.setTypeface(typeface);
        titleText.setText(R.string.ic_title_settings);
        View backBtn = findViewById(R.id.btn_back);
        View.OnClickListener closer=new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        };
        backBtn.setOnClickListener(new ScaleClickListener(closer));
        pagerAdapter = new FourTabPagerAdapter(getSupportFragmentManager(), this, typeface);
        viewPager = findViewById(R.id.viewPager);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setPageTransformer(true,new DepthPageTransformer());
        tabLayout = findViewById(R.id.tabLayout);
        tabLayout.setupWithViewPager(viewPager);
        // ViewPager clamps out-of-range values, so a "page" extra beyond the last tab opens the
        // last tab. A negative extra opens the first.
        viewPager.setCurrentItem(page);
        // This loop must run after setupWithViewPager, because that call rebuilds the tabs from
        // the adapter and would drop custom views set earlier. A null view from createTabView
        // leaves that tab's default view in place.
        for(int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            View tabView = pagerAdapter.createTabView(i);
            if(tabView != null) {
                tab.setCustomView(tabView);
            }
        }
        dynamicAddView(this.tabLayout,"tabLayoutIndicator",R.color.white);
    }

}
