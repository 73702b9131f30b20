/*
 * Plots live accelerometer samples from StepEventBus on three line charts, one per axis, and shows
 * the step count that arrives as a local broadcast. onCreate gives each chart empty data before
 * adding the bus listener. That listener posts every sample to a Handler created on the main
 * thread, where addChartEntry appends one point to each chart and scrolls to the newest. A button
 * clears all three charts, and onDestroy unregisters both the receiver and the listener.
 */
package mobi.ixvaren.app.pedometer.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ColorTemplate;

import java.lang.ref.WeakReference;
import java.util.Calendar;

import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.recvs.StepReceiver;
import mobi.ixvaren.app.pedometer.utils.StepEventBus;

public class TestActivity extends Activity implements OnChartValueSelectedListener

{
	private StepReceiver stepReceiver;
	private StepEventCallback stepEventCallback;

	private Typeface typeface;
	int steps;
	long startTime;
	long time;
	double distance;
	float calorie;
	private int refreshRate = 1;

	/**
	 * The set starts with no entries, hides per-point values and plots against the left axis,
	 * which is the only axis left enabled.
	 */
	private LineDataSet createDataSet(final String label) {
		LineDataSet set = new LineDataSet(null, label);
		set.setAxisDependency(YAxis.AxisDependency.LEFT);
		set.setColor(ColorTemplate.getHoloBlue());
		set.setCircleColor(Color.WHITE);
		set.setLineWidth(1f);
		set.setCircleRadius(1.5f);
		set.setFillAlpha(65);
		set.setFillColor(ColorTemplate.getHoloBlue());
		set.setHighLightColor(Color.rgb(244, 117, 117));
		set.setValueTextColor(Color.WHITE);
		set.setValueTextSize(9f);
		set.setDrawValues(false);
		return set;
	}

	private void setupChart(final int id) {

		Calendar calendar = Calendar.getInstance();
		int dayOfMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH); // 获取月份最大日期

