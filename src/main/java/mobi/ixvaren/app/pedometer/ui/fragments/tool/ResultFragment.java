/*
 * Shows a finished measurement passed in the fragment arguments and places an indicator along a
 * bar by that value. On request it saves the value as a HealthTest record. Saving posts a
 * DataChangedEvent, which makes RecordsFragment reload.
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

public class ResultFragment extends SkinBaseFragment {
    long time;
    int bpm = 0;
    WbRadioGroup typeGroup;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //结果显示类，在测量完成后显示
        View view = inflater.inflate(R.layout.fragment_tool_respination_result, container, false);
        TextView textView = (TextView) view.findViewById(R.id.beats);
        TextView label = (TextView) view.findViewById(R.id.indicator);
        label.setTypeface(PedometerUtils.getIconTypeface());
        alignIndicator(view.findViewById(R.id.indicatorContainer), label);
        Bundle args = getArguments();
        time = args.getLong("at");
        // getLong yields 0 when "at" is missing, so the current time is used instead.
        if (time == 0) time = System.currentTimeMillis();
        bpm = args.getInt("bpm");
        // Adds one leading zero below 100, e.g. 16 shows as "016".
        if (bpm < 100)
            textView.setText("0" + bpm);
        else
            textView.setText("" + bpm);
        typeGroup = (WbRadioGroup) view.findViewById(R.id.wbRadioGroupType);
        typeGroup.applySkinWith(this);
        typeGroup.setValue(0);
        view.findViewById(R.id.saveBtn).setOnClickListener(new ScaleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is removed first, so a second tap cannot save the same result
                // twice.
                v.setOnClickListener(null);
                // A null id is reported as a failed save, and the event below is posted either
                // way.
                Long id = PedometerUtils.saveHealthTest(HealthTest.TEST_BREATH, typeGroup.getValue(), String.valueOf(bpm), time);
                PedometerUtils.showToast(getActivity(), id != null ? "保存成功" : "保存失败", Toast.LENGTH_SHORT);
                EventBus.getDefault().post(new DataChangedEvent());
            }
        }));
        return view;
    }

    private void alignIndicator(final View container, final TextView indicator) {
        container.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                // Runs only once, after the first layout, when both widths are known.
                container.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                int width = container.getWidth();
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) indicator.getLayoutParams();
                layoutParams.leftMargin = indicatorMargin(width, indicator.getWidth());
                indicator.setLayoutParams(layoutParams);
            }
        });
    }

    private int indicatorMargin(int containerWidth, int indicatorSize) {
        // Maps 4–28 linearly across the container. E.g. 16 in a 600-pixel container gives (16 - 4)
        // / 24 × 600 = 300. Values at or below 4 sit at the left edge, and values at or above 28
        // sit flush right.
        if (bpm <= 4) {
            return 0;
        } else if (bpm >= 28) {
            return containerWidth - indicatorSize;
        }
        return (int) ((bpm - 4) / 24.0 * containerWidth);
    }

}
