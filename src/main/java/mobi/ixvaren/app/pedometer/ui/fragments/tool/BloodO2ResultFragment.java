/*
 * Displays one oxygen reading given through the "o2" and "at" arguments. It positions an indicator
 * along a bar by that value once layout gives widths. The save button stores the reading with the
 * chosen type and time through PedometerUtils, shows a toast and posts a DataChangedEvent on the
 * default EventBus.
 */
package mobi.ixvaren.app.pedometer.ui.fragments.tool;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.controls.WbRadioGroup;
import mobi.ixvaren.app.pedometer.events.DataChangedEvent;
import mobi.ixvaren.app.pedometer.sqlite.HealthTest;
import mobi.ixvaren.app.pedometer.ui.animation.ScaleClickListener;
import mobi.ixvaren.app.pedometer.utils.PedometerUtils;
import org.greenrobot.eventbus.EventBus;
import solid.ren.skinlibrary.base.SkinBaseFragment;

public class BloodO2ResultFragment extends SkinBaseFragment {

    /**
     * Read from "o2"; Bundle.getInt yields 0 when the key is absent.
     */
    int oxygenValue = 0;

    /**
     * Read from "at"; 0 means missing and is replaced by the current time.
     */
    long measureTime;

    /**
     * Its value is saved as the reading's type.
     */
    WbRadioGroup typeGroup;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View ret = inflater.inflate(R.layout.fragment_tool_bloodo2_result, container, false);
        TextView beatsView = (TextView) ret.findViewById(R.id.beats);

        TextView indicatorView = (TextView) ret.findViewById(R.id.indicator);
        indicatorView.setTypeface(PedometerUtils.getIconTypeface());
        alignIndicator(ret.findViewById(R.id.indicatorContainer), indicatorView);

        Bundle bundle = getArguments();
        measureTime = bundle.getLong("at");

        // Without a time, the reading is stamped with the moment this view was built.
        if (measureTime == 0) {
            measureTime = System.currentTimeMillis();
        }

        oxygenValue = bundle.getInt("o2");

        // Pads values under 100 with one leading zero: 97 shows as "097".
        if (oxygenValue < 100) {
            beatsView.setText("0" + oxygenValue);
        } else {
            beatsView.setText("" + oxygenValue);
        }

        typeGroup = (WbRadioGroup) ret.findViewById(R.id.wbRadioGroupType);
        typeGroup.applySkinWith(this);
        // Type 0 is preselected so a save always has a type.
        typeGroup.setValue(0);

        View button = ret.findViewById(R.id.saveBtn);
        button.setOnClickListener(new ScaleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the button's listener makes later taps do nothing, so one screen saves
                // at most once.
                v.setOnClickListener(null);
                Long id = PedometerUtils.saveHealthTest(HealthTest.TEST_BLOODOXGEN, typeGroup.getValue(), String.valueOf(oxygenValue), measureTime);
                // A non-null id from the save means the row was stored.
                PedometerUtils.showToast(getActivity(), id != null ? "保存成功" : "保存失败", Toast.LENGTH_SHORT);
                // Posted whether or not the save succeeded.
                EventBus.getDefault().post(new DataChangedEvent());
            }
        }));
        return ret;
    }

    private void alignIndicator(final View indicatorContainer, final TextView indicator) {
        indicatorContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed on first call so the margin is set once, after layout has given both
                // widths.
                indicatorContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                int parentWidth = indicatorContainer.getWidth();
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) indicator.getLayoutParams();
                // Widths are 0 before layout, which is why this waits for the global layout pass.
                lp.leftMargin = indicatorOffset(parentWidth, indicator.getWidth());
                indicator.setLayoutParams(lp);
            }
        });
    }

    /**
     * Maps 90..105 onto 0..parentWidth - indicatorWidth, pinned at both ends. For example, 96 with
     * a parent width of 300 and an indicator width of 30 gives 6 / 15 * 270 = 108.
     */
    private int indicatorOffset(int parentWidth, int indicatorWidth) {
        if (oxygenValue <= 90) return 0;
        if (oxygenValue >= 105) return parentWidth - indicatorWidth;

        return (int) ((oxygenValue - 90) / 15.0 * (parentWidth - indicatorWidth));
    }
}
