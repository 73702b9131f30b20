/*
 * Supplies a ViewPager with three fixed pages, titled home, favorites and downloads. Each title is
 * an icon glyph string followed by a label. getItem builds the fragment for a position and passes
 * the index under "ARG_PAGE". createTabView renders the same title in a custom tab with the given
 * typeface, so the glyph displays.
 */
package mobi.ixvaren.app.pedometer.ui.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.ui.backpress.list.ArticleListFragment;
import mobi.ixvaren.app.pedometer.ui.backpress.list.DownloadListFragment;

public class ThreeTabPagerAdapter extends FragmentPagerAdapter {
    private String[] titles;
    private Context context;
    private Typeface typeface;

    public ThreeTabPagerAdapter(FragmentManager fm, Context context, Typeface typeface) {
        super(fm);
        // The order matters: titles[i] labels the page that getItem returns for position i.
        this.titles = new String[] { context.getString(R.string.icon_fa_bar_chart) + " 首页",
                context.getString(R.string.icon_fa_star_outline) + " 收藏",
                context.getString(R.string.icon_fa_download) + " 下载"};
        this.context = context;
        this.typeface = typeface;
    }

    public View createTabView(int pos) {
        View tab = LayoutInflater.from(context).inflate(R.layout.custom_tab, null);

        TextView textView = (TextView) tab.findViewById(R.id.custom_text);
        textView.setTypeface(typeface);
        textView.setText(titles[pos]);

        return tab;
    }

    @Override
    public Fragment getItem(int position) {
        Bundle args = new Bundle();
        args.putInt("ARG_PAGE", position);

        Fragment fragment = null;

        switch (position) {
            case 0:
            // Positions 0 and 1 create the same fragment class, and only the "ARG_PAGE" value (0
            // or 1) distinguishes the two pages.
            case 1:
                fragment = new ArticleListFragment();
                break;
            case 2:
                fragment = new DownloadListFragment();
                break;
        }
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
        // Must match the three titles and the cases in getItem; any other position would produce a
        // null fragment.
        return 3;
    }
}
