/*
 * Supplies a ViewPager with four fixed pages built from WeightFragment, SettingsFragment,
 * BackupFragment and AboutFragment, in that order. The constructor builds the titles once, each an
 * icon glyph string followed by a localized page name. getPageTitle and createTabView both read
 * from that array, so tab i and page i share the same text. getItem creates the fragment for a
 * position and passes the index under "ARG_PAGE". createTabView applies the given typeface so the
 * glyph part of the title renders.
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
import mobi.ixvaren.app.pedometer.ui.about.AboutFragment;
import mobi.ixvaren.app.pedometer.ui.about.BackupFragment;
import mobi.ixvaren.app.pedometer.ui.about.SettingsFragment;
import mobi.ixvaren.app.pedometer.ui.about.WeightFragment;

public class FourTabPagerAdapter extends FragmentPagerAdapter {
    private String[] titles;
    private Context context;
    private Typeface typeface;

    public FourTabPagerAdapter(FragmentManager fm, Context context, Typeface typeface) {
        super(fm);
        // The order here must match the switch in getItem, because titles[i] labels whatever
        // fragment getItem returns for position i.
        this.titles = new String[] { context.getString(R.string.icon_fa_calendar) + " " + context.getString(R.string.page_title_weight),
                context.getString(R.string.icon_fa_map_o) + " " + context.getString(R.string.page_title_settings),
                context.getString(R.string.icon_fa_area_chart) + " " + context.getString(R.string.page_title_backup),
                context.getString(R.string.icon_fa_bar_chart) + " " + context.getString(R.string.page_title_about)};
        this.context = context;
        this.typeface = typeface;
    }

    public View createTabView(int pos) {
        // Inflated with no parent; the caller attaches the tab. pos must be 0 to 3 or the array
        // lookup throws.
        View tab = LayoutInflater.from(context).inflate(R.layout.custom_tab_4, null);

        TextView textView = (TextView) tab.findViewById(R.id.custom_text);
        textView.setTypeface(typeface);
        textView.setText(titles[pos]);

        return tab;
    }

    @Override
    public Fragment getItem(int position) {
        Bundle args = new Bundle();
        args.putInt("ARG_PAGE", position);

        // Positions outside 0 to 3 return null, since no case matches.
        Fragment fragment = null;

        switch (position) {
            case 0:
                fragment = new WeightFragment();
                break;
            case 1:
                fragment = new SettingsFragment();
                break;
            case 2:
                fragment = new BackupFragment();
                break;
            case 3:
                fragment = new AboutFragment();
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
        // Has to agree with the length of titles and with the cases in getItem.
        return 4;
    }
}
