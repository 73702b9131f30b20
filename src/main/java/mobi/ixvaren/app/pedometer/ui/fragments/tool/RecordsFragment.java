/*
 * Shows saved HealthTest records of the type picked in typeGroup, newest first, both as a paged
 * list and as a line chart. A refresh clears the list and chart and loads page 1; it comes from a
 * type change, an item click, the initial load or a DataChangedEvent. Scrolling to the end loads
 * the next page of 30. The records list is shared by the adapter, the chart entries and the x-axis
 * formatter. Each chart point's x value is that record's position in the list, which lets the list
 * scroll move the chart and lets the axis look up a date.
 */
package mobi.ixvaren.app.pedometer.ui.fragments.tool;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.activeandroid.query.Select;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.jobs.MoveViewJob;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.controls.WbRadioGroup;
import mobi.ixvaren.app.pedometer.events.DataChangedEvent;
import mobi.ixvaren.app.pedometer.sqlite.HealthTest;
import mobi.ixvaren.app.pedometer.ui.adapters.HealthTestAdapter;
import mobi.ixvaren.app.pedometer.ui.adapters.ItemClickListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import solid.ren.skinlibrary.loader.SkinManager;
import solid.ren.skinlibrary.base.SkinBaseFragment;

public class RecordsFragment extends SkinBaseFragment {
    private List<HealthTest> records = new ArrayList<>();
    private View rootView;
    private WbRadioGroup typeGroup;
    private LineChart chart;
    private XRecyclerView recyclerView;
    private HealthTestAdapter recordAdapter;
    private LinearLayoutManager layoutManager;
    /**
     * Last page loaded, counted from 1. loadRecords sets it to 1 on refresh and to the requested
     * page on load more.
     */
    private int page = 1;
    private int pageSize = 30;

