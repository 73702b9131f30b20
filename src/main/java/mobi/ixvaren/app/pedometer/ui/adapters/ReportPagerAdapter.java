/*
 * Supplies four pager pages: step chart, history, calendar and achievements. Each page has a title
 * made of an icon glyph and a label. getTabView builds the custom tab view for each index from the
 * same titles array. getItem gives each new fragment its page index under ARG_PAGE. The titles
 * array fixes the page count, so a new page needs a title here and a case in getItem.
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
import mobi.ixvaren.app.pedometer.ui.chart.stats.AchievementFragment;
import mobi.ixvaren.app.pedometer.ui.chart.stats.CalendarHistoryFragment;
import mobi.ixvaren.app.pedometer.ui.chart.stats.HistoryFragment;
import mobi.ixvaren.app.pedometer.ui.chart.stats.StepChartFragment;
import solid.ren.skinlibrary.base.SkinBaseActivity;

/**
 * 统计图表切换
 */
public class ReportPagerAdapter extends FragmentPagerAdapter {

    private String[] titles;
    private SkinBaseActivity activity;
    private Typeface typeface;

    public ReportPagerAdapter(FragmentManager fm, SkinBaseActivity activity, Typeface typeface) {
        super(fm);

        // Each title is an icon-font glyph, a space and a localized label. These four entries set
        // getCount.
        titles = new String[]{activity.getString(R.string.icon_steps_daily) + ' ' + activity.getString(R.string.activity_pedometer_steps_tab),
                activity.getString(R.string.icon_history) + ' ' + activity.getString(R.string.activity_pedometer_history_tab),
                activity.getString(R.string.icon_calendar) + ' ' + activity.getString(R.string.activity_pedometer_calendar_tab),
                activity.getString(R.string.icon_time) + ' ' + activity.getString(R.string.activity_pedometer_achievements_tab),
        };

        this.activity = activity;
        this.typeface = typeface;
    }

    public View getTabView(int i) {
        // Inflated with no parent, so the tab strip that receives the view decides its layout.
        View v = LayoutInflater.from(activity).inflate(R.layout.pedometer_tab, null);
        TextView tv = (TextView) v.findViewById(R.id.tvLabel);
        tv.setTypeface(typeface);
        tv.setText(titles[i]);
        // Registers the label with the skin activity so its text colour follows colorFrame when
        // the skin changes.
        activity.dynamicAddView(tv, "textColor", R.color.colorFrame);
        return v;
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        Bundle args = new Bundle();
        args.putInt("ARG_PAGE", position);
        // Any position outside 0 to 3 leaves fragment null, and null is returned.
        switch (position) {
            case 0:
                fragment = new StepChartFragment();
                break;
            case 1:
                fragment = new HistoryFragment();
                break;
            case 2:
                fragment = new CalendarHistoryFragment();
                break;
            case 3:
                fragment = new AchievementFragment();
                break;
        }

        if (fragment != null)
            fragment.setArguments(args);

        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
