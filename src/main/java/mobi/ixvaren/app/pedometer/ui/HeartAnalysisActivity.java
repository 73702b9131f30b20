/*
 * Shows a stored heart-rate recording as a scrollable line chart that holds a window of up to 200
 * records at a time. onCreate opens the RecordStore named by the "file" intent extra, sets up the
 * seek bar and chart, and draws the first window. The store's header supplies the record count,
 * the time span, and the min, max and average used for the axis bounds and limit lines. Dragging
 * the chart feeds scroll distances into loadScrolledRange, which slides the window record by
 * record, while a seek bar value change replaces the window outright. Both paths keep points and
 * windowStart in step, and the x-axis labels read timestamps back out of points by entry index.
 */
package mobi.ixvaren.app.pedometer.ui;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;
import android.widget.Toast;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.controls.EntryValueMarkerView;
import mobi.ixvaren.app.pedometer.controls.WbProgressBar;
import mobi.ixvaren.app.pedometer.controls.WbSeekBar;
import mobi.ixvaren.app.pedometer.ui.controllers.EmptyGestureListener;
import mobi.ixvaren.app.pedometer.ui.listeners.ScaleClickListener;
import mobi.ixvaren.app.pedometer.utils.DateUtils;
import mobi.ixvaren.app.pedometer.utils.PedoUtils;
import mobi.ixvaren.app.pedometer.utils.store.Record;
import mobi.ixvaren.app.pedometer.utils.store.RecordStore;
import solid.ren.skinlibrary.loader.SkinManager;

public class HeartAnalysisActivity extends BaseModeActivity {

    private LineChart chart;

    private GestureDetector gestureDetector;

    /**
     * Opened in onCreate before the chart is set up; setupChart and both window-moving paths read
     * from it.
     */
    private RecordStore dataStore;
    private WbSeekBar seekBar;

    private int accentColor;
    private int limitColor;
    private int lineColor;
    private int axisTextColor;
    private TextView hintView;
    /**
     * Records currently plotted; entry x values are indexes into this list, which the x-axis
     * formatter relies on. showEntries replaces the reference with whatever list it is given.
     */
    private List<Record> points = new ArrayList<>();

    /**
     * Converts a horizontal scroll distance in pixels into a whole number of records, then slides
     * the window by that many: records are dropped from one end and the same number fetched from
     * the store for the other. Pixels map to records by share of chart width, so with a 1000px
     * chart holding 200 points a distance of 12 gives 2.4; the window moves 2 and 0.4 is kept in
     * scrollRemainder.
     */
    private void loadScrolledRange(float value) {
        // Fractions of a record are carried to the next scroll event.
        float exact = value / chart.getWidth() * points.size() + scrollRemainder;
        // The cast truncates toward zero, so -0.6 records yields offset 0. That goes through the
        // right-hand branch with nothing to move, and the -0.6 stays in the remainder.
        int offset = (int) exact;
        scrollRemainder = exact - offset;
        // GestureDetector reports distanceX as previous x minus current x, so a negative offset
        // means a drag to the right and loads earlier records. The start is clamped at 0, which
        // shrinks count near the beginning: windowStart 1 with offset -3 gives newTime 0 and count
        // 1.
        if (offset < 0) {
            int newTime = Math.max(offset + windowStart, 0);
            int count = windowStart - newTime;
            List<Record> list = dataStore.getRange(newTime, count);
            // One trailing record is dropped per fetched record, so the window keeps its length
            // once the new ones are prepended.
            for (int i = 0; i < count; i++) {
                points.remove(points.size() - 1);
            }
            points.addAll(0, list);
            showEntries(points);
            windowStart = newTime;
        } else {
            //加载右边的
            int newTime = Math.min(windowStart + offset, totalCount - 1);
            int count = newTime - windowStart;
            List<Record> list = dataStore.getRange(windowStart + points.size(), count);
            // Leading records are removed to match the count appended at the tail.
            for (int i = 0; i < count; i++) {
                points.remove(0);
            }
            points.addAll(list);
            showEntries(points);
            windowStart = newTime;
        }
        // Keeps the seek bar thumb in line with the window after a drag.
        seekBar.setValue(windowStart, true);

    }

    /**
     * Builds a dashed 2px horizontal marker in limitColor with its label at the given position;
     * setupChart uses it for the max, min and average lines.
     */
    private LimitLine createLimitLine(float value, String text, LimitLine.LimitLabelPosition position) {
        LimitLine line = new LimitLine(value, text);
        line.enableDashedLine(10f, 10f, 0f);
        line.setLabelPosition(position);
        line.setTextSize(14f);
        line.setTextColor(limitColor);
        line.setLineColor(limitColor);
        line.setLineWidth(2f);
        return line;
    }

