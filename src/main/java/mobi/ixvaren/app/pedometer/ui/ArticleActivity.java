/*
 * Hosts a three-tab pager with custom tab views and a depth transition, plus an edit toggle button
 * that appears only on the third tab. Edit mode travels over the default EventBus: the button
 * posts an EditModeEvent carrying the opposite of the current state, and this activity's own
 * subscriber stores the new state and relabels the button. Registration in onCreate is paired with
 * unregistration in onDestroy. Image and ActiveAndroid caches are dropped both on destroy and on
 * memory trim.
 */
package mobi.ixvaren.app.pedometer.ui;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.activeandroid.ActiveAndroid;

import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.events.EditModeEvent;
import mobi.ixvaren.app.pedometer.ui.adapters.ThreeTabPagerAdapter;
import mobi.ixvaren.app.pedometer.ui.transformers.DepthPageTransformer;
import mobi.ixvaren.app.pedometer.ui.listeners.ScaleClickListener;
import mobi.ixvaren.app.pedometer.utils.PedoUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ArticleActivity extends BaseModeActivity {
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ThreeTabPagerAdapter pagerAdapter;
    private TextView editModeButton;
    /**
     * Changed only by the EditModeEvent subscriber, never by the click handler itself, so it
     * always reflects the last event that came through the bus.
     */
    private boolean editMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_article);

        // Registered before any listener can fire, so the first edit click already reaches
        // onMessageEvent.
        EventBus.getDefault().register(this);

        TextView titleView = findViewById(R.id.talk_title);

        titleView.setTypeface(PedoUtils.getIconTypeface());
        titleView.setText(R.string.icon_mode_return);

        editModeButton = findViewById(R.id.do_edit);
        editModeButton.setTypeface(PedoUtils.getIconTypeface());
        editModeButton.setText(getString(R.string.icon_edit) + " 编辑");

        View.OnClickListener editModeButtonClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posts the inverted state instead of flipping the field here. For example, while
                // editMode is false a click posts true, and the subscriber then sets the field and
                // shows the Done label.
                EventBus.getDefault().post(new EditModeEvent(!editMode));
            }
        };

        editModeButton.setOnClickListener(new ScaleClickListener(editModeButtonClickListener));

        View.OnClickListener backButtonClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        };

        View backButton = findViewById(R.id.back_button);
        backButton.setOnClickListener(new ScaleClickListener(backButtonClickListener));

        pagerAdapter = new ThreeTabPagerAdapter(getSupportFragmentManager(), this, PedoUtils.getIconTypeface());
        viewPager = findViewById(R.id.talk_view_pager);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setPageTransformer(true, new DepthPageTransformer());

        tabLayout = findViewById(R.id.talk_tabs);
        tabLayout.setupWithViewPager(viewPager);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                // Index 2 is the third tab, the only one where editing is offered; INVISIBLE,
                // unlike GONE, keeps the button's space in the layout.
                if (i == 2) {
                    editModeButton.setVisibility(View.VISIBLE);
                }
                else {
                    editModeButton.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });

        // setupWithViewPager has already created one tab per adapter page, so each tab index maps
        // to the same adapter position; a null view leaves that tab with its default look.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            View view = pagerAdapter.createTabView(i);
            if (view != null) {
                tab.setCustomView(view);
            }
        }

        // Hands the tab layout to the skin base class under the attribute name tabLayoutIndicator
        // with the indicator drawable.
        dynamicAddView(tabLayout, "tabLayoutIndicator", R.drawable.bg_tabs_indicator);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here matches the register call in onCreate, so the bus stops delivering
        // events to a destroyed activity.
        EventBus.getDefault().unregister(this);
        PedoUtils.clearImageCache();
        ActiveAndroid.clearCache();
    }

    @Subscribe
    public void onMessageEvent(EditModeEvent editModeEvent) {
        editMode = editModeEvent.editMode;
        if (!editMode) {
            editModeButton.setText(getString(R.string.icon_edit) + " 编辑");
        }
        else {
            editModeButton.setText(getString(R.string.icon_next) + " 完成");
        }
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        PedoUtils.clearImageCache();
        ActiveAndroid.clearCache();
    }
}
