/*
 * Shows a heart rate passed in the fragment arguments, places a pointer along a scale line
 * according to that rate, and saves the reading when the save control is tapped. onCreateView
 * reads "at" and "hr" into recordTime and heartRate. The layout listener set up by setLeftMargin
 * reads heartRate later, once the line has been measured. Saving stores a health test with the
 * radio group's value, posts a DataChangedEvent on the default EventBus and finishes the hosting
 * activity.
 */
package mobi.ixvaren.app.pedometer.ui.fragments.tool.camera;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.greenrobot.eventbus.EventBus;

import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.controls.WbRadioGroup;
import mobi.ixvaren.app.pedometer.events.DataChangedEvent;
import mobi.ixvaren.app.pedometer.sqlite.HealthTest;
import mobi.ixvaren.app.pedometer.ui.listeners.ScaleClickListener;
import mobi.ixvaren.app.pedometer.utils.PedoUtils;

import solid.ren.skinlibrary.base.SkinBaseFragment;

public class HeartRateEditFragment extends SkinBaseFragment {

    WbRadioGroup radioGroup;

    long recordTime;
    int heartRate=0;

    /**
     * Maps heartRate linearly onto the free width of the line. At 30 or below the pointer sits at
     * 0, at 120 or above it is flush right, and between them the fraction (rate-30)/90 is scaled.
     * For example, rate 75 with parent width 400 and pointer width 40 gives 0.5*360 = 180.
     */
    private int getMargin(int parentWidth, int objWidth) {
        int left = 0;
        if (heartRate <= 30) left = 0;
        else if (heartRate >= 120) left = parentWidth - objWidth;
        else left = (int) (((heartRate-30.0) / 90.0) * (parentWidth - objWidth));

        return  left;
    }
    private void setLeftMargin(final View parent, final TextView view) {
        // Widths are zero before layout, so the margin is computed in a one-shot global layout
        // callback. The listener removes itself first, so the setLayoutParams call, which triggers
        // another layout, does not run it again.
        parent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){
            @Override
            public void onGlobalLayout() {
                parent.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                int parentWidth = parent.getWidth();
                // The cast requires the pointer's parent to be a LinearLayout.
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) view.getLayoutParams();
                lp.leftMargin = getMargin(parentWidth, view.getWidth());
                view.setLayoutParams(lp);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_heart_rate_edit, container, false);

        TextView txtHeartRate = (TextView)view.findViewById(R.id.heartRate);
        TextView txtPointer = (TextView)view.findViewById(R.id.pointer);
        txtPointer.setTypeface(PedoUtils.getIconTypeface());
        View layoutLine = view.findViewById(R.id.layout_line);
        setLeftMargin(layoutLine, txtPointer);

        Bundle bundle = getArguments();
        // getArguments must be non-null here. A missing or zero "at" falls back to the current
        // time.
        this.recordTime = bundle.getLong("at");
        if(this.recordTime == 0) this.recordTime = System.currentTimeMillis();
        this.heartRate = bundle.getInt("hr");
        // Rates below 100 get one leading zero, so 72 shows "072" and 7 shows "07".
        if(this.heartRate < 100) {
            txtHeartRate.setText("0"+ this.heartRate);
        } else {
            txtHeartRate.setText(""+ this.heartRate);
        }

        radioGroup = (WbRadioGroup)view.findViewById(R.id.radioGroup);
        radioGroup.applySkinWith(this);
        radioGroup.setValue(0);

        View controller = view.findViewById(R.id.square_selector_background);
        controller.setOnClickListener(new ScaleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears the listener of the view handed to this callback before saving, so a
                // repeated tap on it does not save again.
                view.setOnClickListener(null);
                // saveHealthTest returns a non-null id on success, and that decides the toast
                // text. The rate is stored as a string.
                Long id = PedoUtils.saveHealthTest(HealthTest.TEST_HEARTRATE, radioGroup.getValue(), heartRate+"", recordTime);
                String toast = id!=null?"保存成功":"保存失败";
                PedoUtils.showToast(getActivity(), toast, Toast.LENGTH_SHORT);

                // Posted before finish, so subscribers can refresh with the new record.
                EventBus.getDefault().post(new DataChangedEvent());

                getActivity().finish();
            }
        }));
        return view;
    }
}
