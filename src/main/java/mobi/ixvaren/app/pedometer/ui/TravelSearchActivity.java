/*
 * Shows the photo album for one day by placing a TrackPhotoListFragment in lay_main. The day comes
 * from the log_date extra as a yyyyMMdd string and defaults to today; the same string sets the
 * page title and is passed to the fragment as its log_date argument.
 */
package mobi.ixvaren.app.pedometer.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import java.util.Date;

import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.ui.listeners.ScaleClickListener;
import mobi.ixvaren.app.pedometer.ui.travel.TrackPhotoListFragment;
import mobi.ixvaren.app.pedometer.utils.PedoUtils;
import mobi.ixvaren.app.pedometer.utils.DateUtils;

public class TravelSearchActivity extends BaseModeActivity {

    private FragmentManager fragmentManager;
    private FragmentTransaction transaction;
    private TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_travel_search);
        fragmentManager = getSupportFragmentManager();
        // The transaction begun here is committed once, at the end of onCreate, after the fragment
        // is added.
        transaction = fragmentManager.beginTransaction();

        titleView = (TextView) findViewById(R.id.tv_title);

        String fetchDate = getIntent().getStringExtra("log_date");
        if (fetchDate == null) {
            // Today is formatted in the same yyyyMMdd pattern that the parse below expects.
            fetchDate = DateUtils.format(new Date(System.currentTimeMillis()), "yyyyMMdd");
        }

        // The yyyyMMdd string is parsed back and reformatted as month.day for the title text.
        titleView.setText(DateUtils.format(DateUtils.parseDate(fetchDate, "yyyyMMdd"), "M.d日行摄相册"));

        TextView headTable = (TextView) findViewById(R.id.tv_top);
        headTable.setTypeface(PedoUtils.getIconTypeface());
        headTable.setText(getString(R.string.menu_photo_title));

        View.OnClickListener backListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        };
        findViewById(R.id.lay_top_bar).setOnClickListener(new ScaleClickListener(backListener));

        TrackPhotoListFragment fragment = new TrackPhotoListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("log_date", fetchDate);
        fragment.setArguments(bundle);

        // replace puts the fragment in lay_main and removes any fragment already there.
        transaction.replace(R.id.lay_main, fragment);
        transaction.commit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
