/*
 * Adds a metronome and a once-a-minute cadence check to auto-lap counting. A tap on the second
 * tile opens a dialog: its checkbox turns beats off or on and its slider sets the beats per
 * minute. refreshDisplay() turns running2 into a started or stopped BeatTimer, which plays an
 * accent on the first of every four beats and recreates itself each minute. onSteps() feeds the
 * cumulative step count into a MinuteTimer that runs from construction; each minute its step delta
 * is compared with bpm and spoken. start2() takes audio focus and starts the beats; stop() ends
 * both timers.
 */
package mobi.ixvaren.app.pedometer.ui.controllers.exercise;

import android.app.Activity;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import mobi.ixvaren.app.pedometer.PedoApp;
import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.audio.AudioFocusHelper;
import mobi.ixvaren.app.pedometer.audio.SpeechManager;
import mobi.ixvaren.app.pedometer.beans.DialogVariable;
import mobi.ixvaren.app.pedometer.controls.WbCheckbox;
import mobi.ixvaren.app.pedometer.controls.WbSeekBar;
import mobi.ixvaren.app.pedometer.core.StepsListener;
import mobi.ixvaren.app.pedometer.map.TrackMapPresenter;
import mobi.ixvaren.app.pedometer.ui.listeners.ScaleClickListener;
import mobi.ixvaren.app.pedometer.utils.PedoUtils;
import mobi.ixvaren.app.pedometer.utils.AppUtils;

public class MetronomeController extends LapControllerBase implements StepsListener {
    private MinuteTimer paceCounter;
    private View rootView2;
    private boolean running2 = false;
    /**
     * Length of one BeatTimer run; each run ends by starting the next.
     */
    private int minuteMs = 60 * 1000;
    private int bpm = 120;
    private int beatsPerBar = 4;
    /**
     * Position within the bar, where 0 is the accented beat; -1 means the next tick only resets it
     * to 0.
     */
    private int beatIndex;
    private CountDownTimer beatTimer;
    private TextView bpmValue;
    private View tapButton;

    private TextView bpmTitle;

