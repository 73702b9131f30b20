/*
 * Summarises yesterday's activity inside a message box. show() works out yesterday's date as a
 * lookup key (yyyyMMdd) and a display text (yyyy.MM.dd), loads that day's DailyLog, and fills the
 * step, calorie, distance and active-time texts, a step medal and an hourly step line chart. The
 * fields dailyLog, ringStepColor and contentTextColor are shared with setupChart and
 * updateChartData, which read them on each rebuild. The color setters and skin hooks store new
 * colors and rebuild the chart, but show() reloads both colors from resources, so it must run
 * before setter values stick. Chart data appears only once show() has found a log with hour
 * entries.
 */
package mobi.ixvaren.app.pedometer.controls;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.beans.MedalObject;
import mobi.ixvaren.app.pedometer.sqlite.DailyLog;
import mobi.ixvaren.app.pedometer.sqlite.HourLog;
import mobi.ixvaren.app.pedometer.utils.DateUtils;
import mobi.ixvaren.app.pedometer.utils.FormatUtils;
import mobi.ixvaren.app.pedometer.utils.PedoUtils;

import solid.ren.skinlibrary.base.SkinBaseActivity;
import solid.ren.skinlibrary.base.SkinBaseFragment;

public class WbYesterdayMessageBox extends WbMessageBox {
    private WbMedal medalView;
    /**
     * Null until show() runs and also when yesterday has no log; updateChartData then leaves the
     * chart without data.
     */
    private DailyLog dailyLog;
    /**
     * Display form of yesterday's date, returned by getTitle.
     */
    private String dateText;
    /**
     * yyyyMMdd form of yesterday's date used to look up the DailyLog.
     */
    private String dateKey;
    /**
     * Color of the step line and the left axis labels.
     */
    private int ringStepColor;
    /**
     * Color of the legend text, the x-axis labels and line, and the summary values.
     */
    private int contentTextColor;

