/*
 * Turns WbMessageBox into a run summary. The constructor swaps in the run-medal content layout,
 * shows a subtitle, hides the checkbox and keeps a reference to the medal view. setTraceLog copies
 * one TrackLog's date and time span, steps, calories, distance and active time into the content
 * text views, then picks a medal by distance. The skin methods add the medal and two content
 * colour attributes to the base registration.
 */
package mobi.ixvaren.app.pedometer.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import java.util.Date;

import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.beans.MedalObject;
import mobi.ixvaren.app.pedometer.sqlite.TrackLog;
import mobi.ixvaren.app.pedometer.utils.FormatUtils;
import mobi.ixvaren.app.pedometer.utils.PedoUtils;

import solid.ren.skinlibrary.base.SkinBaseActivity;
import solid.ren.skinlibrary.base.SkinBaseFragment;

public class WbRunMessageBox extends WbMessageBox {
    private TrackLog trackLog;
    private WbMedal medal;

    public WbRunMessageBox(Context context, AttributeSet attrs) {
        super(context, attrs);

        setContentView(R.layout.message_box_content_run_medal);

        showSubtitle(R.string.dialog_pedometer_content_sub_title, R.string.json_zero);
        setCheckboxVisible(View.GONE);

        // Looked up after setContentView, since the medal view lives in the new content layout.
        medal = (WbMedal) findViewById(R.id.wbMeddal);
    }

    @Override
    public void applyActivitySkin(SkinBaseActivity activity){
        super.applyActivitySkin(activity);
        medal.applyActivitySkin(activity);
        activity.dynamicAddView(this, "wbRunMessageboxContentTextColor", R.color.colorWhite);
        activity.dynamicAddView(this, "wbRunMessageboxContentLabelColor", R.color.icon_normal);
    }

    @Override
    public void applySkin(SkinBaseFragment applier){
        // Fragment counterpart of applyActivitySkin, registering the same items in the same order.
        super.applySkin(applier);
        medal.applySkin(applier);
        applier.dynamicAddView(this, "wbRunMessageboxContentTextColor", R.color.colorWhite);
        applier.dynamicAddView(this, "wbRunMessageboxContentLabelColor", R.color.icon_normal);
    }

    public String getMedalName() {
        return medal.getMedalName();
    }

    public TrackLog getTrackLog() {
        return trackLog;
    }

    /**
     * Colours only the label views; the value views are coloured by setContentTextColor.
     */
    public void setContentLabelTextColor(int textColor) {
        ((TextView) findViewById(R.id.txtPedoItemDistanceLabel)).setTextColor(textColor);
        ((TextView) findViewById(R.id.txtPedoItemStepsLabel)).setTextColor(textColor);
        ((TextView) findViewById(R.id.txtPedoItemTimeLabel)).setTextColor(textColor);
        ((TextView) findViewById(R.id.txtPedoItemCaloriLabel)).setTextColor(textColor);
        ((TextView) findViewById(R.id.txtPedoItemRunDurationLabel)).setTextColor(textColor);
    }

    @Override
    public void setContentTextColor(int textColor) {
        // Base content colour first, then the four value views of this layout.
        super.setContentTextColor(textColor);
        ((TextView) findViewById(R.id.txtPedoItemSteps)).setTextColor(textColor);
        ((TextView) findViewById(R.id.txtPedoItemCaloriValue)).setTextColor(textColor);
        ((TextView) findViewById(R.id.txtPedoItemDistanceValue)).setTextColor(textColor);
        ((TextView) findViewById(R.id.txtPedoItemRunDurationValue)).setTextColor(textColor);
    }

    /**
     * Keeps the log for getTrackLog, then fills the views. A start or end time of 0 is shown as
     * '?', others as hour:minute, so the date line reads the log date, two spaces, then e.g.
     * 07:05-07:45.
     */
    public void setTraceLog(TrackLog trackLog) {
        this.trackLog = trackLog;

        String startTime = trackLog.startTime == 0 ? "?":  FormatUtils.formatDateWithPattern(new Date(trackLog.startTime), "HH:mm");
        String endTime = trackLog.endTime == 0 ? "?" : FormatUtils.formatDateWithPattern(new Date(trackLog.endTime), "HH:mm");

        String timeText = trackLog.dailyLog.logDate + "  " + startTime + "-" + endTime;
        ((TextView) findViewById(R.id.txtPedoItemDate)).setText(timeText);

        ((TextView) findViewById(R.id.txtPedoItemSteps)).setText(trackLog.steps + "步");

        ((TextView) findViewById(R.id.txtPedoItemCaloriValue)).setText(FormatUtils.formatCalorie(getContext(), trackLog.calorie));

        // The unit is chosen by whether distance is under 1000; the number shown is
        // trackLog.distance passed to formatDecimal unchanged.
        String unit = trackLog.distance < 1000 ? getContext().getString(R.string.text_meter) : getContext().getString(R.string.text_kilometre);
        ((TextView) findViewById(R.id.txtPedoItemDistanceValue)).setText(FormatUtils.formatDecimal(trackLog.distance)+unit);

        ((TextView) findViewById(R.id.txtPedoItemRunDurationValue)).setText(FormatUtils.formatTimeHms(trackLog.activedTime / 1000));

        // The local MedalObject shadows the field, so the medal view is reached through
        // this.medal.
        MedalObject medal = PedoUtils.getDistanceMedal(trackLog.distance);
        this.medal.setMedal(medal.getMedal());
        this.medal.setLabel(medal.getText());

        setTitle("获得跑步勋章");
    }
}
