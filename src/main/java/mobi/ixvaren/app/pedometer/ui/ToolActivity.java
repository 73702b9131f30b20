/*
 * Screen of swipeable tool pages under a tab strip, opened at the page index given in the intent.
 * onCreate sets a back button that closes the screen, then binds the pager adapter to both the
 * ViewPager and the TabLayout. It jumps to the requested page and swaps each tab for the adapter's
 * custom view when one exists.
 */
package mobi.ixvaren.app.pedometer.ui;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.ui.adapters.TrackTabPagerAdapter;
import mobi.ixvaren.app.pedometer.ui.animation.ScaleClickListener;
import mobi.ixvaren.app.pedometer.ui.transformers.DepthPageTransformer;
import mobi.ixvaren.app.pedometer.utils.PedometerUtils;

public class ToolActivity extends BaseModeActivity {
	private TabLayout tabLayout;
	private Typeface iconTypeface;
	private ViewPager viewPager;
	private TrackTabPagerAdapter pagerAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The "page" extra picks the starting tab and defaults to 0, the first page, when absent.
		int page = this.getIntent().getIntExtra("page", 0);
		setContentView(R.layout.activity_tool);
		this.iconTypeface = PedometerUtils.getIconTypeface();
		LayoutInflater inflater = getLayoutInflater();
		LayoutInflater factory = LayoutInflater.from(this);
		TextView iconBack = (TextView) findViewById(R.id.iconBack);
		iconBack.setTypeface(this.iconTypeface);
		iconBack.setText(R.string.iconfont_action_back);
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		};

		// The finish listener is wrapped in ScaleClickListener, which receives it as its argument.
		findViewById(R.id.backBtn).setOnClickListener(new ScaleClickListener(listener));

		pagerAdapter = new TrackTabPagerAdapter(getSupportFragmentManager(), this, iconTypeface);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setPageTransformer(true, new DepthPageTransformer());
		tabLayout = (TabLayout) findViewById(R.id.sliding_tabs);
		// The tabs take their titles and count from the pager's adapter, so this must follow
		// setAdapter.
		tabLayout.setupWithViewPager(viewPager);
		viewPager.setCurrentItem(page);
		// Keeping up to 4 pages on each side in memory lets them stay alive while the user swipes.
		viewPager.setOffscreenPageLimit(4);

		// Runs after setupWithViewPager because that call creates the tabs; a null view from the
		// adapter keeps the default tab.
		for (int i = 0; i < tabLayout.getTabCount(); i++) {
			TabLayout.Tab tab = tabLayout.getTabAt(i);
			View tabCostomView = pagerAdapter.getTabView(i);

			if (tabCostomView != null)
				tab.setCustomView(tabCostomView);
		}

		// Passes the tab layout to the base class with the name "tabLayoutIndicator" and the
		// content color resource.
		dynamicAddView(tabLayout, "tabLayoutIndicator", R.color.content_color);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
