/*
 * An auto-lap controller with no extras: start2() and stop() only start and stop lap counting in
 * LapControllerBase.
 */
package mobi.ixvaren.app.pedometer.ui.controllers.exercise;

import android.app.Activity;
import android.view.View;

import mobi.ixvaren.app.pedometer.audio.SpeechManager;
import mobi.ixvaren.app.pedometer.map.TrackMapPresenter;

public class LapController extends LapControllerBase {
    public LapController(Activity activity, SpeechManager speech, TrackMapPresenter stepCounter, View rootView) {
        super(activity, speech, stepCounter, rootView);

    }

    @Override
    public void start2() {
        super.start2();
    }

    @Override
    public void stop() {
        super.stop();
    }
}