    /**
     * Builds the single data set that showEntries fills: a smoothed, filled curve on the left axis
     * with no point circles and no value labels.
     */
    private LineDataSet createDataSet() {
        LineDataSet dataSet = new LineDataSet(null, "实时心率曲线");
        dataSet.setColor(lineColor);
        dataSet.setDrawValues(true);
        dataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        dataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        dataSet.setCubicIntensity(0.2f);

        dataSet.setDrawCircles(false);
        dataSet.setLineWidth(1.8f);
        dataSet.setCircleRadius(4f);
        dataSet.setFillColor(accentColor);
        dataSet.setFillAlpha(100);
        dataSet.setValueTextColor(accentColor);
        dataSet.setDrawValues(false);
        dataSet.setDrawFilled(true);
        return dataSet;
    }

    /**
     * Routes every touch on the chart through a GestureDetector whose only reaction is to pass
     * scroll distances to loadScrolledRange.
     */
    private void setupGestures() {
        gestureDetector = new GestureDetector(this, new EmptyGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                loadScrolledRange(distanceX);
                return super.onScroll(e1, e2, distanceX, distanceY);
            }
        });
        chart.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                // Returning false lets the chart's own touch handling run as well.
                return false;
            }
        });
    }

    /**
     * Slides the drag hint 300px left over 1.5s. With a repeat count of 2 it plays three times,
     * and when it ends the hint is hidden.
     */
    private void playHintAnimation() {
        Animation animation = new TranslateAnimation(0, -300, 0, 0);
        animation.setDuration(1500);
        animation.setRepeatMode(TranslateAnimation.INFINITE);
        animation.setRepeatCount(2);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                hintView.clearAnimation();
                hintView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        hintView.startAnimation(animation);
    }

    /**
     * Applies the chart's styling and returns at once on a null chart. It reads the store's
     * header, so dataStore must already be open, and it installs the scroll gestures last.
     */
    private void setupChart(LineChart chart) {
        if (chart == null) {
            return;
        }

        Description description = new Description();
        description.setText("");
        description.setTextSize(10);
        description.setTextColor(accentColor);
        chart.setDescription(description);

        chart.setPinchZoom(false);
        chart.setDrawGridBackground(false);
        chart.setNoDataText("暂无心率数据");


        chart.setClickable(false);
        chart.setSelected(false);
        chart.setPinchZoom(false);
        chart.setDoubleTapToZoomEnabled(false);

        MarkerView mv = new EntryValueMarkerView(this, R.layout.view_marker_item);
        mv.setChartView(chart); // For bounds control
        chart.setMarker(mv); // Set the marker to the chart

        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setTextColor(axisTextColor);
        xAxis.setAvoidFirstLastClipping(true);
        xAxis.setAxisLineColor(accentColor);
        xAxis.setLabelCount(5);
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // Axis values are entry indexes into points. An index outside the list or an
                // unreadable timestamp falls into the catch and gives an empty label instead of
                // failing the draw.
                int index = (int) value;
                try {
                    return DateUtils.format(DateUtils.toDate(points.get(index).timestamp), "HH:mm:ss") + "'";
                } catch (Exception e) {
                    return "";
                }
            }
        });
        YAxis axisLeft = chart.getAxisLeft();
        axisLeft.setLabelCount(3, false);
        axisLeft.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        axisLeft.setDrawAxisLine(false);
        axisLeft.setTextColor(lineColor);

        // The left axis is pinned to the whole recording's min and max rather than the visible
        // window, so the scale stays fixed while scrolling.
        axisLeft.setAxisMaximum(dataStore.getHeader().getMaxValue());
        axisLeft.setAxisMinimum(dataStore.getHeader().getMinValue());
        axisLeft.setGridColor(lineColor);
        axisLeft.setXOffset(10);
        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setEnabled(false);
        Legend l = chart.getLegend();
        l.setEnabled(false);
        axisLeft.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                return (int) value + "bmp";
            }
        });
        // Three dashed lines mark the recording's highest, lowest and average values; the average
        // label is cast to int.
        RecordStore.Header header = dataStore.getHeader();
        chart.getAxisLeft().addLimitLine(createLimitLine(header.getMaxValue(), "最高:" + header.getMaxValue(), LimitLine.LimitLabelPosition.LEFT_BOTTOM));
        chart.getAxisLeft().addLimitLine(createLimitLine(header.getMinValue(), "最低:" + header.getMinValue(), LimitLine.LimitLabelPosition.RIGHT_TOP));
        chart.getAxisLeft().addLimitLine(createLimitLine(header.getAverage(), "平均:" + (int) header.getAverage(), LimitLine.LimitLabelPosition.RIGHT_BOTTOM));

        setupGestures();
    }


    /**
     * Redraws the chart from records, which also become points, using each record's list index as
     * its x value. After clear() the data is fetched again, and a fresh data set is built if the
     * chart has none.
     */
    private void showEntries(List<Record> records) {
        chart.clear();
        points = records;
        LineData data = chart.getData();
        if (data == null) {
            LineDataSet dataSet = createDataSet();
            data = new LineData(dataSet);
            chart.setData(data);
        }
        for (int i = 0; i < records.size(); i++) {
            Entry entry = new Entry(i, records.get(i).value);
            data.addEntry(entry, 0);
        }
        // An empty range still gets a single (0, 0) entry, so the data set is never left without
        // entries.
        if (records.size() == 0) {
            data.addEntry(new Entry(0, 0), 0);
        }

        // notifyDataSetChanged recomputes the chart's ranges from the new entries before
        // invalidate schedules the redraw.
        chart.notifyDataSetChanged();
        chart.invalidate();
    }

    /**
     * Opens the store first and leaves the screen if the file cannot be read, because both the
     * seek bar setup and setupChart read its header.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_heart_analysis);
        String fileName = getIntent().getStringExtra("file");
        try {
            dataStore = new RecordStore(fileName);
        } catch (IOException e) {
            PedoUtils.showToast(this, "读取数据文件错误", Toast.LENGTH_LONG);
            finish();
            return;
        }
        TextView btnBack = (TextView) findViewById(R.id.icon_back);
        btnBack.setTypeface(PedoUtils.getIconTypeface());
        btnBack.setText(R.string.icon_left);
        btnBack.setOnClickListener(new ScaleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        }));

        hintView = (TextView) findViewById(R.id.heart_drag_hint);
        hintView.setTypeface(PedoUtils.getIconTypeface());

        accentColor = SkinManager.getInstance().getColor(R.color.accentColor);
        limitColor = SkinManager.getInstance().getColor(R.color.limitLine);
        lineColor = SkinManager.getInstance().getColor(R.color.lineColor);
        axisTextColor = SkinManager.getInstance().getColor(R.color.axisTextColor);

        chart = (LineChart) findViewById(R.id.chart);
        seekBar = (WbSeekBar) findViewById(R.id.seeker);
        RecordStore.Header header = dataStore.getHeader();
        totalCount = header.getCount();
        // Recordings under 100 records hide the seek bar. Longer ones get a range from 0 to count
        // - 1, labelled with the first and last timestamps.
        if (header.getCount() < 100) {
            seekBar.setVisibility(View.GONE);
        } else {
            seekBar.setMax(header.getCount() - 1);
            seekBar.setMin(0);
            seekBar.setMaxLabel(DateUtils.format(DateUtils.toDate(header.getLastTime()), "MM-dd HH:mm"));
            seekBar.setMinLabel(DateUtils.format(DateUtils.toDate(header.getFirstTime()), "MM-dd HH:mm"));
            seekBar.setValue(0, true);
            seekBar.setValueLabel(DateUtils.format(DateUtils.toDate(header.getFirstTime()), "MM-dd HH:mm"));
            seekBar.setOnStepChangedListener(new WbProgressBar.OnStepChangedListener() {
                @Override
                public void onStepChanged(int step) {
                    try {
                        // During a step change only the label is updated, from the single record
                        // at that step. Any read or format error is printed, and the label keeps
                        // its previous text.
                        Record record = dataStore.readRecord(step);
                        seekBar.setValueLabel(DateUtils.format(DateUtils.toDate(record.timestamp), "MM-dd HH:mm\n") + record.value + "bmp");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            seekBar.setOnValueChangedListener(new WbSeekBar.OnValueChangedListener() {
                @Override
                public void onValueChanged(int value) {
                    // A value change replaces the whole window with up to 200 records starting at
                    // that index and resets windowStart to match.
                    List<Record> list = dataStore.getRange(value, 200);
                    showEntries(list);
                    windowStart = value;
                }
            });
        }
        setupChart(chart);
        // The first window is records 0 to 199, drawn after setupChart so the formatters and axis
        // limits are already in place.
        showEntries(dataStore.getRange(0, 200));
        // Runs even when the seek bar has been hidden.
        bindSeekBar();
        playHintAnimation();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Store index of points.get(0); loadScrolledRange and the seek bar listener both update it
     * after swapping points.
     */
    private int windowStart = 0;
    /**
     * Record count taken from the header; it is the upper bound for window moves.
     */
    private int totalCount = 0;
    /**
     * Fractional records left over from earlier scrolls, always strictly between -1 and 1 after
     * each update.
     */
    private float scrollRemainder = 0;

    public void bindSeekBar() {
        seekBar.applySkin(this);
    }

}
