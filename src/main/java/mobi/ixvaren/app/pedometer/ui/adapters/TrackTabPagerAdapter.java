/*
 * Supplies a two-page fragment pager and the custom tab views for the tool screen. Page 0 is a
 * MeasureFragment and page 1 is a RecordsFragment. Each fragment receives its page index under
 * "ARG_PAGE", and page 1 also gets queryMode "hot". Titles are built once in the constructor and
 * shared by getPageTitle and getTabView.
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
import mobi.ixvaren.app.pedometer.ui.fragments.tool.MeasureFragment;
import mobi.ixvaren.app.pedometer.ui.fragments.tool.RecordsFragment;

import solid.ren.skinlibrary.base.SkinBaseActivity;

public class TrackTabPagerAdapter extends FragmentPagerAdapter {
    /**
     * Fixed page count; the titles array and getItem's cases cover exactly positions 0 and 1.
     */
    final int pageCount = 2;
    private String titles[];
    private SkinBaseActivity activity;
    private Typeface typeface;

    public TrackTabPagerAdapter(FragmentManager fm, SkinBaseActivity activity, Typeface typeface) {
        super(fm);
        // Each title joins two string resources with a space, in the same order as the pages in
        // getItem.
        titles = new String[]{
                activity.getString(R.string.iconfont_xueya) + " " + activity.getString(R.string.tab_title_tool_measure),
                activity.getString(R.string.iconfont_history) + " " + activity.getString(R.string.tab_title_tool_records)};
        this.activity = activity;
        this.typeface = typeface;
    }

    @Override
    public Fragment getItem(int position) {
        // Every call builds a new Bundle, so each fragment gets its own arguments.
        Bundle data = new Bundle();
        data.putInt("ARG_PAGE", position);
        Fragment fragment;
        switch (position) {
            case 0:
                fragment = new MeasureFragment();
                break;
            case 1:
                fragment = new RecordsFragment();
                data.putString("queryMode", "hot");
                break;
            default:
                // Any position outside 0..1 returns null and attaches no arguments.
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
        // Throws ArrayIndexOutOfBoundsException for any position other than 0 or 1.
        return titles[position];
    }

    /**
     * Inflates cust_skin_tab with no parent and sets the title text in the typeface given to the
     * constructor.
     */
    public View getTabView(int position) {
        View v = LayoutInflater.from(activity).inflate(R.layout.cust_skin_tab, null);
        TextView tv = (TextView) v.findViewById(R.id.tab_text);
        tv.setTypeface(typeface);
        tv.setText(titles[position]);
        return v;
    }
}
