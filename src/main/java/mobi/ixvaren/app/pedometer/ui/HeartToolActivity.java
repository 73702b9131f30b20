/*
 * Records live heart-rate readings from a connected monitor into timestamped files and shows them
 * on a scrolling line chart. It also lists earlier recordings, which open in an analysis screen. A
 * static listener registered with the app's heart controller receives connection events and
 * readings; while the recording flag is set, each reading goes to addSample, which averages
 * readings, plots one point per five-second interval and buffers the raw record.
 * flushPendingSamples writes the buffer to the current ".hrt" file once it grows past five
 * entries, when recording stops, or when the user confirms leaving.
 */
package mobi.ixvaren.app.pedometer.ui;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.activeandroid.query.Select;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import mobi.ixvaren.app.pedometer.PedoApp;
import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.accessories.heart.HeartMonitorListener;
import mobi.ixvaren.app.pedometer.accessories.heart.HeartRateAverager;
import mobi.ixvaren.app.pedometer.beans.DialogVariable;
import mobi.ixvaren.app.pedometer.controls.EntryValueMarkerView;
import mobi.ixvaren.app.pedometer.sqlite.HeartEquipment;
import mobi.ixvaren.app.pedometer.ui.adapters.RecordAdapter;
import mobi.ixvaren.app.pedometer.ui.listeners.ScaleClickListener;
import mobi.ixvaren.app.pedometer.utils.AppUtils;
import mobi.ixvaren.app.pedometer.utils.DateUtils;
import mobi.ixvaren.app.pedometer.utils.PedoUtils;
import mobi.ixvaren.app.pedometer.utils.store.Record;
import mobi.ixvaren.app.pedometer.utils.store.RecordStore;
import solid.ren.skinlibrary.loader.SkinManager;

public class HeartToolActivity extends BaseModeActivity {
    private ListView listView;
    private View recordButton;
    private TextView recordText;
    private TextView statusText;
    private TextView setupText;
    /**
     * Parsed record files shown by the list adapter, oldest first; loadRecordFiles refills this
     * same list in place so the adapter keeps seeing it.
     */
    private List<RecordStore> records = new ArrayList<>();
    private LineChart chart;
    private int lineColor;
    private int accentColor;
    private int recordingColor;
    private int axisTextColor;
    /**
     * Gates sample handling in the listener and the back-press confirmation; only the record
     * button flips it.
     */
    private boolean recording = false;
    private HeartStateListener heartStateListener;
    /**
     * Raw records waiting to be appended to the record file; also the lock object shared by the
     * reading callback and flushPendingSamples.
     */
    private List<Record> pendingSamples = new ArrayList<>();
    /**
     * Name of the current record file inside the heart directory; set when recording starts and
     * null otherwise, which makes a flush do nothing.
     */
    private String recordFileName = null;
    private RecordAdapter listAdapter;
    private ScaleAnimation blinkAnimation;
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Plotted points and their source timestamps are kept in parallel, at most 20 each, so the
     * x-axis formatter can map a point's position back to its time.
     */
    private List<Entry> entries = new ArrayList<>();
    private List<Long> timestamps = new ArrayList<>();
    private HeartRateAverager heartMonitor;
    /**
     * X value for the next plotted point; it is not reset when a new recording starts, so x values
     * keep growing across recordings.
     */
    private long entryIndex = 0;
    /**
     * Time the last point was plotted; set to the start time when recording begins, so the first
     * point appears about five seconds later.
     */
    private long lastSampleTime;

    /**
     * Every reading feeds the averager, but only a reading that arrives at least five seconds
     * after the previous plotted point is buffered and plotted, with the averager's current
     * average as its y value. For example, with one reading per second about one reading in five
     * is stored and drawn.
     */
    private void addSample(Record r) {
        heartMonitor.addSample(r.value);
        // only plot one averaged point every five seconds
        if (System.currentTimeMillis() - lastSampleTime < 5 * 1000) {
            return;
        }
        lastSampleTime = System.currentTimeMillis();

        // Only these throttled records reach the file, not every reading.
        pendingSamples.add(r);

        // The flush runs on the sixth buffered record, which is about every 30 seconds at the
        // throttled rate.
        if (pendingSamples.size() > 5) {
            flushPendingSamples();
        }

        LineData data = chart.getData();

        // The data set is created lazily because chart.clear at recording start drops any previous
        // data.
        if (data == null) {
            LineDataSet set = createLineDataSet();
            data = new LineData(set);
            chart.setData(data);
        }

        Entry entry = new Entry(entryIndex++, heartMonitor.takeAverage());

        entries.add(entry);
        timestamps.add(r.timestamp);
        data.addEntry(entry, 0);

        // Keeps a 20-point sliding window: on the 21st point the oldest entry and its timestamp
        // leave together so both lists stay aligned, and zoom and viewport are reset so the chart
        // refits the remaining range.
        if (entries.size() > 20) {
            timestamps.remove(0);
            data.removeEntry(entries.remove(0), 0);
            chart.setScaleMinima(1, 1);
            chart.getViewPortHandler().refresh(new Matrix(), chart, true);
        }

        // let the chart know it's data has changed
        chart.notifyDataSetChanged();
        chart.invalidate();
    }

