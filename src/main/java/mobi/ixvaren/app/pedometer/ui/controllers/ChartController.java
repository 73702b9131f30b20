/*
 * Drives a per-kilometer bar chart and a line chart from one radio group of modes. The constructor
 * finds the views, styles both charts and registers onModeChanged, which swaps which chart is
 * visible and redraws both through updateBarChart and updateLineChart. Bar heights come from the
 * KiloRecord map passed to setTrackData, converted by getModeValue and labelled by formatBarLabel
 * and formatAxisLabel. The line chart plots altitudes from the TrackLog GPS list or heart-rate
 * records read from the file set by setDataFile. Every formatter reads the selected mode index,
 * whose meaning follows the title list built by getHeaderTitles, so setAltitudeEnabled and
 * setDataFile change what each index stands for.
 */
package mobi.ixvaren.app.pedometer.ui.controllers;

import android.support.v4.util.ArrayMap;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.activeandroid.Model;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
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
import java.util.Set;

import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.beans.KiloRecord;
import mobi.ixvaren.app.pedometer.beans.LatLngRecord;
import mobi.ixvaren.app.pedometer.beans.TrackData;
import mobi.ixvaren.app.pedometer.controls.EntryValueMarkerView;
import mobi.ixvaren.app.pedometer.controls.WbRadioGroup;
import mobi.ixvaren.app.pedometer.sqlite.TrackLog;
import mobi.ixvaren.app.pedometer.utils.AppUtils;
import mobi.ixvaren.app.pedometer.utils.FormatUtils;
import mobi.ixvaren.app.pedometer.utils.PedoUtils;
import mobi.ixvaren.app.pedometer.utils.store.Record;
import mobi.ixvaren.app.pedometer.utils.store.RecordStore;

import solid.ren.skinlibrary.base.SkinBaseActivity;

public class ChartController {
	private SkinBaseActivity activity;
	private BarChart stepBar;
	private LineChart heartRateLine;
	private int gridColor;
	private int barColor;
	private int textColor;

	/**
	 * Keyed by kilometer number; updateBarChart looks keys up from 1 upward, and setTrackData
	 * replaces this map.
	 */
	private Map<Integer,KiloRecord> kiloRecords = new ArrayMap<>();
	/**
	 * Filled by updateLineChart when a heart-rate file is loaded, and read by the line chart's
	 * x-axis formatter afterwards.
	 */
	private List<Record> heartRates;
	private String dataFileName;
	private WbRadioGroup modeRadioGroup;
	private View optionsView;
	private TextView ascent;
	private TextView decline;

	private TrackLog trackLog;


	private boolean withAltitude = false;

