/*
 * A pager adapter that backs five skin tabs: local, hot, GIF, newest and search. Titles are built
 * once in the constructor as an icon-font glyph, a space and a label. createTabView inflates a
 * custom tab label in the given typeface so the glyph renders. getItem makes a fragment for each
 * position and passes it ARG_PAGE and, for the remote and search tabs, a queryMode. One
 * SkinRemoteFragment class serves three tabs, told apart only by that query mode.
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
import mobi.ixvaren.app.pedometer.ui.fragments.skin.SkinLocalFragment;
import mobi.ixvaren.app.pedometer.ui.fragments.skin.SkinRemoteFragment;
import mobi.ixvaren.app.pedometer.ui.fragments.skin.SkinSearchFragment;

import solid.ren.skinlibrary.base.SkinBaseActivity;

public class SkinTabsPagerAdapter extends FragmentPagerAdapter {

    /**
     * Must equal the length of tabTitles and the number of cases in getItem, since both are
     * indexed by the same position.
     */
    final int PAGE_COUNT = 5;

    private SkinBaseActivity activity;
    private Typeface typeface;
    private String[] tabTitles;

    public SkinTabsPagerAdapter(FragmentManager fm,
                                SkinBaseActivity act, Typeface font3) {
        super(fm);
        // The order here must match the position cases in getItem, or tabs will show the wrong
        // titles.
        tabTitles = new String[]{
                act.getString(R.string.iconfont_local) + " " + act.getString(R.string.tab_title_skin_local),
                act.getString(R.string.iconfont_hot) + " " + act.getString(R.string.tab_title_skin_hot),
                act.getString(R.string.iconfont_windwill) + " " + act.getString(R.string.tab_title_skin_gif),
                act.getString(R.string.iconfont_newest) + " " + act.getString(R.string.tab_title_skin_new),
                act.getString(R.string.iconfont_action_search) + " " + act.getString(R.string.tab_title_skin_search)};
        activity = act;
        typeface = font3;
    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls getItem only when the FragmentManager has no fragment for
        // that position, so these arguments are set once on each new instance.
        Bundle args = new Bundle();
        args.putInt("ARG_PAGE", position);
        Fragment fragment = null;
        switch (position) {
            case 0:
                //本地皮肤
                fragment = new SkinLocalFragment();
                break;
            case 1:
                //最热皮肤
                fragment = new SkinRemoteFragment();
                // Positions 1 to 3 all build SkinRemoteFragment and differ only in queryMode:
                // "hot", "gif" or "new".
                args.putString("queryMode", "hot");
                break;
            case 2:
                //GIF皮肤
                fragment = new SkinRemoteFragment();
                args.putString("queryMode", "gif");
                break;
            case 3:
                //最新皮肤
                fragment = new SkinRemoteFragment();
                args.putString("queryMode", "new");
                break;
            case 4:
                //搜索皮肤
                fragment = new SkinSearchFragment();
                args.putString("queryMode", "search");
                break;
            // A position outside 0..4 gives null, and then no arguments are set.
            default:
                break;

        }
        if (fragment != null) {
            fragment.setArguments(args);
        }
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Indexes the title array directly, so any position outside 0..4 throws
        // ArrayIndexOutOfBoundsException.
        return tabTitles[position];
    }

    public View createTabView(int position) {
        // Inflated with no parent, so layout params on the XML root are not applied and the caller
        // attaches the view to its tab.
        View tabView = LayoutInflater.from(activity).inflate(R.layout.cust_skin_tab, null);
        TextView text = (TextView) tabView.findViewById(R.id.tab_text);
        text.setTypeface(typeface);
        text.setText(tabTitles[position]);

        return tabView;
    }
}