    /**
     * Scans only when Bluetooth is on; found devices are handled in the listener's onDeviceFound.
     */
    private void startHeartMonitoring() {
        if (isBluetoothEnabled()) {
            PedoApp.getInstance().getHeartController().startScan();
        }
    }

    /**
     * Styles the single live data set as a smoothed cubic line with a filled area and no point
     * circles; the later setDrawValues(false) overrides the earlier true, so no value labels are
     * drawn.
     */
    private LineDataSet createLineDataSet() {
        LineDataSet set = new LineDataSet(null, "实时心率曲线");
        set.setColor(lineColor);
        set.setDrawValues(true);
        set.setAxisDependency(YAxis.AxisDependency.LEFT);
        set.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        set.setCubicIntensity(0.2f);
        set.setDrawCircles(false);
        set.setLineWidth(1.8f);
        set.setCircleRadius(4f);
        set.setFillColor(accentColor);
        set.setFillAlpha(100);
        set.setValueTextColor(accentColor);
        set.setDrawValues(false);
        set.setDrawFilled(true);
        return set;
    }

    /**
     * Rebuilds records from every file in the heart directory, sorted by last-modified time
     * ascending; a file whose RecordStore constructor throws is skipped without notice.
     */
    private void loadRecordFiles() {
        records.clear();
        File folder = new File(AppUtils.getHeartDir());
        List<File> files = new ArrayList<>(Arrays.asList(folder.listFiles()));
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File f1, File f2) {
                return f1.lastModified() < f2.lastModified() ? -1
                        : (f1.lastModified() == f2.lastModified() ? 0 : 1);
            }
        });

        for (File f : files) {
            try {
                records.add(new RecordStore(f.getAbsolutePath()));
            } catch (Exception ignored) {
            }
        }
    }

    private void setupChart(LineChart chart) {
        if (chart == null) {
            return;
        }
        Description desc = new Description();
        desc.setText("");
        desc.setTextSize(10f);
        desc.setTextColor(accentColor);
        chart.setDescription(desc);
        chart.setPinchZoom(false);
        chart.setDrawGridBackground(false);
        chart.setNoDataText("暂无实时心率数据");
        chart.setClickable(false);
        chart.setSelected(false);
        chart.setPinchZoom(false);
        chart.setDoubleTapToZoomEnabled(false);

        // create a custom MarkerView (extend MarkerView) and specify the layout
        // to use for it
        MarkerView mv = new EntryValueMarkerView(HeartToolActivity.this, R.layout.layout_marker_view);
        mv.setChartView(chart); // For bounds control
        chart.setMarker(mv); // Set the marker to the chart

        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setTextColor(axisTextColor);
        xAxis.setAvoidFirstLastClipping(true);
        xAxis.setAxisLineColor(accentColor);
        xAxis.setLabelCount(3);


        xAxis.setValueFormatter(new IAxisValueFormatter() {

            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // Turns the x value into a position in timestamps by subtracting the chart's
                // smallest x. For example, with points at x 25 to 44 a label at x 30 reads
                // timestamps entry 5; an out-of-range index or failed conversion yields an empty
                // label.
                int index = ((int) value) - (int) chart.getXChartMin();
                try {
                    return DateUtils.format(DateUtils.toDate(timestamps.get(index)), "HH:mm:ss")
                            + "'";
                } catch (Exception e) {
                    return "";
                }
            }
        });

        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setLabelCount(3, false);
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        leftAxis.setDrawAxisLine(false);
        leftAxis.setTextColor(lineColor);
        // The y axis is not pinned at zero, so its range follows the heart-rate values.
        leftAxis.setStartAtZero(false);
        leftAxis.setGridColor(lineColor);
        leftAxis.setXOffset(10f);
        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setEnabled(false);
        Legend l = chart.getLegend();
        l.setEnabled(false);
        leftAxis.setValueFormatter(new IAxisValueFormatter() {

            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                return ((int) value) + "bmp";
            }
        });
    }

    /**
     * Returns false on API 17 and below; on newer releases it also stores the system adapter in
     * the field as a side effect.
     */
    private boolean isBluetoothEnabled() {
        if (Build.VERSION.SDK_INT > 17) {
            BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            bluetoothAdapter = bluetoothManager.getAdapter();
            return bluetoothAdapter.isEnabled();
        }
        return false;
    }

    /**
     * Pulses the status icon between 60% and full size around its centre, 500 ms per half-cycle,
     * reversing endlessly until stopBlinkAnimation cancels it.
     */
    private void startBlinkAnimation() {
        float start = 0.6f;
        blinkAnimation = new ScaleAnimation(start, 1, start, 1, Animation.RELATIVE_TO_SELF, 0.5F,
                Animation.RELATIVE_TO_SELF, 0.5F);
        blinkAnimation.setInterpolator(new LinearInterpolator());
        blinkAnimation.setFillAfter(false);
        blinkAnimation.setDuration(500L);
        blinkAnimation.setRepeatCount(ScaleAnimation.INFINITE);
        blinkAnimation.setRepeatMode(Animation.REVERSE);

        statusText.startAnimation(blinkAnimation);

    }

    private void stopBlinkAnimation() {
        if (blinkAnimation != null) {
            blinkAnimation.cancel();
        }
    }


    /**
     * Static class that holds the activity through a SoftReference, so the app-wide controller
     * keeps no strong reference to the screen; onDestroy unregisters it.
     */
    private static class HeartStateListener implements HeartMonitorListener {
        private SoftReference<HeartToolActivity> activityRef;
        /**
         * Counts reconnect tries since the last successful connection; onScanFinished stops
         * retrying once it reaches five, and onConnected resets it.
         */
        private int reconnectAttempts = 0;

        public HeartStateListener(HeartToolActivity mainActivity) {
            activityRef = new SoftReference<>(mainActivity);
        }

        /**
         * After a scan ends during a recording with no connection, asks the controller to
         * reconnect, up to five tries.
         */
        @Override
        public void onScanFinished() {
            if (activityRef.get().recording) {
                if (!PedoApp.getInstance().getHeartController().isConnected()) {
                    if (reconnectAttempts < 5) {
                        PedoApp.getInstance().getHeartController().reconnect();
                        reconnectAttempts++;
                    }
                }
            }
        }

        @Override
        public void onStatusChanged(int code, String msg) {

        }

        /**
         * Stops scanning at the first found device and connects only if its address matches a
         * HeartEquipment row saved in the ActiveAndroid table; unknown devices are ignored, and
         * nothing happens if a connection already exists.
         */
        @Override
        public void onDeviceFound(String name, String address) {
            PedoApp.getInstance().getHeartController().stopScan();
            if (PedoApp.getInstance().getHeartController().isConnected()) {
                return;
            }
            HeartEquipment sel = new Select().from(HeartEquipment.class).where("addr=?", address)
                    .executeSingle();
            if (sel != null) {
                PedoApp.getInstance().getHeartController().connect(sel.addr, sel.name);
            }
        }

        /**
         * Shows the disconnected colour and, while recording with Bluetooth on, reconnects; these
         * tries also count toward the limit checked in onScanFinished.
         */
        @Override
        public void onDisconnected(String deviceName) {
            HeartToolActivity at = activityRef.get();
            if (at != null) {
                at.statusText.setTextColor(activityRef.get().accentColor);
                if (at.recording) {
                    if (at.isBluetoothEnabled()) {
                        PedoApp.getInstance().getHeartController().reconnect();
                        reconnectAttempts++;
                    }
                }
            }
        }

        /**
         * The reading string is parsed as an integer and wrapped in a Record stamped with the
         * current time; the call holds the pendingSamples lock, which flushPendingSamples may
         * re-enter on the same thread.
         */
        @Override
        public void onHeartRateChanged(String bpm) {
            HeartToolActivity at = activityRef.get();
            if (at != null && at.recording) {
                synchronized (at.pendingSamples) {
                    at.addSample(new Record(System.currentTimeMillis(), Integer.parseInt(bpm), 0));
                }
            }
        }

        /**
         * Switches the status to the recording colour and clears the reconnect count.
         */
        @Override
        public void onConnected(String deviceName) {
            activityRef.get().statusText.setTextColor(activityRef.get().recordingColor);
            reconnectAttempts = 0;
        }
    }

    // appends the buffered samples to the current record file
    private void flushPendingSamples() {
        // With no current file the buffered samples stay in memory.
        if (recordFileName == null) {
            return;
        }
        RecordStore rs = null;
        try {
            // Each flush opens the file anew and closes it in finally; if an append throws, the
            // exception is swallowed before clear runs, so the buffer keeps its records for the
            // next flush.
            rs = new RecordStore(AppUtils.getHeartDir() + File.separator + recordFileName);
            synchronized (pendingSamples) {
                for (Record r : pendingSamples) {
                    rs.append(r);
                }

                pendingSamples.clear();
            }
        } catch (Exception ignored) {
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
            } catch (Exception ignored) {

            }
        }
    }

    @Override
    public void onBackPressed() {
        // While recording, leaving needs confirmation: confirming flushes the buffer and finishes,
        // while dismissing keeps the screen open.
        if (recording) {
            DialogVariable variable = new DialogVariable();
            variable.msgStr = "正在记录心率，退出将停止记录，是否退出？";
            variable.cancelAble = true;
            AlertDialog dialog = AppUtils.buildDialog(HeartToolActivity.this, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    flushPendingSamples();
                    finish();
                }
            }, null, variable);
            if (dialog != null) {
                dialog.getWindow().setWindowAnimations(R.style.dialog_fadein);
            }
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_heart_tool);
        // Colours are read before setupChart and before any data set is created, since both apply
        // them.
        accentColor = SkinManager.getInstance().getColor(R.color.colorAccent);
        lineColor = SkinManager.getInstance().getColor(R.color.colorPrimary);
        recordingColor = SkinManager.getInstance().getColor(R.color.colorRecording);
        axisTextColor = SkinManager.getInstance().getColor(R.color.text_color_weak);
        TextView title_tv = (TextView) findViewById(R.id.title_tv);
        title_tv.setTypeface(PedoUtils.getIconTypeface());
        title_tv.setText(getString(R.string.heartrate_tools));
        findViewById(R.id.back_view).setOnClickListener(new ScaleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        }));
        listView = (ListView) findViewById(R.id.file_list_lv);
        recordButton = findViewById(R.id.start_btn);
        setupText = (TextView) findViewById(R.id.setup_tv);
        setupText.setTypeface(PedoUtils.getIconTypeface());
        recordText = (TextView) findViewById(R.id.start_tv);
        statusText = (TextView) findViewById(R.id.status_tv);
        statusText.setTypeface(PedoUtils.getIconTypeface());
        chart = (LineChart) findViewById(R.id.heart_chart);
        // Record files are loaded before the adapter is built over the same list.
        loadRecordFiles();
        listAdapter = new RecordAdapter(this, records);
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Passes the tapped record's file path to the analysis screen under the "file"
                // extra.
                RecordStore rs = records.get(position);
                Intent intent = new Intent();
                intent.setClass(HeartToolActivity.this, HeartAnalysisActivity.class);
                intent.putExtra("file", rs.getPath());
                startActivity(intent);
            }
        });

        recordButton.setOnClickListener(new ScaleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!recording) {
                    // Starting needs an existing connection; it resets the plotted state and
                    // averager and names the file after the start time in milliseconds plus
                    // ".hrt".
                    if (isBluetoothEnabled() && PedoApp.getInstance().getHeartController().isConnected()) {
                        chart.clear();
                        entries.clear();
                        timestamps.clear();
                        heartMonitor = new HeartRateAverager();
                        statusText.setTextColor(recordingColor);
                        recording = !recording;
                        recordText.setText("停止本次记录");
                        recordFileName = (System.currentTimeMillis() + ".hrt");
                        lastSampleTime = System.currentTimeMillis();
                        startBlinkAnimation();
                    } else {
                        PedoUtils.showToast(HeartToolActivity.this, "心率设备还未连接，请进行配置", Toast.LENGTH_LONG);
                        // Otherwise opens the setup screen by simulating a tap on the setup icon.
                        setupText.performClick();
                    }
                } else {
                    // Stopping flushes before the file name is cleared, because the flush needs
                    // it, then rescans the directory so the new file appears in the list.
                    recording = !recording;
                    flushPendingSamples();
                    recordText.setText("开始记录心率");
                    recordFileName = null;
                    stopBlinkAnimation();
                    loadRecordFiles();
                    listAdapter.notifyDataSetChanged();
                }
            }
        }));

        setupText.setOnClickListener(new ScaleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(HeartToolActivity.this, HeartSetupActivity.class);
                startActivity(intent);
            }
        }));

        // The listener is registered before scanning starts, so scan results reach it.
        heartStateListener = new HeartStateListener(this);
        PedoApp.getInstance().getHeartController().addListener(heartStateListener);

        chart = (LineChart) findViewById(R.id.heart_chart);
        setupChart(chart);
        startHeartMonitoring();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the listener so the controller stops calling into this screen.
        PedoApp.getInstance().getHeartController().removeListener(heartStateListener);
    }
}
