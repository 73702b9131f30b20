package mobi.ixvaren.app.pedometer.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.ui.fragments.tool.camera.HeartRateMeasureFragment;
import mobi.ixvaren.app.pedometer.ui.listeners.ScaleClickListener;
import mobi.ixvaren.app.pedometer.utils.PedoUtils;

public class ToolMeasureActivity extends BaseModeActivity {
    private FragmentManager fragmentManager;

    private void showFragment(int type) {
        HeartRateMeasureFragment fragment = new HeartRateMeasureFragment();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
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
        findViewById(R.id.titleBack).setOnClickListener(new ScaleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }));

        fragmentManager = getSupportFragmentManager();

        showFragment(type);
    }
}
