/*
 * Shows a tabbed report pager with a back button and a share menu, and tells the parent which page
 * is being shared. onCreate sets up the header icons, gives the share icon and menu to the
 * parent's setupShareMenu, and wires ReportPagerAdapter into the ViewPager and TabLayout. It then
 * jumps to the page named by the "page" intent extra. getShareType turns the current pager index
 * into a share type string, so it needs viewPager to be set by onCreate first. onDestroy empties
 * shared caches as the screen goes away.
 */
package mobi.ixvaren.app.pedometer.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.activeandroid.ActiveAndroid;
import com.github.mikephil.charting.jobs.MoveViewJob;
import com.nightonke.boommenu.BoomMenuButton;

import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.image.BitmapLruCache;
import mobi.ixvaren.app.pedometer.ui.adapters.ReportPagerAdapter;
import mobi.ixvaren.app.pedometer.ui.transformers.DepthPageTransformer;
import mobi.ixvaren.app.pedometer.ui.listeners.ScaleClickListener;
import mobi.ixvaren.app.pedometer.utils.PedoUtils;

public class HistoryActivity extends ShareParentActivity {
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private ReportPagerAdapter pagerAdapter;

    @Override
    public String getShareType() {
        // Pager index 0, 1 or 2 selects a share type. Any other index yields an empty string.
        int i=viewPager.getCurrentItem();
        switch (i) {
            case 0:
                return "summary";
            case 1:
                return "history-daily";
            case 2:
                return "history-achieve";
            default:
                return "";
        }
    }

    /**
     * This screen takes no follow-up action once the share image is saved. The override only fills
     * the parent's hook.
     */
    @Override
    public void onImageSaved() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        TextView headIcon=(TextView)findViewById(R.id.pi_title);
        headIcon.setTypeface(PedoUtils.getIconTypeface());
        headIcon.setText(R.string.ic_arrow_back);
        View.OnClickListener backClick=new View.OnClickListener() {
            public void onClick(View view) {
                HistoryActivity.this.finish();
            }
        };
        // The back arrow is drawn as an icon-font glyph in pi_title, but the click is caught on
        // the logo view. The ScaleClickListener wrapper is given backClick to run.
        findViewById(R.id.logo).setOnClickListener(new ScaleClickListener(backClick));

        TextView shareIcon=(TextView)findViewById(R.id.share_icon);
        shareIcon.setTypeface(PedoUtils.getIconTypeface());
        shareIcon.setText(R.string.ic_share);
        // Passing the icon TextView lets the parent use it as the control that opens the menu.
        setupShareMenu((BoomMenuButton) findViewById(R.id.share_menu),shareIcon);

        pagerAdapter = new ReportPagerAdapter(
                getSupportFragmentManager(), this, PedoUtils.getIconTypeface());
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setPageTransformer(true, new DepthPageTransformer());

        tabLayout = (TabLayout) findViewById(R.id.stats_tabs);
        // setupWithViewPager makes the tabs from the adapter's pages, so the tabs exist before the
        // loop below. The loop swaps in each tab's custom view; a null view keeps the default tab.
        tabLayout.setupWithViewPager(viewPager);
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            View tabView=pagerAdapter.getTabView(i);
            if(tabView!=null) tab.setCustomView(tabView);
        }
        Intent intent=getIntent();
        // The default of 0 opens the first page. For example, page=2 opens the page that
        // getShareType reports as history-achieve.
        int page=intent.getIntExtra("page",0);
        viewPager.setCurrentItem(page);
        initTabIndicator();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MoveViewJob.getInstance(null, 0f, 0f, null, null);
        BitmapLruCache.getInstance().clearCache();
        ActiveAndroid.clearCache();
    }

    @Override
    public View getShareView() {
        // The share image is taken from the pager container, so it covers whichever page is
        // showing.
        return findViewById(R.id.view_pager_container);
    }

    /**
     * Runs last in onCreate because dynamicAddView gets the tabLayout field, which must already be
     * assigned. The indicator is registered under the key tabLayoutIndicator with indigo_400.
     */
    public void initTabIndicator() {
        // Color the tab indicator
        dynamicAddView(tabLayout, "tabLayoutIndicator", R.color.indigo_400);
    }

}
