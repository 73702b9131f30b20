/*
 * Drives the stats panel that slides open under a workout's top panel and charts one metric at a
 * time, chosen from a radio group whose item list depends on whether altitude and a heart-rate
 * data file are available. Mode indices 0–3 draw per-kilometre bars from the track log's kilometre
 * records, and any higher index draws a line chart of either altitude from the reloaded GPS list
 * or heart rate read from a file. Callers hand over data through setTrackLog and setDataFileName;
 * each mode change, data change or panel expansion rebuilds both charts. The formatters read the
 * current mode and the shared record fields at draw time.
 */
package mobi.ixvaren.app.pedometer.ui.controllers;

import android.support.v4.util.ArrayMap;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.beans.KiloRecord;
import mobi.ixvaren.app.pedometer.beans.LatLngRecord;
import mobi.ixvaren.app.pedometer.beans.TrackData;
import mobi.ixvaren.app.pedometer.controls.ChartMarkerView;
import mobi.ixvaren.app.pedometer.controls.WbRadioGroup;
import mobi.ixvaren.app.pedometer.sqlite.TrackLog;
import mobi.ixvaren.app.pedometer.ui.animation.ScaleClickListener;
import mobi.ixvaren.app.pedometer.utils.FormatUtils;
import mobi.ixvaren.app.pedometer.utils.PedoHelper;
import mobi.ixvaren.app.pedometer.utils.PedometerUtils;
import mobi.ixvaren.app.pedometer.utils.heart.HeartDataFile;
import mobi.ixvaren.app.pedometer.utils.heart.HeartRecord;

import solid.ren.skinlibrary.base.SkinBaseActivity;

public class StatsPanelController {

    private SkinBaseActivity activity;
    private BarChart kiloChart;
    private LineChart lineChart;
    private WbRadioGroup modeGroup;
    private TextView climbText;
    private int bgColor;
    /**
     * Per-kilometre records keyed by kilometre number; the bar loop only looks up keys from 1
     * upward, so a key of 0 is never drawn.
     */
    private Map<Integer, KiloRecord> kiloRecords = new ArrayMap<>();
    /**
     * Mirrors the panel's open state; the drop-area click flips it before calling
     * setPanelExpanded.
     */
    private boolean panelExpanded = false;
    /**
     * Becomes true once both charts are configured, so setTrackLog only redraws when the charts
     * exist.
     */
    private boolean chartsReady = false;
    private TrackLog trackLog;
    private GestureDetector gestureDetector;
    private boolean showAltitude = false;


    private int stepColor;
    private int runColor;
    private String dataFileName;
    /**
     * Filled by refreshLineChart in heart-rate mode and read later by the line chart's x-axis
     * formatter to turn an entry index into a distance.
     */
    private List<HeartRecord> heartRateRecords;


