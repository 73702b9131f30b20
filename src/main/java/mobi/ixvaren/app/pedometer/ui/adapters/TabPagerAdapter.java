/*
 * Supplies the two pages of the rank screen, each a new RankFragment whose ARG_PAGE argument is
 * the page position, together with their titles and custom tab views. createTabView and
 * getPageTitle read the same two-entry tabTitles array, so they accept only positions 0 and 1. The
 * tab text color is read once from the skin manager in the constructor and stored in tabColor,
 * which every later tab view uses.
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
import mobi.ixvaren.app.pedometer.ui.rank.RankFragment;

public class TabPagerAdapter extends FragmentPagerAdapter {
    private String [] tabTitles = new String []{"当日榜", "总榜"};
    private Context context;
    private Typeface typeface;
    private int tabColor;

    public View createTabView(int position){
        View view = LayoutInflater.from(context).inflate(R.layout.rank_tab_item,null);
        TextView titleView = (TextView) view.findViewById(R.id.tabTitleView);
        titleView.setTypeface(typeface);
        titleView.setText(tabTitles[position]);
        titleView.setTextColor(tabColor);
        return view;
    }

    public TabPagerAdapter(FragmentManager fm, Context context,
                               Typeface typeface) {
        super(fm);
        this.context = context;
        this.typeface = typeface;
        tabColor = solid.ren.skinlibrary.loader.SkinManager.getInstance().getColor(R.color.content_color);
    }

    @Override
    public int getCount() {
        // Fixed at 2 to match the length of tabTitles.
        return 2;
    }

    @Override
    public Fragment getItem(int position) {
        // A new fragment is made on each call, and the position it gets as ARG_PAGE tells it which
        // ranking page it is.
        Bundle bundle = new Bundle();
        bundle.putInt("ARG_PAGE", position);
        RankFragment fragment = new RankFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabTitles[position];
    }
}
