/*
 * Provides the lap-counting controls shared by the monitor-screen controllers, toggling automatic
 * lap counting on a RouteRecorder and speaking the changes through SoundManager. The constructor
 * binds the lap views from rootView and installs the click handler. onResume and onPause start and
 * stop counting, and subclasses that override them call super. While counting, the recorder calls
 * back onCountChanged, which refreshes the label and speaks the lap count. The running flag is the
 * one piece of state shared by the button, the lifecycle methods and the callback, and both start
 * and stop check it so repeated calls do nothing.
 */
package mobi.ixvaren.app.pedometer.ui.controllers.monitor;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.audio.PlaybackCallback;
import mobi.ixvaren.app.pedometer.audio.SoundManager;
import mobi.ixvaren.app.pedometer.audio.VoiceSequenceBuilder;
import mobi.ixvaren.app.pedometer.beans.DialogVariable;
import mobi.ixvaren.app.pedometer.map.CountChangeListener;
import mobi.ixvaren.app.pedometer.map.RouteRecorder;
import mobi.ixvaren.app.pedometer.ui.animation.ScaleClickListener;
import mobi.ixvaren.app.pedometer.utils.PedoHelper;
import mobi.ixvaren.app.pedometer.utils.PedometerUtils;

public abstract class BaseController implements CountChangeListener {
    protected RouteRecorder tracker;

    protected SoundManager soundManager;
    /**
     * True only between startLapCounting and stopLapCounting; both check it, so a second resume or
     * pause neither registers the listener twice nor repeats the announcement.
     */
    protected boolean running = false;
    protected Activity activity;

    private View rootView;
    protected View lapButton;
    protected TextView lapText;
    protected TextView lapIcon;

    public BaseController(Activity activity, SoundManager sm, RouteRecorder tk, View rootView) {
        this.activity = activity;
        this.rootView = rootView;
        soundManager = sm;
        tracker = tk;

        rootView.setVisibility(View.VISIBLE);
        lapIcon = (TextView) rootView.findViewById(R.id.lapButtonIcon);
        lapIcon.setTypeface(PedometerUtils.getIconTypeface());
        lapText = (TextView) rootView.findViewById(R.id.lapContent);
        // The label shows the off text until counting starts, and returns to it whenever counting
        // stops.
        lapText.setText("关");
        lapButton = rootView.findViewById(R.id.lapButton);
        lapButton.setOnClickListener(new ScaleClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Turning counting off discards the laps already counted, so it goes through a
                // confirmation dialog; only the first listener passed to the dialog calls
                // stopLapCounting, and null is passed for the second.
                if (running) {
                    DialogVariable dv = new DialogVariable();
                    dv.msgStr = "关闭自动计圈将丢失所有已计圈数，是否继续？";
                    PedoHelper.showCustomDialog((Activity) rootView.getContext(),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    stopLapCounting();
                                }
                            }, null, dv);
                } else {
                    startLapCounting();
                }
            }
        }));
    }

    public void onResume() {
        startLapCounting();
    }

    public void onPause() {
        stopLapCounting();
    }

    private void startLapCounting() {
        if (!running) {
            running = true;
            // Passes this as the CountChangeListener, so onCountChanged receives each new lap
            // count from the recorder.
            tracker.startRecording(this);
            soundManager.playSoundChecked("打开自动计圈");
            // Shows the recorder's current point count right away instead of waiting for the first
            // callback.
            lapText.setText("" + tracker.getPointCount());
        }
    }

    private void stopLapCounting() {
        if (running) {
            running = false;
            soundManager.playSoundChecked("关闭自动计圈");
            tracker.stopRecording();
            lapText.setText("关");
        }
    }

    @Override
    public void onCountChanged(int count) {
        // Callbacks that arrive after counting stopped change neither the label nor the audio.
        if (running) {
            // The label reads tracker.getPointCount(), while the spoken number is the count passed
            // to this callback.
            lapText.setText("" + tracker.getPointCount());
            VoiceSequenceBuilder vsb = new VoiceSequenceBuilder();
            vsb.addSoundByText("您已经跑了").addNumber(count).addSoundByText("圈");
            soundManager.playSequence(vsb.getSoundIds(), PlaybackCallback.NO_OP);
        }
    }

    /**
     * Subclasses override this; HeartRateController returns its record file name once a heart
     * device has connected.
     */
    public String getRecordName() {
        return null;
    }
}
