/*
 * Shows one measurement fragment chosen by the integer "type" intent extra, under a title bar
 * whose back icon closes the screen. onCreate sets up the title and the fragment manager, then
 * adds the chosen fragment into R.id.content only on a fresh start.
 */
package mobi.ixvaren.app.pedometer.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.ui.fragments.tool.BloodO2MeasureFragment;
import mobi.ixvaren.app.pedometer.ui.fragments.tool.HeartRateFragment;
import mobi.ixvaren.app.pedometer.ui.fragments.tool.camera.HeartRateMeasureFragment;
import mobi.ixvaren.app.pedometer.ui.listeners.ScaleClickListener;
import mobi.ixvaren.app.pedometer.utils.PedoUtils;

public class ToolMeasureActivity extends BaseModeActivity {
    private FragmentManager fragmentManager;

    /**
     * type 1 is blood oxygen, 2 the breathing rate (MeasureFragment's buttons); anything else the
     * heart rate.
     */
    private void showFragment(int type) {
        Fragment fragment;
        // Both 0 (the extra's default when absent) and any unknown value reach the default branch,
        // and so show HeartRateMeasureFragment.
        switch (type) {
            case 1:
                fragment = new BloodO2MeasureFragment();
                break;
            case 2:
                fragment = new HeartRateFragment();
                break;
            default:
                fragment = new HeartRateMeasureFragment();
                break;
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // add, not replace, puts the fragment into the R.id.content container.
        transaction.add(R.id.content, fragment);
        transaction.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tool_measure);

        final int type = getIntent().getIntExtra("type", 0);

        TextView textView = findViewById(R.id.titleIcon);
        textView.setTypeface(PedoUtils.getIconTypeface());
        textView.setText(R.string.icon_back);
        // The back icon is drawn with the icon typeface. Its click, wrapped in ScaleClickListener,
        // finishes the activity.
        findViewById(R.id.titleBack).setOnClickListener(new ScaleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }));

        fragmentManager = getSupportFragmentManager();

        // When the activity is recreated, the FragmentManager restores the fragment it already
        // held. Adding it again here would stack a second copy over it.
        if (savedInstanceState == null) {
            showFragment(type);
        }
    }
}
