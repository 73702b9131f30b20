/*
 * Displays one heart rate given through the "hr" and "at" arguments. It places an indicator along
 * a bar once layout gives widths. The save button stores the value with the chosen type and time
 * through PedometerUtils, shows a toast and posts a DataChangedEvent on the default EventBus.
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

public class HeartRateResultFragment extends SkinBaseFragment {

    //心跳,初始值为0
    int heartRateValue = 0;
    //测量时间
    long measureTime;
    //类型
    WbRadioGroup typeGroup;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View ret = inflater.inflate(R.layout.fragment_tool_heartrate_result, container, false);
        TextView beatsView = (TextView) ret.findViewById(R.id.beats);

        //心跳计量图标
        TextView indicatorView = (TextView) ret.findViewById(R.id.indicator);
        indicatorView.setTypeface(PedometerUtils.getIconTypeface());
        alignIndicator(ret.findViewById(R.id.indicatorContainer), indicatorView);

        //获取bundle中的数据
        Bundle bundle = getArguments();
        measureTime = bundle.getLong("at");

        // A missing "at" reads as 0, so the current time is used instead.
        if (measureTime == 0) {
            measureTime = System.currentTimeMillis();
        }

        heartRateValue = bundle.getInt("hr");

        //设置心跳数据
        if (heartRateValue < 100) {
            // Pads rates under 100 with one leading zero: 72 shows as "072".
            beatsView.setText("0" + heartRateValue);
        } else {
            beatsView.setText("" + heartRateValue);
        }

        //记录类型的单选框
        typeGroup = (WbRadioGroup) ret.findViewById(R.id.wbRadioGroupType);
        typeGroup.applySkinWith(this);
        // Type 0 is preselected so a save always has a type.
        typeGroup.setValue(0);

        //保存测量数据
        View button = ret.findViewById(R.id.saveBtn);
        button.setOnClickListener(new ScaleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the button's listener makes later taps do nothing, so one screen saves
                // at most once.
                v.setOnClickListener(null);
                // The value is stored as a string under the heart-rate test kind.
                Long id = PedometerUtils.saveHealthTest(HealthTest.TEST_HEARTRATE, typeGroup.getValue(), String.valueOf(heartRateValue), measureTime);
                PedometerUtils.showToast(getActivity(), id != null ? "保存成功" : "保存失败", Toast.LENGTH_SHORT);
                // Posted whether or not the save succeeded.
                EventBus.getDefault().post(new DataChangedEvent());
            }
        }));
        return ret;
    }

    //动态修改
    private void alignIndicator(final View indicatorContainer, final TextView indicator) {
        indicatorContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed on first call so the margin is set once, after both widths are known.
                indicatorContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                int parentWidth = indicatorContainer.getWidth();
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) indicator.getLayoutParams();
                lp.leftMargin = indicatorOffset(parentWidth, indicator.getWidth());
                indicator.setLayoutParams(lp);
            }
        });
    }

    /**
     * Maps 30..120 onto 0..parentWidth, capped at parentWidth - indicatorWidth: 75 with widths 300
     * and 30 gives 45 / 90 * 300 = 150, while 115 gives 283, capped to 270.
     */
    private int indicatorOffset(int parentWidth, int indicatorWidth) {
        if (heartRateValue <= 30) return 0;
        if (heartRateValue >= 120) return parentWidth - indicatorWidth;
        return Math.min((int) ((heartRateValue - 30) / 90.0 * parentWidth), parentWidth - indicatorWidth);
    }
}
