/*
 * Drives a five-page history pager. getItem builds a fresh fragment for each position and puts the
 * position in its arguments, getPageTitle returns a title built in the constructor, and getTabView
 * inflates a custom tab showing that same title in the given typeface. Each title joins an
 * icon-font string and a text label with a space, so the typeface passed in has to draw the icon
 * glyphs.
 */
package mobi.ixvaren.app.pedometer.ui.adapters;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.ui.fragments.history.AchievementFragment;
import mobi.ixvaren.app.pedometer.ui.fragments.history.DailyHistoryFragment;
import mobi.ixvaren.app.pedometer.ui.fragments.history.HistorySummaryFragment;
import mobi.ixvaren.app.pedometer.ui.fragments.history.HistoryTrackFragment;
import mobi.ixvaren.app.pedometer.ui.fragments.history.MedalFragment;

import solid.ren.skinlibrary.base.SkinBaseActivity;

public class MainTabPagerAdapter extends FragmentPagerAdapter {

    /**
     * Has to match both the length of tabTitles and the cases in getItem, because getPageTitle and
     * getTabView index the array directly.
     */
    final int tabCount = 5;
    private SkinBaseActivity activity;
    private String[] tabTitles;
    private Typeface typeface;

    public MainTabPagerAdapter(FragmentManager fm, SkinBaseActivity activity, Typeface typeface) {
        super(fm);
        // Titles are built once from the activity's resources, in page order 0 to 4, with a space
        // between icon and label.
        tabTitles = new String[]{activity.getString(R.string.iconfont_summary) + " " + activity.getString(R.string.tab_title_summary),
                activity.getString(R.string.iconfont_history) + " " + activity.getString(R.string.tab_title_daily),
                activity.getString(R.string.iconfont_track) + " " + activity.getString(R.string.tab_title_track),
                activity.getString(R.string.iconfont_medal) + " " + activity.getString(R.string.tab_title_cj),
                activity.getString(R.string.iconfont_time) + " " + activity.getString(R.string.tab_title_achieve)};
        this.activity = activity;
        this.typeface = typeface;
    }

    @Override
    public Fragment getItem(int position) {
        Bundle args = new Bundle();
        // Every fragment receives its page index under the key ARG_PAGE.
        args.putInt("ARG_PAGE", position);
        Fragment fragment = null;
        switch (position) {
            case 0:
                fragment = new HistorySummaryFragment();
                break;
            case 1:
                fragment = new DailyHistoryFragment();
                break;
            case 2:
                fragment = new HistoryTrackFragment();
                break;
            case 3:
                fragment = new MedalFragment();
                break;
            case 4:
                fragment = new AchievementFragment();
        }
        // A position outside 0 to 4 leaves fragment null, and null is returned without arguments.
        if (null != fragment) {
            fragment.setArguments(args);
        }
        return fragment;
    }

    
    @Override
    public int getCount() {
        return tabCount;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabTitles[position];
    }

    public View getTabView(int position) {
        // A new tab view is inflated on each call; nothing is cached between calls.
        View v = LayoutInflater.from(activity).inflate(R.layout.cust_skin_tab, null);
        TextView tv = (TextView) v.findViewById(R.id.tab_text);
        tv.setTypeface(typeface);
        tv.setText(tabTitles[position]);
        activity.a(tv, "textColor", R.color.main_bg_color);
        return v;
    }
}