    /**
     * These are defaults only; onCreateView replaces them from the skin before the chart is built.
     */
    private int axisColor = Color.GRAY;
    private int stepColor = Color.BLACK;
    private int runColor = Color.BLUE;
    private int bgColor = Color.WHITE;
    private int textColor = Color.BLACK;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.fragment_tool_records, container, false);
        typeGroup = (WbRadioGroup) rootView.findViewById(R.id.wbRadioGroupType);
        // Colors are read before setupChart because the axis and the data set take them when they
        // are created.
        axisColor = SkinManager.getInstance().getColor(R.color.ring_bgcolor);
        stepColor = SkinManager.getInstance().getColor(R.color.ring_step_color);
        runColor = SkinManager.getInstance().getColor(R.color.ring_run_color);
        bgColor = SkinManager.getInstance().getColor(R.color.main_bg_color);
        textColor = SkinManager.getInstance().getColor(R.color.content_color);
        setupChart();
        setupRecycler();
        typeGroup.applySkinWith(this);
        // Set before the first refresh, since loadRecords filters on typeGroup.getValue().
        typeGroup.setValue(0);
        typeGroup.setOnRadioChangeListener(new WbRadioGroup.OnRadioChangeListener() {
            @Override
            public void onRadioChanged(int checkedValue) {
                recyclerView.refresh();
            }
        });
        recyclerView.refresh();
        // Registered here and unregistered in onDestroyView, so events arrive only while the view
        // exists.
        EventBus.getDefault().register(this);
        return this.rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onPause() {
        MoveViewJob.getInstance(null, 0f, 0f, null, null);
        super.onPause();
    }

    private void setupRecycler() {
        recyclerView = (XRecyclerView) rootView.findViewById(R.id.mRecyclerView);
        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recordAdapter = new HealthTestAdapter(getActivity(), records);
        recordAdapter.setListener(new ItemClickListener() {
            @Override
            public void onItemClick(Object object, int position) {
                // An item click reloads the whole list from page 1.
                recyclerView.refresh();
            }
        });
        recyclerView.setAdapter(recordAdapter);
        recyclerView.setLoadingMoreEnabled(true);
        recyclerView.setLoadingMoreProgressStyle(2);
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Clearing records and the chart before loading page 1 restarts chart x values at
                // 0, which keeps them equal to list positions.
                records.clear();
                chart.clearValues();
                recordAdapter.notifyDataSetChanged();
                loadRecords(1, 0);
            }

            @Override
            public void onLoadMore() {
                // E.g. with page 2 loaded, this asks for page 3.
                loadRecords(page + 1, 1);
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            //滚动方向：1 向下，0 向上，-1 静止
            private int lastScrollDirection = -1;
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    lastScrollDirection = -1;
                }
            }
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastScrollDirection = dy > 0 ? 1 : (dy < 0 ? 0 : -1);
                // Because chart x equals list position, the first visible row's position scrolls
                // the chart to the matching point.
                int first = layoutManager.findFirstVisibleItemPosition();
                chart.moveViewTo(first, 0f, YAxis.AxisDependency.LEFT);
            }
        });
    }

    private void loadRecords(int targetPage, int action) {
        // The offset is (targetPage - 1) × pageSize, e.g. page 3 skips 60 rows and returns up to
        // rows 61–90 in newest-first order.
        List<HealthTest> items = new Select().from(HealthTest.class)
                .where("test_type=?", typeGroup.getValue())
                .orderBy("log_date desc")
                .offset((targetPage - 1) * pageSize)
                .limit(pageSize)
                .execute();
        // action 0 means refresh and 1 means load more.
        if (action == 0)
            page = 1;
        else
            page = targetPage;
        records.addAll(items);
        recordAdapter.notifyDataSetChanged();
        // A value that does not parse as an integer gets no chart entry; x still follows the
        // record index.
        int x = records.size() - items.size();
        // x starts at the position of the first new record, e.g. 30 records already shown and 30
        // loaded give x from 30 through 59.
        for (HealthTest item : items) {
            try {
                int value = Integer.parseInt(item.value);
                addChartEntry(x, value);
            } catch (Exception ignored) {

            }
            x++;
        }

        recyclerView.reset();
    }

    private void setupChart() {
        this.chart = (LineChart) this.rootView.findViewById(R.id.lineChart);
        this.chart.setDrawGridBackground(false);
        this.chart.getDescription().setEnabled(false);
        LineData data = new LineData();
        this.chart.setData(data);
        this.chart.getAxisRight().setEnabled(false);
        this.chart.getAxisLeft().setEnabled(false);
        this.chart.getLegend().setEnabled(false);
        this.chart.setDrawGridBackground(false);
        this.chart.setDoubleTapToZoomEnabled(false);
        XAxis xAxis = this.chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setTextColor(axisColor);
        xAxis.setAvoidFirstLastClipping(true);
        xAxis.setAxisLineColor(axisColor);
        xAxis.setAvoidFirstLastClipping(true);
        xAxis.setCenterAxisLabels(false);
        // Granularity 1 keeps labels at whole x values, each naming one record.
        xAxis.setGranularity(1f);
        // Pattern "M-d" prints month and day joined by a hyphen, without leading zeros.
        final SimpleDateFormat sdf = new SimpleDateFormat("M-d");
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                float range = axis.mAxisRange;
                int index = (int) value;
                // An x value outside the loaded records gets an empty label, as happens right
                // after a refresh clears the list.
                if (index < 0 || index >= records.size()) return "";
                // logDate is passed to Date, which reads it as milliseconds since the epoch.
                return sdf.format(new Date(records.get(index).logDate));
            }

        });
    }

    private void addChartEntry(int x, int value) {
        LineData data = this.chart.getData();
        // The single data set is created on first use and always sits at index 0.
        ILineDataSet set = data.getDataSetByIndex(0);
        if (set == null) {
            set = createDataSet();
            data.addDataSet(set);
        }
        // x is the record index, so entries get 0, 1, 2, … in load order.
        data.addEntry(
                new Entry(x, value),
                0);

        data.notifyDataChanged();

        // let the chart know it's data has changed
        this.chart.notifyDataSetChanged();
        // At most 7 points are visible, scrolled to the last 7, e.g. with the last entry at x = 19
        // the view starts at x = 13.
        this.chart.setVisibleXRangeMaximum(7);
        this.chart.moveViewTo(x - 6, 50f,
                YAxis.AxisDependency.LEFT);
    }

    private LineDataSet createDataSet() {

        // The label passed here is not shown, since onCreateView's setupChart disables the legend.
        LineDataSet set = new LineDataSet(null, "DataSet 1");
        set.setLineWidth(1.5f);
        set.setCircleRadius(4.5f);
        set.setColor(stepColor);
        set.setCircleColor(stepColor);
        set.setHighLightColor(axisColor);
        set.setAxisDependency(YAxis.AxisDependency.LEFT);
        set.setValueTextSize(10f);
        set.disableDashedLine();
        set.disableDashedHighlightLine();
        set.setValueTextColor(textColor);
        set.setValueFormatter(new IValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                // Values show truncated to whole numbers, e.g. 17.0 prints as "17".
                return ((int) value) + "";
            }
        });
        return set;
    }

    /**
     * Any DataChangedEvent reloads the list from page 1, such as the one ResultFragment posts
     * after saving.
     */
    @Subscribe
    public void onMessageEvent(DataChangedEvent event) {
        recyclerView.refresh();
    }
}