	public ChartController(SkinBaseActivity activity, boolean withAltitude) {
		this.activity = activity;
		textColor = solid.ren.skinlibrary.loader.SkinManager.getInstance().getColor(R.color.text_color_hint);
		gridColor = solid.ren.skinlibrary.loader.SkinManager.getInstance().getColor(R.color.chart_grid_color);
		barColor = solid.ren.skinlibrary.loader.SkinManager.getInstance().getColor(R.color.chart_bar_color);

		// The radio group must be found before setAltitudeEnabled, which calls setItems on it.
		modeRadioGroup = activity.findViewById(R.id.chart_radiogroup);
		optionsView = activity.findViewById(R.id.mile_options);
		ascent = activity.findViewById(R.id.mile_ascent);
		decline = activity.findViewById(R.id.mile_decline);
		setAltitudeEnabled(withAltitude);

		stepBar = activity.findViewById(R.id.chart_bar);
		heartRateLine = activity.findViewById(R.id.heart_line);

		// Registered before setValue(0) below, so the first mode selection goes through the same
		// path as a user tap.
		modeRadioGroup.setOnRadioChangeListener(new WbRadioGroup.OnRadioChangeListener() {
			@Override
			public void onRadioChanged(int which) {
				onModeChanged(which);
			}
		});
		modeRadioGroup.applySkin(activity);
		setupBarChart();
		setupLineChart();
		// Both setup methods already ran, so the redraws from the initial mode and setVisible have
		// styled charts to fill.
		modeRadioGroup.setValue(0);
		setVisible(true);
	}
	/**
	 * Bar labels only appear for modes 0 to 3, since onModeChanged hides the bar chart for higher
	 * modes.
	 */
	private String formatBarLabel(float value){
		switch (modeRadioGroup.getValue()){
			case 0:
				return (int)value+"步";
			case 1:
				return  FormatUtils.formatMinutesSeconds(value);
			case 2:
				return (int) value +"步/分钟";
			case 3:
				return  FormatUtils.formatCalorie(activity, value);
			case 4:
				return (int)value+"米";
		}
		return "";
	}
	/**
	 * With altitude, index 4 is altitude and 5 heart rate; without it, index 4 is heart rate when
	 * a data file is set, so onModeChanged treats every index from 4 up as a line-chart mode.
	 */
	private String getHeaderTitles(){
		if(withAltitude){
			if(dataFileName!=null) return "步数|配速|步频|燃脂|海拔|心率";
			return "步数|配速|步频|燃脂|海拔";
		}
		if(dataFileName!=null) return"步数|配速|步频|燃脂|心率";
		return "步数|配速|步频|燃脂";
	}
	/**
	 * Modes without a case here, such as 4, yield 0.
	 */
	private float getModeValue(KiloRecord record){
		float value = 0.0f;
		switch (this.modeRadioGroup.getValue()) {
			case 0:
				value = record.getSteps();
				break;
			case 1:
				if(record.getDistance()>0) {
					// 时间(分钟)除以距离(公里),得出配速:分钟/公里
					value = (float) (1000.0 / record.getDistance()) * (record.getActivedTime() * 1.0f / (60 * 1000));
				}
				break;
			case 2:
				if(record.getActivedTime()>0) {
					// 先把时间转为分钟
					value = record.getSteps() / (record.getActivedTime() * 1.0f / (60 * 1000));
				}
				break;
			case 3:
				value = record.getCalorie();
				break;
		}
		return value;
	}
	private String formatAxisLabel(int value) {
		try {
			String label = "";
			switch (modeRadioGroup.getValue()) {
				case 0:
					// A zero tick gets no label, so the baseline stays blank.
					if (value == 0) return label;
					label = value + "步";
					// Integer division truncates: 25000 becomes "2万步", while exactly 10000 stays
					// "10000步" because the test is strict.
					if (value > 10000) {
						label = (value / 10000) + "万步";
					}
					break;
				case 1:
				case 2:
					return "";
				case 3:
					if (value == 0) return label;
					label = value + "卡";
					// Switches to the unit string for values of 1000 or more; 1500 becomes "1"
					// plus that unit.
					if (value >= 1000) {
						try {
							label = (value / 1000) + activity.getResources().getString(R.string.unit_calorie);
						} catch (Exception ignored) {
							// 单位读取失败时保留原值
						}
					}
					break;
				case 4:
					return "米";
				default:
					if (value == 0) return label;
					label = value + "";
			}

			return label;
		} catch (Exception e) {
			return "";
		}
	}
	private void setupBarChart(){
		// Both setup methods tolerate a layout lacking the chart view.
		if(stepBar==null) return;
		stepBar.setDrawBarShadow(false);
		stepBar.setDrawValueAboveBar(true);

		Description describe = new Description();
		describe.setText("每公里统计");
		describe.setTextSize(10);
		describe.setTextColor(textColor);
		stepBar.setDescription(describe);

		stepBar.setPinchZoom(false);

		stepBar.setDrawGridBackground(false);
		stepBar.setNoDataText("");
		stepBar.setClickable(false);
		stepBar.setSelected(false);
		stepBar.setPinchZoom(false);
		stepBar.setDoubleTapToZoomEnabled(false);
		stepBar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				updateBarChart();
			}
		});
		XAxis xl = stepBar.getXAxis();
		xl.setPosition(XAxis.XAxisPosition.BOTTOM);
		xl.setDrawGridLines(false);
		xl.setTextColor(textColor);
		xl.setAvoidFirstLastClipping(true);
		xl.setAxisLineColor(textColor);

		YAxis yl = stepBar.getAxisLeft();
		// Only two labels are requested on the left axis, so the scale stays sparse.
		yl.setLabelCount(2, false);
		yl.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
		yl.setDrawAxisLine(false);
		yl.setTextColor(gridColor);

		// Bars start at zero so heights compare directly; the line chart below instead lets its
		// axis float.
		yl.setStartAtZero(true);
		yl.setGridColor(gridColor);
		yl.setXOffset(10);

		YAxis yr = stepBar.getAxisRight();
		yr.setEnabled(false);

		Legend l = stepBar.getLegend();
		l.setEnabled(false);
	}
	private void setupLineChart(){

		if(heartRateLine==null) return;

		Description describe = new Description();
		describe.setText("运动距离");
		describe.setTextSize(10);
		describe.setTextColor(textColor);
		heartRateLine.setDescription(describe);

		heartRateLine.setPinchZoom(false);

		heartRateLine.setDrawGridBackground(false);
		heartRateLine.setNoDataText("");
		heartRateLine.setClickable(false);
		heartRateLine.setSelected(false);
		heartRateLine.setPinchZoom(false);
		heartRateLine.setDoubleTapToZoomEnabled(false);
		heartRateLine.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				updateLineChart();
			}
		});
		MarkerView mv = new EntryValueMarkerView(activity, R.layout.view_mark);
		mv.setChartView(heartRateLine); // For bounds control
		heartRateLine.setMarker(mv); // Set the marker to the chart

		XAxis xl = heartRateLine.getXAxis();
		xl.setPosition(XAxis.XAxisPosition.BOTTOM);
		xl.setDrawGridLines(false);
		xl.setTextColor(textColor);
		xl.setAvoidFirstLastClipping(true);
		xl.setAxisLineColor(textColor);
		xl.setValueFormatter(new IAxisValueFormatter() {
			@Override
			public String getFormattedValue(float value, AxisBase axis) {
				try {
					int i = (int) value;
					// In altitude mode the x value is an index into gpsList, and the label is that
					// point's getDt distance: 1534 shows as "1.53公里", under 1000 it shows as whole
					// meters.
					if (i < trackLog.gpsList.size() && withAltitude && modeRadioGroup.getValue() == 4) {
						List<LatLngRecord> list = trackLog.gpsList;
						LatLngRecord g = list.get(i);
						if (g != null) {
							int alt = (int) g.getDt();
							if (alt < 1000) {
								return alt + "米";
							}
							return String.format("%.2f公里", g.getDt() / 1000.0);
						}
						return "";
					}
					// In heart-rate mode the x value indexes heartRates, and each record's flags
					// field is shown as a distance in the same meter/kilometer format.
					if(dataFileName!=null && i<heartRates.size()) {
						Record r = heartRates.get(i);
						if(r!=null){
							if(r.flags<1000){
								return  r.flags+"米";
							}
							return String.format("%.2f公里",(r.flags*1f/1000));
						}
					}
				}catch (Exception e){

				}
				return "";
			} });

		YAxis yl = heartRateLine.getAxisLeft();
		yl.setLabelCount(4, false);
		yl.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
		yl.setDrawAxisLine(false);
		yl.setTextColor(gridColor);

		yl.setStartAtZero(false);
		yl.setGridColor(gridColor);
		yl.setXOffset(10);

		YAxis yr = heartRateLine.getAxisRight();
		yr.setEnabled(false);

		Legend l = heartRateLine.getLegend();
		l.setEnabled(false);

		yl.setValueFormatter(new IAxisValueFormatter() {
			@Override
			public String getFormattedValue(float value, AxisBase axis) {
				int i = (int) value;
				// Left-axis labels follow the mode: meters for altitude, otherwise the heart-rate
				// unit text.
				if(withAltitude && modeRadioGroup.getValue()==4) return  i+"米";
				return  i+"bmp";
			}
		});

		// At construction trackLog is still null, so this returns without drawing; data appears
		// after setTrackData and a later redraw.
		updateLineChart();
	}
	/**
	 * True when no recorded kilometer is greater than current, so it is also true for an empty
	 * map. The x-axis uses it to prefix the last kilometer with "<".
	 */
	private boolean isLatestKilo(int current){
		Set<Integer> keys = kiloRecords.keySet();
		boolean latest = true;
		for(int k :keys){
			if(current<k) return false;
		}
		return latest;
	}

	private void updateBarChart(){

		// The tick value is rounded up before formatting, so 0.2 becomes 1 and only an exact 0
		// gets the blank label.
		IAxisValueFormatter mv1 = new IAxisValueFormatter() {
			@Override
			public String getFormattedValue(float value, AxisBase axis) {
				return formatAxisLabel((int)Math.ceil(value));
			}
		};

		YAxis yAxis = stepBar.getAxisLeft();
		yAxis.setValueFormatter(mv1);

		stepBar.getXAxis().setValueFormatter(new IAxisValueFormatter() {
			@Override
			public String getFormattedValue(float v, AxisBase axisBase) {
				int kilo = (int)v;
				if(kiloRecords.keySet().contains(kilo)){
					return (isLatestKilo(kilo)?"<":"")+kilo + "km";
				}
				return  "";
			}
		});

		// Always at least seven bars: with three records, bars 4 to 7 have no record and are drawn
		// as 0.
		int minRows = kiloRecords.size();
		if (minRows < 7) minRows = 7;
		ArrayList<BarEntry> yValues = new ArrayList<>();
		for (int i = 1; i < minRows + 1; i++) {
			KiloRecord r = kiloRecords.get(i);

			float value = 0;
			if(r!=null){
				value = getModeValue(r);
			}
			yValues.add(new BarEntry(i, new float[]{value}));
		}
		BarDataSet set1;

		set1 = new BarDataSet(yValues, "");
		// The library cycles colors by entry index, so bars alternate between the two colors.
		int[] colors = new int[]{gridColor,barColor};
		set1.setColors(colors);
		set1.setAxisDependency(YAxis.AxisDependency.LEFT);
		set1.setDrawValues(true);
		ArrayList<IBarDataSet> dataSets = new ArrayList<>();
		dataSets.add(set1);


		BarData barData = new BarData(dataSets);
		barData.setValueTextSize(8f);
		barData.setValueTextColor(activity.getResources().getColor(R.color.bar_text_color));
		barData.setBarWidth(0.9f);


		barData.setValueFormatter(new IValueFormatter() {
			@Override
			public String getFormattedValue(float value, Entry entry, int i, ViewPortHandler viewPortHandler) {
				// Casting to int hides labels on empty bars and on any value below 1.
				return (((int) value == 0) ? "" : formatBarLabel(value));
			}
		});
		stepBar.setData(barData);
		stepBar.notifyDataSetChanged();
		stepBar.invalidate();

	}
	private void updateLineChart(){
		if(heartRateLine==null) return;
		// Nothing is cleared here, so the chart keeps whatever it last showed until a track is
		// set.
		if(trackLog==null){
			return;
		}
		heartRateLine.clear();
		ArrayList<Entry> values = new ArrayList<>();
		String tag = "";
		if(withAltitude && modeRadioGroup.getValue()==4){
			// Reloads the track from the database by id before reading its GPS list, replacing the
			// held instance.
			trackLog = Model.load(TrackLog.class,trackLog.getId());
			List<LatLngRecord> list = trackLog.gpsList;
			if(list==null||list.size()==0){
				return;
			}
			int len = list.size();
			for(int i=0;i<len;i++){
				double a = list.get(i).getAl();
				// Points with no positive altitude are skipped but keep their index as x, so gaps
				// remain where they were.
				if(a>0){
					values.add(new Entry(i,(float) a));
				}
			}
			tag = "海拔高度";
		}else if(dataFileName!=null){

			// 获得文件路径
			String heartFile = AppUtils.getHeartDir() + File.separator+
					dataFileName;
			try {
				// 放入历史心率值
				heartRates = new RecordStore(heartFile).getAll();
				for (int i = 0; i < heartRates.size(); i++) {
					Record r = heartRates.get(i);
					if (r.value > 0) {
						values.add(new Entry(i, r.value));
					}
				}
				tag = "心率";
			} catch (IOException e) {
				PedoUtils.showToast(activity, "读取数据文件错误", Toast.LENGTH_LONG);
				return;
			}
		}
		// create a dataset and give it a type
		if(values.size() == 0) values.add(new Entry(0,0));
		LineDataSet lineDataSet = new LineDataSet(values,tag);
		lineDataSet.setColor(gridColor);
		lineDataSet.setDrawValues(true);
		lineDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
		lineDataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
		lineDataSet.setCubicIntensity(0.2f);
		lineDataSet.setDrawCircles(false);
		lineDataSet.setLineWidth(1.8f);
		lineDataSet.setCircleRadius(4f);
		lineDataSet.setFillColor(textColor);
		lineDataSet.setFillAlpha(100);
		lineDataSet.setValueTextColor(textColor);
		lineDataSet.setDrawValues(false);

		lineDataSet.setDrawFilled(true);

		// create a data object with the dataset list
		LineData data = new LineData(lineDataSet);
		data.setValueTextSize(10f);

		heartRateLine.setData(data);
		heartRateLine.invalidate();
	}
	private void onModeChanged(int mode){
		// Indexes 0 to 3 are bar modes; the options row with ascent and decline is shown only for
		// the altitude mode.
		if(mode<4){
			stepBar.setVisibility(View.VISIBLE);
			heartRateLine.setVisibility(View.INVISIBLE);
			optionsView.setVisibility(View.GONE);
			stepBar.getDescription().setText("每公里统计:"+ this.modeRadioGroup.getSelectedItem());
		}else {
			stepBar.setVisibility(View.INVISIBLE);
			heartRateLine.setVisibility(View.VISIBLE);
			boolean isAlt = mode==4 && withAltitude;
			optionsView.setVisibility(isAlt? View.VISIBLE:View.GONE);
			TrackLog l = trackLog;
			if(l!=null && isAlt){
				TrackData data = l.getTrackData();
				ascent.setText("爬升"+data.getTotalPagao()+"米");
				decline.setText("下降"+data.getTotalDecline()+"米");
			}
			heartRateLine.getDescription().setText(isAlt? "运动里程-海拔高度" : "运动里程-心率");
		}
		// Both charts are redrawn on every change, since the bar formatters and the line data both
		// depend on the new mode.
		updateBarChart();
		updateLineChart();
	}
	public void setVisible(boolean visible){
		// Hiding uses GONE so the chart area takes no space; showing also refreshes both charts.
		View l = activity.findViewById(R.id.chart_layout);
		l.setVisibility(visible?View.VISIBLE:View.GONE);
		if(visible) {
			updateBarChart();
			updateLineChart();
		}
	}
	public void setAltitudeEnabled(boolean enabled){
		this.withAltitude = enabled;
		// Rebuilding the titles shifts or adds the altitude tab, changing which index maps to
		// heart rate.
		this.modeRadioGroup.setItems(getHeaderTitles());
	}
	public void setDataFile(String path){
		this.dataFileName = path;

		// Adds or removes the heart-rate tab; the file itself is only read later by
		// updateLineChart.
		if(activity!=null) {
			String ss = getHeaderTitles();
			this.modeRadioGroup.setItems(ss);
		}
	}
	/**
	 * Only stores the data; charts update on the next mode change or setVisible(true).
	 */
	public void setTrackData(TrackLog trackData){
		this.trackLog = trackData;
		this.kiloRecords = trackData.getKiloRecordMap();
	}
}