    public StatsPanelController(SkinBaseActivity activity, boolean showAltitude) {
        this.activity = activity;
        // The three colours are resolved once here and reused for every axis, bar, line and fill
        // styled below.
        bgColor = solid.ren.skinlibrary.b.b_2.f().a(R.color.ring_bgcolor);
        stepColor = solid.ren.skinlibrary.b.b_2.f().a(R.color.ring_step_color);
        runColor = solid.ren.skinlibrary.b.b_2.f().a(R.color.ring_run_color);
        // The radio group must be found before setShowAltitude, which writes its item list.
        modeGroup = (WbRadioGroup) this.activity.findViewById(R.id.wbRadioGroupKilo);
        climbText = (TextView) activity.findViewById(R.id.pagaoTv);
        setShowAltitude(showAltitude);
        kiloChart = (BarChart) this.activity.findViewById(R.id.kiloChart);
        lineChart = (LineChart) this.activity.findViewById(R.id.lineChart);

        View dropWrapperView = this.activity.findViewById(R.id.dropperArea);
        PedometerUtils.setIconTextRes(dropWrapperView, R.id.calendarViewDroper, panelExpanded ? R.string.iconfont_action_dropdown : R.string.iconfont_action_dropup);
        dropWrapperView.setOnClickListener(new ScaleClickListener((new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                panelExpanded = !panelExpanded;
                setPanelExpanded(panelExpanded);
            }
        })));

        modeGroup.setOnRadioChangeListener(new WbRadioGroup.OnRadioChangeListener() {
            @Override
            public void onRadioChanged(int newValue) {
                onModeChanged(newValue);
            }
        });
        // Both charts are configured before setValue(0), so any mode callback that fires finds the
        // charts styled and ready.
        modeGroup.applySkin(this.activity);
        setupKiloChart();
        setupLineChart();
        chartsReady = true;
        modeGroup.setValue(0);
        setupSwipeGesture();
    }

    /**
     * Rebuilds the radio items, because turning altitude on inserts an extra item at index 4 and
     * moves heart rate to index 5.
     */
    public void setShowAltitude(boolean show) {
        this.showAltitude = show;
        modeGroup.setItems(buildModeItems());
    }

    /**
     * A non-null name adds the heart-rate item; the file itself is only read when the line chart
     * refreshes.
     */
    public void setDataFileName(String dataFileName) {
        this.dataFileName = dataFileName;
        String items = buildModeItems();
        modeGroup.setItems(items);
    }

    /**
     * Items are pipe-separated and always start with steps, pace, cadence and fat burn at indices
     * 0–3, which getRecordValue and formatValue rely on; altitude then heart rate follow when
     * enabled, e.g. altitude off with a file gives heart rate at index 4.
     */
    private String buildModeItems() {
        if (showAltitude) {
            if (this.dataFileName != null) {
                return "步数|配速|步频|燃脂|海拔|心率";
            } else {
                return "步数|配速|步频|燃脂|海拔";
            }
        } else {
            if (this.dataFileName != null) {
                return "步数|配速|步频|燃脂|心率";
            } else {
                return "步数|配速|步频|燃脂";
            }
        }
    }

    /**
     * Shows or hides the chart area and updates the drop icon; charts are only refreshed when
     * opening, so a collapsed panel skips the rebuild work.
     */
    public void setPanelExpanded(boolean panelExpanded) {
        View dropWrapperView = activity.findViewById(R.id.dropperArea);
        PedometerUtils.setIconTextRes(dropWrapperView, R.id.calendarViewDroper, panelExpanded ? R.string.iconfont_action_dropdown : R.string.iconfont_action_dropup);
        activity.findViewById(R.id.kiloChartArea).setVisibility(panelExpanded ? View.VISIBLE : View.GONE);
        if (panelExpanded) {
            refreshKiloChart();
            refreshLineChart();
        }
        this.panelExpanded = panelExpanded;
    }

    /**
     * Switches between the bar chart (indices below 4) and the line chart; INVISIBLE keeps the
     * hidden chart's layout space so swapping does not shift the panel.
     */
    private void onModeChanged(int newValue) {
        if (newValue < 4) {
            kiloChart.setVisibility(View.VISIBLE);
            lineChart.setVisibility(View.INVISIBLE);
            climbText.setVisibility(View.GONE);
            kiloChart.getDescription().setText("每公里统计:" + modeGroup.getSelectedItem());
        } else {
            kiloChart.setVisibility(View.INVISIBLE);
            lineChart.setVisibility(View.VISIBLE);
            // Index 4 means altitude only when altitude is shown; otherwise every index from 4 up
            // is heart rate.
            boolean isAlititude = newValue == 4 && showAltitude;
            climbText.setVisibility(isAlititude ? View.VISIBLE : View.GONE);
            if (trackLog != null && isAlititude) {
                //显示爬高
                TrackData trackData = trackLog.getTrackData();
                // The climb total comes from the current track log's track data and is only shown
                // in altitude mode.
                climbText.setText("累计爬高" + trackData.getTotalPagao() + "米");
            }

            lineChart.getDescription().setText(isAlititude ? "运动里程-海拔高度" : "运动里程-心率");
        }
        refreshKiloChart();
        refreshLineChart();
    }

    /**
     * Expects a non-null log, since its kilometre map is read right away; the current mode is
     * replayed so both charts pick up the new data.
     */
    public void setTrackLog(TrackLog value) {
        trackLog = value;
        kiloRecords = trackLog.getKiloRecordMap();
        if (chartsReady) onModeChanged(modeGroup.getValue());
    }

    /**
     * One-time styling of the bar chart: no zoom or grid background, values drawn above bars, a
     * left axis starting at zero with two labels, and no right axis or legend.
     */
    private void setupKiloChart() {
        if (kiloChart == null) return;
        kiloChart.setDrawBarShadow(false);
        kiloChart.setDrawValueAboveBar(true);
        Description desc = new Description();
        desc.setText("每公里统计");
        desc.setTextSize(10);
        desc.setTextColor(bgColor);
        kiloChart.setDescription(desc);

        kiloChart.setPinchZoom(false);
        kiloChart.setDrawGridBackground(false);
        kiloChart.setNoDataText("");
        kiloChart.setClickable(false);
        kiloChart.setSelected(false);
        kiloChart.setPinchZoom(false);
        kiloChart.setDoubleTapToZoomEnabled(false);
        // Tapping the chart rebuilds it from the current records and mode.
        kiloChart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshKiloChart();
            }
        });

        XAxis xAxis = kiloChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setTextColor(bgColor);
        xAxis.setAvoidFirstLastClipping(true);
        xAxis.setAxisLineColor(bgColor);

        YAxis yAxis = kiloChart.getAxisLeft();
        yAxis.setLabelCount(2, false);
        yAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        yAxis.setDrawAxisLine(false);
        yAxis.setTextColor(stepColor);
        yAxis.setStartAtZero(true);
        yAxis.setGridColor(stepColor);
        yAxis.setXOffset(10f);

        YAxis rightAxis = kiloChart.getAxisRight();
        rightAxis.setEnabled(false);
        kiloChart.getLegend().setEnabled(false);

    }

    /**
     * Rebuilds the bar chart for the current mode; the formatters are reinstalled on every refresh
     * and read kiloRecords and the mode when labels are drawn.
     */
    private void refreshKiloChart() {


        kiloChart.getAxisLeft().setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // Axis values are rounded up before formatting, so a tick at 0.4 is labelled as 1
                // in the current unit.
                int intValue = (int) Math.ceil(value);
                return formatCountLabel(intValue);
            }
        });

        kiloChart.getXAxis().setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {

                int kilo = (int) value;
                // Only kilometres that have a record get a label; the last one gets a "<" prefix,
                // e.g. keys {1,2,3} give "1km", "2km", "<3km".
                if (kiloRecords.keySet().contains(kilo)) {
                    return (isAfterLastKilo(kilo) ? "<" : "")
                            + kilo + "km";
                } else {
                    return "";
                }
            }
        });

        // At least seven bars are always drawn so a short workout keeps a steady bar width; e.g. 3
        // records give bars 1–7 with 4–7 at zero, while 9 records give bars 1–9.
        int lableCount = kiloRecords.size();
        if (lableCount < 7)
            lableCount = 7;
        ArrayList<BarEntry> values = new ArrayList<>();
        for (int i = 1; i < lableCount + 1; i++) {
            float value = 0;
            // A missing kilometre key yields a zero-height bar rather than a gap in the x
            // positions.
            KiloRecord kiloRecord = kiloRecords.get(i);
            if (kiloRecord != null) {
                value = getRecordValue(kiloRecord);
            }
            BarEntry entity = new BarEntry(i, new float[]{value});
            values.add(entity);
        }


        List<IBarDataSet> dataSets = new ArrayList<>();
        BarDataSet ds = new BarDataSet(values, "");
        ds.setColors(new int[]{stepColor, runColor});
        ds.setAxisDependency(YAxis.AxisDependency.LEFT);
        ds.setDrawValues(true);
        dataSets.add(ds);
        BarData data = new BarData(dataSets);
        data.setValueTextSize(8f);
        data.setValueTextColor(activity.getResources().getColor(R.color.content_color));
        data.setBarWidth(0.382f);
        data.setValueFormatter(new IValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                int intValue = (int) value;
                // Bars whose value truncates to zero show no text, so empty kilometres and values
                // under 1 stay unlabeled.
                if (intValue == 0) return "";
                return formatValue(value);
            }
        });
        kiloChart.setData(data);
        kiloChart.notifyDataSetChanged();
        kiloChart.invalidate();
    }


    /**
     * One-time styling of the line chart with a marker view, smooth-curve friendly axes and a left
     * axis that does not start at zero so altitude or heart-rate ranges fill the height.
     */
    private void setupLineChart() {
        if (lineChart == null) return;
        Description desc = new Description();
        desc.setText("运动距离");
        desc.setTextSize(10);
        desc.setTextColor(bgColor);
        lineChart.setDescription(desc);

        lineChart.setPinchZoom(false);

        lineChart.setDrawGridBackground(false);

        lineChart.setNoDataText("");
        lineChart.setClickable(false);
        lineChart.setSelected(false);

        lineChart.setPinchZoom(false);
        lineChart.setDoubleTapToZoomEnabled(false);
        lineChart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshLineChart();
            }
        });

        ChartMarkerView ml = new ChartMarkerView(activity, R.layout.custom_marker_view);
        ml.setChartView(lineChart);

        lineChart.setMarker(ml);

        XAxis xAxis = lineChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setTextColor(bgColor);
        xAxis.setAvoidFirstLastClipping(true);
        xAxis.setAxisLineColor(bgColor);
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // Any failure while mapping an index, such as a missing list, yields an empty
                // label instead of breaking drawing.
                try {
                    int intValue = (int) value;
                    // Entry x values are indices into the GPS list, so the label is the distance
                    // stored on that GPS record.
                    if (intValue < trackLog.gpsList.size() && showAltitude && modeGroup.getValue() == 4) {
                        LatLngRecord record = trackLog.gpsList.get(intValue);
                        if (record != null) {
                            int dt1 = (int) record.getDt();

                            // Distances under 1000 read in metres, otherwise in kilometres with
                            // two decimals, e.g. 850 gives "850米" and 1250 gives "1.25公里".
                            String lable = dt1 < 1000 ? dt1 + "米" :
                                    String.format("%.2f公里", record.getDt() / 1000.0);
                            //显示海拔
                            return lable;
                        } else {
                            return "";
                        }
                    } else if (dataFileName != null) {
                        // Heart-rate entries use indices into heartRateRecords, so the label is
                        // that record's distance with the same metre/kilometre rule.
                        if (intValue < heartRateRecords.size()) {

                            HeartRecord heartRecord = heartRateRecords.get(intValue);
                            if (heartRecord != null) {
                                int dt = heartRecord.dt;
                                String lable = dt < 1000 ? dt + "米" :
                                        String.format("%.2f公里", dt * 1f / 1000);
                                //显示心率
                                return lable;
                            } else {
                                return "";
                            }
                        }
                        return "";
                    } else {
                        return "";
                    }
                } catch (Exception ex) {
                    return "";
                }
            }
        });

        YAxis yAxis = lineChart.getAxisLeft();
        yAxis.setLabelCount(4, false);
        yAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        yAxis.setDrawAxisLine(false);
        yAxis.setTextColor(stepColor);
        yAxis.setStartAtZero(false);
        yAxis.setGridColor(stepColor);
        yAxis.setXOffset(10f);

        YAxis rightAxis = lineChart.getAxisRight();
        rightAxis.setEnabled(false);
        lineChart.getLegend().setEnabled(false);


        yAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {

                // The unit suffix follows the mode: metres in altitude mode, the heart-rate suffix
                // otherwise.
                if (showAltitude && modeGroup.getValue() == 4) {
                    return ((int) value) + "米";
                } else
                    return ((int) value) + "bmp";
            }
        });

        // At construction no track log is set yet, so this call returns early and leaves the chart
        // empty.
        refreshLineChart();
    }

    /**
     * Rebuilds the line chart from scratch; it does nothing until a track log is set, and a
     * bar-chart mode without a data file ends up with the single placeholder point.
     */
    private void refreshLineChart() {

        if (this.lineChart == null) {
            return;
        }

        if (trackLog == null) {
            return;
        }

        lineChart.clear();
        ArrayList<Entry> values = new ArrayList<>();

        String lable = "";
        if (showAltitude && modeGroup.getValue() == 4) {//海拔
            // Altitude mode reloads the track log by id before each draw, replacing the field so
            // the GPS list used here and by the x-axis formatter is the stored one.
            trackLog = TrackLog.load(TrackLog.class, trackLog.getId());

            List<LatLngRecord> locations = trackLog.gpsList;
            if (locations == null || locations.size() == 0) return;
            int count = locations.size();
            for (int index = 0; index < count; index++) {
                double value = locations.get(index).getAl();
                // Points with zero or negative altitude are skipped but the others keep their
                // original index, so the x-axis formatter still finds the matching GPS record.
                if (value > 0)
                    values.add(new Entry(index, (float) value));
            }
            lable = "海拔高度";
        } else if (this.dataFileName != null) {// 心率
            // The heart file is resolved under the heart directory and reread on every refresh;
            // beats of zero or less are dropped while keeping their index as x.
            String pedheartFileName = PedoHelper.getHeartDir() + File.separator + this.dataFileName;
            try {
                HeartDataFile heartDataFile = new HeartDataFile(pedheartFileName);
                heartRateRecords = heartDataFile.readRecords();
                for (int i = 0; i < heartRateRecords.size(); i++) {
                    int beat = heartRateRecords.get(i).beat;
                    if (beat > 0) {
                        values.add(new Entry(i, beat));
                    }
                }
                lable = "心率";
            } catch (IOException e) {
                // On a read error the user is told and the chart stays cleared from above.
                PedometerUtils.showToast(activity, "读取数据文件错误", Toast.LENGTH_LONG);
                return;
            }
        }
        // A lone point at (0,0) keeps the data set non-empty when no usable values were found.
        if (values.size() == 0)
            values.add(new Entry(0, 0));
        LineDataSet lineDataSet = new LineDataSet(values, lable);
        lineDataSet.setColor(stepColor);
        lineDataSet.setDrawValues(true);
        lineDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        lineDataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        lineDataSet.setCubicIntensity(0.2f);
        lineDataSet.setDrawCircles(false);
        lineDataSet.setLineWidth(1.8f);
        lineDataSet.setCircleRadius(4f);
        lineDataSet.setFillColor(bgColor);
        lineDataSet.setFillAlpha(100);
        lineDataSet.setValueTextColor(bgColor);
        // This later call wins over the earlier setDrawValues(true), so point values are hidden
        // and only the filled curve is drawn.
        lineDataSet.setDrawValues(false);//不显示值
        lineDataSet.setDrawFilled(true);//显示填充区域
        //data
        LineData data = new LineData(lineDataSet);
        data.setValueTextSize(10f);
        lineChart.setData(data);
        lineChart.invalidate();
    }

    /**
     * Formats bar-chart y-axis labels for the current mode; pace and cadence axes get no labels,
     * and any exception falls back to the empty label.
     */
    private String formatCountLabel(int count) {
        String label = "";
        try {
            switch (modeGroup.getValue()) {
                case 0://步数
                    if (count == 0) return "";
                    // Counts above 10000 are shown in units of ten thousand steps with integer
                    // division, e.g. 25000 gives "2万步", while exactly 10000 stays "10000步".
                    return count > 10000 ? (count / 10000) + "万步" : count + "步";
                case 1://配速
                    return "";
                case 2://步频
                    return "";
                case 3://热量
                    if (count == 0) return "";
                    label = count + "卡";
                    // Calories from 1000 up switch to the larger unit string with integer
                    // division, e.g. 2500 gives "2" plus that unit.
                    return count < 1000 ? label :
                            (count / 1000) + activity.getResources().getString(R.string.calorie_kunit);
                case 4://海拔
                    return "米";
                default:
                    return count == 0 ? "" : String.valueOf(count);
            }
        } catch (Exception ex) {

        }
        return label;
    }

    /**
     * Formats the text above each bar for the current mode; an index with no case returns an empty
     * string.
     */
    private String formatValue(float value) {
        String result = "";
        switch (modeGroup.getValue()) {
            case 0://步数
                result = ((int) value) + "步";
                break;
            case 1://配速
                result = FormatUtils.formatMinutesSeconds(value);
                break;
            case 2://步频
                result = ((int) value) + "步/分钟";
                break;
            case 3://热量
                result = FormatUtils.formatCalories(activity, value);
                break;
            case 4://海拔
                result = ((int) value) + "米";
                break;
        }
        return result;
    }

    /**
     * Derives one kilometre's bar height for the current mode; indices 4 and up return 0 because
     * the bar chart is hidden then.
     */
    private float getRecordValue(KiloRecord kiloRecord) {
        int mode = modeGroup.getValue();
        float result = 0;
        switch (mode) {
            case 0://步数
                result = kiloRecord.getSteps();
                break;
            case 1://配速
                if (kiloRecord.getDistance() > 0) {
                    // Pace is active minutes scaled to 1000 distance units, treating active time
                    // as milliseconds; e.g. distance 1000 and 360000 ms give 1 × 6 = 6.
                    result = (float) (1000.0 / kiloRecord.getDistance()) * (kiloRecord.getActivedTime() * 1f / (1000 * 60));
                }
                break;
            case 2://步频
                if (kiloRecord.getActivedTime() > 0)
                    result = kiloRecord.getSteps() / (kiloRecord.getActivedTime() * 1f / (1000 * 60));
                break;
            case 3://热量
                result = kiloRecord.getCalorie();
                break;
        }
        return result;
    }


    /**
     * True when no record key is larger than the given kilometre, i.e. it is the last recorded
     * one; an empty map also returns true.
     */
    private boolean isAfterLastKilo(int kilo) {
        boolean isAfterLast = true;
        for (int key : kiloRecords.keySet()) {
            if (kilo < key) {
                isAfterLast = false;
                break;
            }
        }
        return isAfterLast;
    }


    /**
     * Vertical swipes on the top panel open or close the stats panel.
     */
    private void setupSwipeGesture() {
        View self = this.activity.findViewById(R.id.topPanel);
        self.setClickable(true);
        gestureDetector = new GestureDetector(activity, new BaseGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Finger movement upward, or none at all, counts as expanding and downward as
                // collapsing; this runs on every scroll event, so the panel follows the latest
                // drag direction.
                boolean isDropDown = e1.getRawY() - e2.getRawY() >= 0;
                setPanelExpanded(isDropDown);
                return super.onScroll(e1, e2, distanceX, distanceY);
            }
        });
        self.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent evt) {
                gestureDetector.onTouchEvent(evt);
                // Returning false lets the touch continue to the clickable panel's own handling
                // after the detector has seen it.
                return false;
            }
        });
    }


}
