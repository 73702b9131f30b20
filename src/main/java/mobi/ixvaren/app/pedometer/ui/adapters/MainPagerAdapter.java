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
import mobi.ixvaren.app.pedometer.ui.travel.RemoteTravelListFragment;
import mobi.ixvaren.app.pedometer.ui.travel.TrackPhotoListFragment;
import solid.ren.skinlibrary.base.SkinBaseActivity;

/**
 * FragmentPagerAdapter providing two tabs.
 * Tab 0 shows the local list; Tab 1 shows the list in "hot" query mode.
 * Each tab title combines a text string and an icon glyph string.
 */
public class MainPagerAdapter extends FragmentPagerAdapter {

    private String[] titles;
    private Typeface typeface;
    private SkinBaseActivity activity;

    public MainPagerAdapter(FragmentManager fm, SkinBaseActivity activity, Typeface typeface) {
        super(fm);
        // Each title is a text string, a space, then an icon glyph. The glyph only shows if the
        // tab text uses the typeface passed in here.
        this.titles =  new String[]{activity.getString(R.string.local) + " " + activity.getString(R.string.icon_phone),
                activity.getString(R.string.travel_hot) + " " + activity.getString(R.string.icon_earth)};
        this.activity = activity;
        this.typeface = typeface;
    }

    /**
     * Creates and returns a custom tab view for the ViewPager tab at the given position.
     * The tab shows the tab title using the given typeface and a skin-aware text colour.
     *
     * @param position Tab index (0 = local, 1 = hot).
     * @return The inflated tab view.
     */
    public View getTabView(int position) {
        // Inflated with no parent, so layout params from the root element of tab_view_item2 are
        // not applied.
        View view = LayoutInflater.from(activity).inflate(R.layout.tab_view_item2, null);
        TextView tv = (TextView) view.findViewById(R.id.tab_title);
        tv.setTypeface(typeface);
        tv.setText(titles[position]);
        activity.dynamicAddView(tv, "textColor", R.color.main_icon_color);
        return view;
    }

    @Override
    public Fragment getItem(int position) {
        // Positions other than 0 and 1 return null. getCount keeps the pager from asking for them.
        Fragment fragment = null;
        Bundle bundle = new Bundle();
        // Every page gets ARG_PAGE. Only tab 1 also gets queryMode "hot".
        bundle.putInt("ARG_PAGE", position);
        switch (position) {
            case 0:
                fragment = new TrackPhotoListFragment();
                break;
            case 1:
                fragment = new RemoteTravelListFragment();
                bundle.putString("queryMode", "hot");
                break;
        }
        if (fragment != null) {
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Must stay in step with getCount; any other index throws.
        return titles[position];
    }

    @Override
    public int getCount() {
        // Must match the length of titles and the cases in getItem.
        return 2;
    }
}
