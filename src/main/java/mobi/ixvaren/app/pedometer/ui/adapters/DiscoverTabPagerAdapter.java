/*
 * Supplies a two-page fragment pager and the custom tab views for its tab strip. Page 0 is a
 * TravelMyFragment and page 1 is a TravelRemoteFragment. Each fragment receives its page index
 * under "ARG_PAGE", and page 1 also gets queryMode "hot". Page titles are built once in the
 * constructor and used by both getPageTitle and getTabView.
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
import mobi.ixvaren.app.pedometer.ui.fragments.travel.TravelMyFragment;
import mobi.ixvaren.app.pedometer.ui.fragments.travel.TravelRemoteFragment;

import solid.ren.skinlibrary.base.SkinBaseActivity;

public class DiscoverTabPagerAdapter extends FragmentPagerAdapter {
    /**
     * Fixed page count; getItem, getPageTitle and titles all assume indices 0 and 1.
     */
    final int pageCount = 2;
    private String titles[];
    private SkinBaseActivity activity;
    private Typeface typeface;

    public DiscoverTabPagerAdapter(FragmentManager fm, SkinBaseActivity activity, Typeface typeface) {
        super(fm);
        // Each title joins two string resources with a space, in the same order as the pages in
        // getItem.
        titles = new String[]{
                activity.getString(R.string.iconfont_header1) + " " + activity.getString(R.string.tab_title_travel_my),
                activity.getString(R.string.iconfont_discover) + " " + activity.getString(R.string.tab_title_travel_discover)};
        this.activity = activity;
        this.typeface = typeface;
    }

    @Override
    public Fragment getItem(int position) {
        // A fresh argument Bundle is made for each call, so one page's arguments never reach the
        // other.
        Bundle data = new Bundle();
        data.putInt("ARG_PAGE", position);
        Fragment fragment;
        switch (position) {
            case 0:
                fragment = new TravelMyFragment();
                break;
            case 1:
                fragment = new TravelRemoteFragment();
                data.putString("queryMode", "hot");
                break;
            default:
                // Positions outside 0..1 return null with no arguments attached; getCount keeps
                // the pager from asking for them.
                fragment = null;
                break;
        }
        if (fragment != null)
            fragment.setArguments(data);
        return fragment;
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Indexes the two-element array directly, so any position other than 0 or 1 throws
        // ArrayIndexOutOfBoundsException.
        return titles[position];
    }

    /**
     * Inflates the cust_tab layout with no parent and fills its tab_text view with the page title,
     * drawn in the typeface passed to the constructor.
     */
    public View getTabView(int position) {
        View v = LayoutInflater.from(activity).inflate(R.layout.cust_tab, null);
        TextView tv = (TextView) v.findViewById(R.id.tab_text);
        tv.setTypeface(typeface);
        tv.setText(titles[position]);
        activity.a(tv, "textColor", R.color.main_bg_color);
        return v;
    }
}
