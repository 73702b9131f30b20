/*
 * Adds a metronome and cadence feedback to the lap controls. Beats play at targetCadence per
 * minute, with every fourth one accented, and once a minute the step rate measured from step
 * totals is spoken, with an extra prompt when it is below the target. A dialog opened from
 * freqButton toggles the metronome and sets targetCadence; both changes go through
 * refreshMetronome, which either shows the value and starts the beat or shows the off label and
 * stops it. Step totals arrive through onSteps and feed a StepRateTimer, whose onWindowEnd
 * callback calls announceRate. running2 holds the metronome's on state and is separate from the
 * base class's running.
 */
package mobi.ixvaren.app.pedometer.ui.controllers.monitor;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import mobi.ixvaren.app.pedometer.PedoApp;
import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.audio.AudioFocusHelper;
import mobi.ixvaren.app.pedometer.audio.PlaybackCallback;
import mobi.ixvaren.app.pedometer.audio.SoundManager;
import mobi.ixvaren.app.pedometer.audio.VoiceSequenceBuilder;
import mobi.ixvaren.app.pedometer.beans.DialogVariable;
import mobi.ixvaren.app.pedometer.controls.WbCheckbox;
import mobi.ixvaren.app.pedometer.controls.WbSeekBar;
import mobi.ixvaren.app.pedometer.core.StepsListener;
import mobi.ixvaren.app.pedometer.map.RouteRecorder;
import mobi.ixvaren.app.pedometer.ui.animation.ScaleClickListener;
import mobi.ixvaren.app.pedometer.utils.PedoHelper;
import mobi.ixvaren.app.pedometer.utils.PedometerUtils;

import solid.ren.skinlibrary.b.b_2;

//踏频
public class CadenceController extends BaseController implements StepsListener {
    /**
     * Metronome on state. The dialog's checkbox shows the inverse, so checked means the metronome
     * is off.
     */
    private boolean running2 = false;

    private TextView freqButtonIcon;
    private View freqButton;
    private CountDownTimer beatTimer;
    private StepRateTimer stepRateTimer;

    /**
     * Length of one BeatTimer run. When a run finishes, its onFinish starts a new one, so the
     * beats keep going until stopBeat cancels the timer.
     */
    private int windowMs = 60000;
    /**
     * Position within the bar. It is -1 right after startBeat so that the timer's first tick is
     * skipped, and 0 marks the accented beat.
     */
    private int beatIndex;

    private View rootView2;
    private TextView freqValue;
    private int targetCadence = 120;

    /**
     * Every beatsPerBar-th tick plays the accented sound, for example ticks 4, 8, 12 with the
     * value 4.
     */
    private int beatsPerBar = 4;

    /**
     * Passed with every focus request; gaining focus and losing focus set the sound manager's
     * interrupted flag to opposite values.
     */
    private final AudioFocusHelper.FocusCallback focusCallback = new AudioFocusHelper.FocusCallback() {
        @Override
        public void onFocusGained() {
            soundManager.setInterrupted(true);
            Log.w("xxx", "start");
        }

        @Override
        public void onFocusLost() {
            soundManager.setInterrupted(false);
            Log.w("xxx", "pause");
        }
    };