		LineChart chart = (LineChart) findViewById(id);
		if (chart != null) {

			chart.setOnChartValueSelectedListener(this);
			chart.getDescription().setText("");
			chart.setNoDataText("You need to provide data for the chart.");

			// enable touch gestures
			chart.setTouchEnabled(true);

			// enable scaling and dragging
			chart.setDragEnabled(true);
			chart.setScaleEnabled(true);

			chart.setDrawGridBackground(false);
			chart.setPinchZoom(true);

			// set an alternative background color
			chart.setBackgroundColor(Color.LTGRAY);

			// add empty data
			LineData data = new LineData();
			data.setValueTextColor(Color.WHITE);

			// add empty data
			chart.setData(data);

			XAxis x1 = chart.getXAxis();
			x1.setTypeface(typeface);
			x1.setTextColor(Color.WHITE);
			x1.setDrawGridLines(false);
			x1.setAvoidFirstLastClipping(true);
			x1.setLabelCount(5);
			x1.setEnabled(true);

			YAxis y1 = chart.getAxisLeft();
			y1.setTypeface(typeface);
			y1.setTextColor(Color.WHITE);
			// Not forcing zero lets the axis fit the range of the samples, so small swings stay
			// visible.
			y1.setStartAtZero(false);
			y1.setDrawGridLines(true);

			YAxis y2 = chart.getAxisRight();
			y2.setEnabled(false);

		}
	}

	final void addChartEntry(final int id, final float height) {
		String label = "X-axis";
		// The label is used only when the chart's data set is first created.
		switch (id) {
			case R.id.chartTest1:
				label = "X-axis";
				break;
			case R.id.chartTest2:
				label = "Y-axis";
				break;
			case R.id.chartTest3:
				label = "Z-axis";
				break;
		}

		LineChart mChart = (LineChart) findViewById(id);
		LineData data = mChart.getData();

		if (data != null) {
			// Each chart holds a single data set at index 0, created on its first sample.
			int dataSetIndex = 0;
			ILineDataSet set = data.getDataSetByIndex(dataSetIndex);

			if (set == null) {
				set = this.createDataSet(label);
				data.addDataSet(set);
			}

			// The x value is the entry's position, so the n-th sample sits at x = n-1.
			data.addEntry(new Entry(set.getEntryCount(), height), dataSetIndex);

			mChart.notifyDataSetChanged();

			// limit the number of visible entries
			mChart.setVisibleXRangeMaximum(120);
			
			// move to the latest entry
			mChart.moveViewTo(data.getEntryCount() - 121, 0f, YAxis.AxisDependency.LEFT);

		}
	}

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		// Keeps the screen on while samples are being plotted.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView(R.layout.activity_test);

		final Button button = (Button) findViewById(R.id.button);
		button.setOnClickListener(new ChartButtonListener(this));

		final TextView textStep = (TextView) findViewById(R.id.textStepxxx);

		stepReceiver = new StepDisplayReceiver(this, textStep);
		// Listens only for local broadcasts with this action, so the receiver must be unregistered
		// from the same LocalBroadcastManager.
		LocalBroadcastManager.getInstance(this).registerReceiver(stepReceiver, new IntentFilter("mobi.ixvaren.app.pedometer.StepReceiver"));

		this.typeface = Typeface.createFromAsset(getAssets(), "OpenSans-Light.ttf");

		this.setupChart(R.id.chartTest1);
		this.setupChart(R.id.chartTest2);
		this.setupChart(R.id.chartTest3);

		final Handler handler = new Handler();

		stepEventCallback = new StepEventCallback(this, handler);
		// The listener is added after the charts exist, because its first sample already calls
		// addChartEntry.
		StepEventBus.getInstance().addListener(stepEventCallback);
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(stepReceiver);
		StepEventBus.getInstance().removeListener(stepEventCallback);

	}

	@Override
	public void onValueSelected(Entry e, Highlight h) {

	}

	@Override
	public void onNothingSelected() {

	}

	/** Clears the three charts, so plotting starts again. */
	static class ChartButtonListener implements View.OnClickListener {
		private final TestActivity act;

		ChartButtonListener(TestActivity act) {
			this.act = act;
		}

		@Override
		public void onClick(View v) {
			((LineChart) act.findViewById(R.id.chartTest1)).clearValues();
			((LineChart) act.findViewById(R.id.chartTest2)).clearValues();
			((LineChart) act.findViewById(R.id.chartTest3)).clearValues();
		}
	}

	/** Shows today's steps from PedoManager's step broadcast. */
	static class StepDisplayReceiver extends StepReceiver {
		private final TestActivity act;
		private final TextView textStep;

		StepDisplayReceiver(TestActivity act, TextView textStep) {
			this.act = act;
			this.textStep = textStep;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// The count is stored on the activity as well as shown; a missing extra reads as 0.
			act.steps = intent.getIntExtra("steps", 0);
			textStep.setText(String.valueOf(act.steps));
		}
	}

	/**
	 * Plots each accelerometer sample on the X, Y and Z charts, on the handler's thread. The bus
	 * holds this listener until onDestroy removes it, and the activity is held weakly.
	 */
	static class StepEventCallback implements StepEventBus.Listener {
		private final WeakReference<TestActivity> ref;
		private final Handler handler;

		StepEventCallback(TestActivity act, Handler handler) {
			this.ref = new WeakReference<>(act);
			this.handler = handler;
		}

		@Override
		public void onSample(final float x, final float y, final float z) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					TestActivity act = ref.get();
					if (act != null) {
						// All three charts are updated in one posted task, so each sample adds
						// exactly one point per axis.
						act.addChartEntry(R.id.chartTest1, x);
						act.addChartEntry(R.id.chartTest2, y);
						act.addChartEntry(R.id.chartTest3, z);
					}
				}
			});
		}
	}

}
