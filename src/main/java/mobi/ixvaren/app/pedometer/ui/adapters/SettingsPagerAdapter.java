/*
 * Supplies a four-page settings pager whose tab labels each join an icon-font string and a title
 * string with a space. The constructor builds these labels once, and both getPageTitle and
 * createTabView read the same array by position, so the label order must stay in step with the
 * position-to-fragment mapping in getItem. getItem makes a new fragment on each call and passes
 * the position as the "ARG_PAGE" argument. createTabView inflates a custom tab layout and draws
 * the label in the typeface given to the constructor.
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
import mobi.ixvaren.app.pedometer.ui.fragments.about.AboutFragment;
import mobi.ixvaren.app.pedometer.ui.fragments.about.BackupFragment;
import mobi.ixvaren.app.pedometer.ui.fragments.about.PedometerSettingFragment;
import mobi.ixvaren.app.pedometer.ui.fragments.about.PersonalSettingFragment;

public class SettingsPagerAdapter extends FragmentPagerAdapter {
	private Context context;
	private Typeface typeface;
    /**
     * Must equal the length of tabTitles and the number of cases in getItem; a larger value would
     * make getPageTitle index past the array.
     */
    final int pageCount = 4;
	private String tabTitles[] = null;
	
    public SettingsPagerAdapter(FragmentManager fm, Context context, Typeface typeface) {
        super(fm);
        // Array order fixes the tab order of personal, pedometer, backup and about, which matches
        // getItem cases 0 to 3.
        tabTitles = new String[] { context.getString(R.string.iconfont_person)  + " " + context.getString(R.string.tab_title_personal),
        		context.getString(R.string.iconfont_step)  + " " + context.getString(R.string.tab_title_pedometer), 
        		context.getString(R.string.iconfont_backup)  + " " + context.getString(R.string.tab_title_backup),
        		context.getString(R.string.iconfont_about)  + " " + context.getString(R.string.tab_title_about)};
        this.context = context;
        this.typeface = typeface;
    }
    
    @Override
    public Fragment getItem(int position) {
    	Fragment fragment = null;
    	Bundle args = new Bundle();
    	args.putInt("ARG_PAGE", position);
        // A position outside 0 to 3 leaves fragment null, and null is returned without arguments.
        switch (position) {
            case 0: 
            	fragment = new PersonalSettingFragment();
                break;
            case 1:
            	fragment = new PedometerSettingFragment();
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
        // Generate title based on item position
        return tabTitles[position];
    }
    
    public View createTabView(int position){
     	// Inflated with a null parent, so layout params declared on the XML root are not applied.
     	View convertView = LayoutInflater.from(context).inflate(R.layout.cust_skin_tab, null);
     	TextView txt = (TextView)convertView.findViewById(R.id.tab_text);
     	txt.setTypeface(typeface);
     	txt.setText(tabTitles[position]);     	
        return convertView;
    }
    
    @Override
    public int getCount() {
        return pageCount;
    }
    
}