    public CadenceController(Activity activity, SoundManager sm, RouteRecorder tk, View view, final View view2) {
        super(activity, sm, tk, view);

        rootView2 = view2;
        freqButton = view2.findViewById(R.id.freqButton);
        freqButtonIcon = (TextView) view2.findViewById(R.id.freqButtonIcon);
        freqButtonIcon.setTypeface(PedometerUtils.getIconTypeface());

        freqValue = (TextView) view2.findViewById(R.id.tvContent);
        freqValue.setText("" + targetCadence);

        rootView2.setVisibility(View.VISIBLE);
        freqButton.setOnClickListener(new ScaleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogVariable dv = new DialogVariable();
                dv.title = R.string.dialog_title_freq;
                dv.cancelBtnVisible = View.GONE;
                AlertDialog dialog = PedoHelper.showLayoutDialog((Activity) rootView2.getContext(),
                        R.layout.wb_seekbar_dialog, null, null, dv);
                WbCheckbox switcher = (WbCheckbox) dialog.findViewById(R.id.wbCheckbox);
                switcher.setTextColor(b_2.f().a(R.color.content_color));
                // The checkbox is inverted: it starts as !running2 and the listener stores
                // !isChecked, so checking it turns the metronome off.
                switcher.setChecked(!running2);
                switcher.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        running2 = !isChecked;
                        refreshMetronome();
                    }
                });
                WbSeekBar seekbar = (WbSeekBar) dialog.findViewById(R.id.seekBar);
                // The seek bar opens at the current target, so closing the dialog without moving
                // it leaves the cadence unchanged.
                seekbar.setValue(targetCadence, true);
                seekbar.setOnValueChangedListener(new WbSeekBar.OnValueChangedListener() {
                    @Override
                    public void onValueChanged(int value) {
                        targetCadence = value;
                        refreshMetronome();
                        // The BeatTimer interval is fixed when it is constructed, so a new timer
                        // is built here to apply the new 60000 / targetCadence interval.
                        if (beatTimer != null && running2) {
                            beatTimer.cancel();
                            beatTimer = new BeatTimer();
                            beatTimer.start();
                        }
                    }
                });
            }
        }));
        // The timer is given the target at construction, but the slow check in onWindowEnd reads
        // the targetCadence field when it runs, so changes made in the dialog still apply to the
        // comparison.
        stepRateTimer = new StepRateTimer(targetCadence) {
            @Override
            public void onWindowEnd(int rate) {
                // A negative window count, which happens if the step total goes down during the
                // minute, is announced as 0.
                if (rate < 0) {
                    rate = 0;
                }
                // For example, rate 110 with target 120 is slow, so the prompt adds the
                // below-target phrase, the number 120 and the speed-up advice.
                announceRate(rate, rate < targetCadence);
            }
        };
        refreshMetronome();
    }

    @Override
    public void onSteps(int total) {
        stepRateTimer.update(total);
    }

    private void announceRate(int rate, boolean slow) {
        // Nothing is queued while sound is disabled, including the slow warning.
        if (!soundManager.isEnabled()) {
            return;
        }
        VoiceSequenceBuilder vsb = new VoiceSequenceBuilder();
        vsb.addSoundByText("当前步频")
                .addNumber(rate)
                .addSoundByText("步");
        if (slow) {
            vsb.addSoundByText("低于目标步频")
                    .addNumber(targetCadence)
                    .addSoundByText("步")
                    .addSoundByText("请加快步伐");
        }
        soundManager.playSequence(vsb.getSoundIds(), PlaybackCallback.NO_OP);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Resuming always turns the metronome back on, whatever was last chosen in the dialog.
        running2 = true;
        PedoApp.getInstance().getAudioPlayer().requestFocus(focusCallback);

        // With running2 true, refreshMetronome calls startBeat again, so the beat timer is rebuilt
        // a second time and the accented sound is requested twice.
        startBeat();
        refreshMetronome();
    }

    @Override
    public void onPause() {
        super.onPause();
        running2 = false;
        stopBeat();
        // Cancels the current minute window, so no onWindowEnd announcement fires after the pause.
        stepRateTimer.stop();
    }

    private void refreshMetronome() {
        if (running2) {
            freqValue.setText("" + targetCadence);
            startBeat();
        } else {
            freqValue.setText("关");
            stopBeat();
        }
    }

    /**
     * Plays the accented beat immediately and sets beatIndex to -1, because CountDownTimer
     * delivers a tick as soon as it starts; that tick is the one skipped. Any running timer is
     * cancelled first so that only one timer drives the beats.
     */
    private void startBeat() {
        PedoApp.getInstance().getAudioPlayer().requestFocus(focusCallback);
        soundManager.playSound("accented");
        beatIndex = -1;
        if (beatTimer != null) {
            beatTimer.cancel();
        }
        beatTimer = new BeatTimer();
        beatTimer.start();
    }

    private void stopBeat() {
        // Focus is abandoned only when a timer has been created at some point; before the first
        // startBeat this does nothing.
        if (beatTimer != null) {
            beatTimer.cancel();
            PedoApp.getInstance().getAudioPlayer().abandonFocus();
        }
    }

    /**
     * Ticks every 60000 / targetCadence ms, using integer division; for example, 120 gives 500 ms,
     * so one 60 s run holds about 120 beats. A target of 7 gives 8571 ms.
     */
    class BeatTimer extends CountDownTimer {
        public BeatTimer() {
            super(windowMs, 60000 / targetCadence);
        }

        @Override
        public void onFinish() {
            // Replaces itself through the outer beatTimer field; beatIndex is not reset, so the
            // bar position carries across runs.
            cancel();
            beatTimer = new BeatTimer();
            beatTimer.start();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (beatIndex < 0) {
                // The immediate first tick is the accented beat already played by startBeat.
                beatIndex = 0;
                return;
            }
            // After startBeat the first tick sets 0, the next ticks give 1, 2 and 3 (unaccented),
            // then 4 wraps to 0 (accented), so the accent repeats every beatsPerBar ticks, in line
            // with the one startBeat played.
            beatIndex++;
            if (beatIndex == beatsPerBar) {
                beatIndex = 0;
            }
            if (beatIndex == 0) {
                soundManager.playSound("accented");
            } else {
                soundManager.playSound("unaccented");
            }
        }
    }

}