    public WbYesterdayMessageBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The content layout is set first because the medal view looked up below is part of it.
        setContentView(R.layout.yesterday_layout);
        showSubtitle(R.string.yesterday_medal_tip, R.string.yesterday_subtitle);
        setCheckboxVisible(View.GONE);
        medalView = findViewById(R.id.medalFrame);
        setTitle("昨日成就");
    }

    /**
     * Reconfigures the chart's axes, legend and formatters on every call, then reloads its data;
     * returns silently when the layout has no chart. Called from show() and from both color
     * setters, so those settings pick up the current colors.
     */
    private void setupChart() {
        LineChart chart = findViewById(R.id.chart);
        if (chart == null) {
            return;
        }

        Description description = new Description();
        description.setText("");
        chart.setDescription(description);
        // This is one more than the 24 hourly entries, so a value label can be drawn for every point.
        chart.setMaxVisibleValueCount(25);

        chart.setPinchZoom(false);

        chart.setDrawGridBackground(false);

        chart.setClickable(false);
        chart.setSelected(false);

        // if disabled, scaling can be done on x- and y-axis separately
        chart.setPinchZoom(false);
        chart.setDoubleTapToZoomEnabled(false);

        Legend l = chart.getLegend();
        l.setWordWrapEnabled(true);
        l.setTextColor(contentTextColor);
        l.setPosition(Legend.LegendPosition.ABOVE_CHART_CENTER);

        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setTextColor(contentTextColor);
        xAxis.setAvoidFirstLastClipping(true);
        xAxis.setAxisLineColor(contentTextColor);
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // The hour value is truncated to an int and zero-padded below 10, e.g. 7.0 becomes
                // "07:00" and 13.0 becomes "13:00".
                int iValue = (int) value;
                return iValue < 10 ? String.format("0%1$d:00", iValue) : String.format("%1$d:00", iValue);
            }
        });

        IAxisValueFormatter formatter = new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                return String.valueOf((int) value);
            }
        };

        YAxis leftAxis = chart.getAxisLeft();
        // Three labels are requested without forcing their count, so the library may place them at
        // rounder values.
        leftAxis.setLabelCount(3, false);
        leftAxis.setValueFormatter(formatter);
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        leftAxis.setDrawAxisLine(false);
        leftAxis.setTextColor(ringStepColor);
        leftAxis.setStartAtZero(true);
        leftAxis.setAxisLineColor(ringStepColor);

        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setEnabled(false);

        chart.getLegend().setEnabled(true);

        updateChartData();
    }

    /**
     * Builds 24 hourly step entries from the log's hour logs; returns without touching the chart
     * when there is no log or no hour logs.
     */
    private void updateChartData() {
        LineChart chart = findViewById(R.id.chart);
        if (chart == null) {
            return;
        }
        if (dailyLog == null) {
            return;
        }
        List<HourLog> hourLogs = dailyLog.hourLogs();
        if (hourLogs == null || hourLogs.size() == 0) {
            return;
        }

        // one entry per hour of the day, zero where no hour log exists
        ArrayList<Entry> yVals1 = new ArrayList<>();
        long steps = 0;
        // Each hour scans all hour logs and takes the first whose hour string parses to it, e.g.
        // logs "9" with 1200 and "10" with 800 give y=1200 at x=9, y=800 at x=10 and 0 elsewhere.
        for (int hour = 0; hour < 24; hour++) {
            // Reset for every hour so an hour without a log gets 0 rather than the previous hour's
            // count.
            steps = 0;
            for (HourLog hourLog : hourLogs) {
                if (Integer.parseInt(hourLog.hour) == hour) {
                    steps = hourLog.steps;
                    break;
                }
            }
            yVals1.add(new Entry(hour, steps));
        }

        LineDataSet set1 = new LineDataSet(yVals1, "步数");

        set1.setColor(ringStepColor);
        // Per-point value labels are drawn; the visible-value limit of 25 set in setupChart lets
        // all 24 show.
        set1.setDrawValues(true);

        set1.setAxisDependency(YAxis.AxisDependency.LEFT);

        set1.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        set1.setCubicIntensity(0.2f);
        set1.setDrawCircles(false);
        set1.setLineWidth(1.8f);
        set1.setCircleRadius(4f);
        set1.setFillColor(Color.WHITE);
        set1.setFillAlpha(100);

        LineData data = new LineData(set1);
        data.setValueTextSize(10f);

        // set data
        chart.setData(data);

        chart.invalidate();
    }

    /**
     * Skins the medal view through its own hook, then registers this box under three named color
     * attributes, each paired with its default color resource.
     */
    @Override
    public void applyActivitySkin(SkinBaseActivity skinActivity) {
        super.applyActivitySkin(skinActivity);
        medalView.applyActivitySkin(skinActivity);
        skinActivity.dynamicAddView(this, "wbYesterdayMessageBoxContentLabelColor", R.color.wbYesterdayMessageBoxContentLabelColor);
        skinActivity.dynamicAddView(this, "wbYesterdayMessageBoxContentTextColor", R.color.wbYesterdayMessageBoxContentTextColor);
        skinActivity.dynamicAddView(this, "wbYesterdayMessageBoxRingStepColor", R.color.wbYesterdayMessageBoxRingStepColor);
    }

    @Override
    public void applySkin(SkinBaseFragment skinAttrApplier) {
        super.applySkin(skinAttrApplier);
        medalView.applySkin(skinAttrApplier);
        skinAttrApplier.dynamicAddView(this, "wbYesterdayMessageBoxContentLabelColor", R.color.wbYesterdayMessageBoxContentLabelColor);
        skinAttrApplier.dynamicAddView(this, "wbYesterdayMessageBoxContentTextColor", R.color.wbYesterdayMessageBoxContentTextColor);
        skinAttrApplier.dynamicAddView(this, "wbYesterdayMessageBoxRingStepColor", R.color.wbYesterdayMessageBoxRingStepColor);
    }

    public DailyLog getDailyLog() {
        return dailyLog;
    }

    public String getMedalName() {
        return medalView.getMedalName();
    }

    /**
     * Returns yesterday's date text, not the box title; null before show() has run.
     */
    public String getTitle() {
        return dateText;
    }

    @Override
    public void show() {
        // The base show runs first; dates and both colors are recomputed on every call, replacing
        // colors set earlier through the setters.
        super.show();

        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyyMMdd");
        Date yesterday = DateUtils.yesterday();
        dateKey = sdf1.format(yesterday);
        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy.MM.dd");
        dateText = sdf2.format(yesterday);
        ringStepColor = getResources().getColor(R.color.wbYesterdayMessageBoxRingStepColor);
        contentTextColor = getResources().getColor(R.color.wbYesterdayMessageBoxContentTextColor);

        TextView tv = (TextView)findViewById(R.id.date);
        tv.setText(dateText);
        // A null result means yesterday has no stored log, which selects the zero branch below.
        dailyLog = DailyLog.whereDate(dateKey);
        // If yesterday has no log, the step figures and medal are shown as zero and the chart is
        // cleared.
        if (dailyLog == null) {
            tv = (TextView)findViewById(R.id.step);
            tv.setText(0 + "步");
            tv = (TextView)findViewById(R.id.calories);
            tv.setText(FormatUtils.formatCalorie(getContext(), 0));
            tv = (TextView)findViewById(R.id.distance);
            tv.setText(FormatUtils.formatDecimal(0) + getContext().getString(R.string.mDistanceUnit));
            tv = (TextView)findViewById(R.id.timing);
            tv.setText(FormatUtils.formatTimeHms(0));
            MedalObject emptyMedal = PedoUtils.getStepMedal(0);
            medalView.setMedal(emptyMedal.getMedal());
            medalView.setLabel(emptyMedal.getText());
            LineChart chart = findViewById(R.id.chart);
            if (chart != null) {
                chart.clear();
            }
        } else {
            tv = (TextView)findViewById(R.id.step);
            tv.setText(dailyLog.steps + "步");
            tv = (TextView)findViewById(R.id.calories);
            tv.setText(FormatUtils.formatCalorie(getContext(), dailyLog.calorie));
            // The unit label switches at 1000, e.g. distance 850 gets the meter unit and 1200 the
            // kilometer unit; the number itself is formatted as stored.
            String distanceUnit = getContext().getString(
                    dailyLog.distance < 1000 ? R.string.mDistanceUnit : R.string.kmDistanceUnit);
            tv = (TextView)findViewById(R.id.distance);
            tv.setText(FormatUtils.formatDecimal(dailyLog.distance) + distanceUnit);
            tv = (TextView)findViewById(R.id.timing);
            // The active time is divided by 1000 before formatting, e.g. 5400000 becomes 5400.
            tv.setText(FormatUtils.formatTimeHms(dailyLog.activedTime / 1000));

            // The medal and its label are both chosen from yesterday's step count.
            MedalObject medalObject = PedoUtils.getStepMedal(dailyLog.steps);
            medalView.setMedal(medalObject.getMedal());
            medalView.setLabel(medalObject.getText());
            setupChart();
        }
    }

    /**
     * Applies only to the five label views; the color is not stored, so nothing reapplies it
     * later.
     */
    public void setContentLabelTextColor(int contentLabelTextColor) {
        TextView tv;
        tv = (TextView)findViewById(R.id.step_label);
        tv.setTextColor(contentLabelTextColor);
        tv = (TextView)findViewById(R.id.calories_label);
        tv.setTextColor(contentLabelTextColor);
        tv = (TextView)findViewById(R.id.distance_label);
        tv.setTextColor(contentLabelTextColor);
        tv = (TextView)findViewById(R.id.timing_label);
        tv.setTextColor(contentLabelTextColor);
        tv = (TextView)findViewById(R.id.summary_label);
        tv.setTextColor(contentLabelTextColor);
    }

    @Override
    public void setContentTextColor(int contentTextColor) {
        super.setContentTextColor(contentTextColor);
        TextView tv;
        this.contentTextColor = contentTextColor;
        tv = (TextView)findViewById(R.id.step);
        tv.setTextColor(contentTextColor);
        tv = (TextView)findViewById(R.id.calories);
        tv.setTextColor(contentTextColor);
        tv = (TextView)findViewById(R.id.distance);
        tv.setTextColor(contentTextColor);
        tv = (TextView)findViewById(R.id.timing);
        tv.setTextColor(contentTextColor);
        setupChart();
    }

    /**
     * Only stores the color and rebuilds the chart; the next show() replaces it with the resource
     * color.
     */
    public void setRingStepColor(int ringStepColor) {
        this.ringStepColor = ringStepColor;
        setupChart();
    }
}