    public MetronomeController(Activity activity, SpeechManager speech, TrackMapPresenter stepCounter, View rootView, View rootView2) {
        super(activity, speech, stepCounter, rootView);
        this.rootView2 = rootView2;
        tapButton = rootView2.findViewById(R.id.button_hit);
        bpmTitle = (TextView) rootView2.findViewById(R.id.button_hit_title);
        bpmTitle.setTypeface(PedoUtils.getIconTypeface());
        bpmValue = (TextView) rootView2.findViewById(R.id.textview_bpm_value);
        bpmValue.setText("" + bpm);
        this.rootView2.setVisibility(View.VISIBLE);

        tapButton.setOnClickListener(new ScaleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //设置节拍器
                DialogVariable dialogVariable = new DialogVariable();
                dialogVariable.title = R.string.text_set_metronome;
                dialogVariable.cancelBtnVisible = View.GONE;
                android.app.AlertDialog dialog = AppUtils.buildDialogWithLayout((Activity) rootView2.getContext(), R.layout.dialog_set_metronome, null, null, dialogVariable);
                WbCheckbox turnOff = (WbCheckbox) dialog.findViewById(R.id.set_metronome_off);
                turnOff.setTextColor(solid.ren.skinlibrary.loader.SkinManager.getInstance().getColor(R.color.font_color_light));
                // Checked means off, so the box starts checked when beats are not running;
                // toggling it flips running2 and starts or stops the beat through
                // refreshDisplay().
                turnOff.setChecked(!running2);
                turnOff.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        running2 = !isChecked;
                        refreshDisplay();

                    }
                });

                WbSeekBar seekBar = (WbSeekBar) dialog.findViewById(R.id.set_metronome_interval);
                seekBar.setValue(bpm, true);
                seekBar.setOnValueChangedListener(new WbSeekBar.OnValueChangedListener() {
                    @Override
                    public void onValueChanged(int newValue) {
                        // The tick interval is fixed when a BeatTimer is built, so a new bpm takes
                        // effect only through a new timer; while running, refreshDisplay() already
                        // builds one.
                        bpm = newValue;
                        refreshDisplay();
                        if (beatTimer != null && running2) {//仅运行时调整定时器。
                            beatTimer.cancel();
                            beatTimer = new BeatTimer();
                            beatTimer.start();
                        }


                    }
                });

            }
        }));


        // Each minute it reports the sum of step increments since the previous minute, which is
        // steps per minute, compared here with the target bpm; a negative delta counts as 0.
        paceCounter = new MinuteTimer(bpm) {
            @Override
            public void onMinute(int stepRate) {
                if (stepRate < 0) {
                    stepRate = 0;
                }
                boolean fast = stepRate >= bpm;
                speakHeartRate(stepRate, fast);
            }
        };
        refreshDisplay();
    }

    class BeatTimer extends CountDownTimer {

        public BeatTimer() {
            // Ticks every 60000 / bpm ms, e.g. 500 ms at 120 bpm, for one minute.
            super(minuteMs, 60000 / bpm);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (beatIndex < 0) {
                beatIndex = 0;
                return;
            }
            // Counts 1, 2 and 3 as unaccented beats and wraps 4 back to 0 for the accent, so with
            // beatsPerBar at 4 every fourth beat is accented.
            beatIndex++;
            if (beatIndex == beatsPerBar) {
                beatIndex = 0;
            }
            if (beatIndex == 0) {
                speech.getSoundManager().playSound("accented");
            } else {
                speech.getSoundManager().playSound("unaccented");
            }
        }

        @Override
        public void onFinish() {
            // beatIndex is not reset here, so the position in the bar carries into the next timer.
            cancel();
            beatTimer = new BeatTimer();
            beatTimer.start();

        }
    }

    /**
     * In the constructor running2 is false and no timer exists yet, so this call only sets the
     * text to "关".
     */
    private void refreshDisplay() {
        if (running2) {
            bpmValue.setText("" + bpm);
            startBeat();
        } else {
            bpmValue.setText("关");
            stopBeat();
        }
    }

    /**
     * stepRate is the number of steps in the last minute. At or above target it announces that
     * cadence; below it, e.g. 110 steps against 120 bpm, it speaks the target 120 and asks the
     * user to speed up. It stays silent while speech is off.
     */
    private void speakHeartRate(int stepRate, boolean fast) {
        if (!speech.isEnabled()) return;
        if (fast) {
            speech.speak("当前步频", stepRate, "步");
        } else {
            speech.speak("低于目标步频", bpm, "步", "请加快步伐");
        }
    }

    /**
     * Audio focus is given up only when a timer has been created.
     */
    private void stopBeat() {
        if (beatTimer != null) {
            beatTimer.cancel();
            PedoApp.getInstance().getAudioFocusHelper().abandonFocus();
        }
    }

    private void startBeat() {
        // The first accent sounds at once; the timer's immediate first tick only moves beatIndex to 0.
        speech.getSoundManager().playSound("accented");
        beatIndex = -1;
        if (beatTimer != null) {
            beatTimer.cancel();
        }
        beatTimer = new BeatTimer();
        beatTimer.start();
    }

    @Override
    public void onSteps(int pace) {
        paceCounter.setValue(pace);
    }

    @Override
    public void start2() {
        super.start2();
        running2 = true;
        // Losing audio focus mutes the sound manager and regaining it unmutes it, so the beats go
        // silent without stopping the timer.
        PedoApp.getInstance().getAudioFocusHelper().requestFocus(new AudioFocusHelper.FocusCallback() {
            @Override
            public void onFocusLost() {
                speech.getSoundManager().setEnabled(false);
            }

            @Override
            public void onFocusGained() {
                speech.getSoundManager().setEnabled(true);
            }
        });
        startBeat();
        refreshDisplay();

    }


    @Override
    public void stop() {
        // Stops lap counting, the beats and the cadence timer; a later start2() does not restart
        // paceCounter.
        super.stop();
        running2 = false;
        stopBeat();
        paceCounter.cancelTimer();
    }
}
