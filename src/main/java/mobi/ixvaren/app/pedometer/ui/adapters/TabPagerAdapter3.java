/*
 * Supplies two pages to a ViewPager: a camera permission page and a heart-rate history page. Each
 * title joins two string resources with a space. getItem creates a new fragment for each position,
 * passes the index as ARG_PAGE, and adds queryMode "hot" for the history page. getTabView inflates
 * a custom tab view that shows the same title in the supplied typeface.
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
import mobi.ixvaren.app.pedometer.ui.fragments.tool.camera.CameraPermissionFragment;
import mobi.ixvaren.app.pedometer.ui.fragments.tool.camera.HeartRateHistoryFragment;
import solid.ren.skinlibrary.base.SkinBaseActivity;

public class TabPagerAdapter3 extends FragmentPagerAdapter {
    private Typeface typeface;

    private String[] titles;
    private SkinBaseActivity activity;

    public TabPagerAdapter3(FragmentManager fm, SkinBaseActivity activity, Typeface typeface) {
        super(fm);
        this.titles = new String[]{activity.getString(R.string.camera_with_health) + " " +
                activity.getString(R.string.permission),
                activity.getString(R.string.favorite) + " " +
                        activity.getString(R.string.health_detect_history)};
        this.activity = activity;
        this.typeface = typeface;
    }

    public View getTabView(int position) {
        View tab = LayoutInflater.from(activity).inflate(R.layout.custom_tab, null);
        TextView tv = (TextView) tab.findViewById(R.id.custom_text);
        tv.setTypeface(typeface);
        tv.setText(titles[position]);
        return tab;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        Bundle args = new Bundle();
        args.putInt("ARG_PAGE", position);
        // Positions other than 0 and 1 get no fragment and return null; getCount keeps the
        // ViewPager within the two titles.
        switch (position) {
            case 0:
                fragment = new CameraPermissionFragment();
                break;
            case 1:
                fragment = new HeartRateHistoryFragment();
                args.putString("queryMode", "hot");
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
        return titles.length;
    }
}
