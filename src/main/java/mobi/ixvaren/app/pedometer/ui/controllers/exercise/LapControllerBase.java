/*
 * Base for the exercise controllers. It shows a tile whose status reads the step count while
 * auto-lap counting runs and "关" while it is off. A tap starts counting and announces it; while
 * counting runs, a tap asks for confirmation before stopping. While running it passes itself to
 * the TrackMapPresenter's onTrackStart(), and each lap callback refreshes the count and speaks the
 * lap number. Subclasses call super.start2() and super.stop() to tie lap counting to their own
 * lifecycle.
 */
package mobi.ixvaren.app.pedometer.ui.controllers.exercise;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.audio.SpeechManager;
import mobi.ixvaren.app.pedometer.beans.DialogVariable;
import mobi.ixvaren.app.pedometer.map.TrackMapPresenter;
import mobi.ixvaren.app.pedometer.map.TurnCountListener;
import mobi.ixvaren.app.pedometer.ui.listeners.ScaleClickListener;
import mobi.ixvaren.app.pedometer.utils.PedoUtils;
import mobi.ixvaren.app.pedometer.utils.AppUtils;

public abstract class LapControllerBase implements TurnCountListener {

    protected boolean running = false;
    protected TextView titleView;
    protected TextView statusView;
    protected Activity activity;
    protected SpeechManager speech;
    protected TrackMapPresenter stepCounter;

    private View rootView;

    public LapControllerBase(Activity activity, SpeechManager speech, TrackMapPresenter stepCounter, View rootView) {
        this.activity = activity;
        this.rootView = rootView;
        this.speech = speech;
        this.stepCounter = stepCounter;

        rootView.setVisibility(View.VISIBLE);
        titleView = (TextView) rootView.findViewById(R.id.control_exercise_title);
        titleView.setTypeface(PedoUtils.getIconTypeface());
        statusView = (TextView) rootView.findViewById(R.id.control_exercise_value);
        statusView.setText("关");
        rootView.setOnClickListener(new ScaleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (running) {
                    //正在运行，则关闭。
                    DialogVariable dialogVariable = new DialogVariable();
                    dialogVariable.msgStr = "关闭自动计圈将丢失所有已计圈数，是否继续？";

                    // Stopping discards the counted laps, so it happens only in the dialog's click
                    // handler, after the user confirms.
                    AppUtils.buildDialog((Activity) rootView.getContext(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            LapControllerBase.this.stopAutoLap();
                        }
                    }, null, dialogVariable);
                } else {
                    LapControllerBase.this.startAutoLap();
                    speech.speak("打开自动计圈");
                }
            }
        }));
    }

    private void startAutoLap() {
        // The running flag makes start and stop idempotent, so start2() after a tap, or stop()
        // called twice, has no further effect.
        if (!running) {
            running = true;
            stepCounter.onTrackStart(this);
            statusView.setText("" + stepCounter.getStepCount());
        }
    }

    private void stopAutoLap() {
        if (running) {
            running = false;
            speech.speak("关闭自动计圈");
            stepCounter.stopRecording();
            statusView.setText("关");
        }
    }

    @Override
    public void onTurnCount(int turn) {
        if (running) {
            statusView.setText("" + stepCounter.getStepCount());
            speech.speak("您已经跑了", turn, "圈");

        }
    }

    public void start2() {
        startAutoLap();
    }

    public void stop() {
        stopAutoLap();
    }

    /**
     * Subclasses that write a data file return its name; the base writes none.
     */
    public String getRecordName() {
        return null;
    }
}
