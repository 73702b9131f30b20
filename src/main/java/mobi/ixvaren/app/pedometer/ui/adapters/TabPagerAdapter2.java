/*
 * Pages three skin screens in a tabbed pager: local skins, recommended skins and skin search.
 * Titles are built once in the constructor as an icon glyph, a space and a label. The same titles
 * feed getPageTitle and the custom tab views from getTabView, which draws them with the given
 * typeface so the glyph renders. getItem creates a new fragment for each requested page and passes
 * its position, plus a query mode for the recommended and search pages.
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

import solid.ren.skinlibrary.base.SkinBaseActivity;
import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.ui.skin.LocalSkinFragment;
import mobi.ixvaren.app.pedometer.ui.skin.RemoteSkinFragment;
import mobi.ixvaren.app.pedometer.ui.skin.SkinSearchFragment;

public class TabPagerAdapter2 extends FragmentPagerAdapter {
    private SkinBaseActivity activity;
    private Typeface typeface;
    private String[] titles;

    public TabPagerAdapter2(FragmentManager fm, SkinBaseActivity activity, Typeface typeface) {
        super(fm);
        this.titles = new String[]{
                activity.getString(R.string.fa_icon_mobile) + " " + activity.getString(R.string.mine),
                activity.getString(R.string.fa_icon_fire_extinguisher) + " " + activity.getString(R.string.recommended),
                activity.getString(R.string.fa_icon_search) + " " + activity.getString(R.string.search),
        };
        this.activity = activity;
        this.typeface = typeface;
    }

    /**
     * The position must be 0 to 2, the bounds of titles. The view is inflated without a parent so
     * the caller can attach it to its tab.
     */
    public View getTabView(int position) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_custom_tab, null);
        TextView tv = (TextView) view.findViewById(R.id.tab_title);
        tv.setTypeface(typeface);
        tv.setText(titles[position]);
        return view;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        Bundle args = new Bundle();
        // Every page gets its index under "ARG_PAGE". Pages 1 and 2 also get "queryMode", set to
        // "hot" or "search".
        args.putInt("ARG_PAGE", position);
        switch (position) {
            case 0:
                fragment = new LocalSkinFragment();
                break;
            case 1:
                fragment = new RemoteSkinFragment();
                args.putString("queryMode", "hot");
                break;
            case 2:
                fragment = new SkinSearchFragment();
                args.putString("queryMode", "search");
                break;
        }
        // A position outside 0 to 2 creates no fragment, and null is returned.
        if (fragment != null) {
            fragment.setArguments(args);
        }
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    @Override
    public int getCount() {
        // The count follows the titles array (three pages), so adding a page needs both a title
        // and a case in getItem.
        return titles.length;
    }
}
